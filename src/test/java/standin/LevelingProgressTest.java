package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestGame.clickLabelMatching;
import static standin.TestGame.clickLabelReading;
import static standin.TestGame.equippedCard;
import static standin.TestGame.kill;
import static standin.TestGame.livePet;
import static standin.TestGame.registeredItem;
import static standin.TestGame.spawn;

import com.calnotia.aylelrpgleveling.LevelingStandIn;
import com.calnotia.aylelrpgleveling.api.CalnotiaPlayerXPGainedEvent;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.core.DropPool;
import com.calnotia.aylelrpgleveling.core.ItemSources;
import com.calnotia.aylelrpgleveling.core.Notoriety;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingTargetLockCompat;
import com.calnotia.aylelrpgpets.config.PetDeathConfigLoader;
import com.calnotia.aylelrpgpets.data.PetRankingData;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetFusion;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;
import com.calnotia.aylelrpgpets.stats.PetHealthProvider;
import java.util.concurrent.atomic.AtomicLong;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** With Leveling loaded: pet XP, the other Leveling hooks, fusion, care in Valens and notoriety. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LevelingProgressTest {
    static Launcher game;
    static final AtomicLong XP_GAINED = new AtomicLong();

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start("aylelrpgleveling");
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, CalnotiaPlayerXPGainedEvent.class,
                e -> XP_GAINED.addAndGet(e.getAmount()));
    }

    static int helmetWear() {
        return PetCardItem.getGearPiece(equippedCard(game, 0), PetCardItem.GEAR_SLOT_HEAD).m_41773_();
    }

    /** This mod's items in the inventory and on the ground. */
    static long petItems() {
        var p = game.player();
        long n = p.m_150109_().f_35974_.stream().filter(s -> !s.m_41619_()
                && ForgeRegistries.ITEMS.getKey(s.m_41720_()).m_135827_().equals("aylelrpgpets")).count();
        for (Entity e : p.m_9236_().m_45933_(p, new AABB(p.m_20183_()).m_82400_(32))) {
            if (e instanceof ItemEntity item
                    && ForgeRegistries.ITEMS.getKey(item.getItem().m_41720_()).m_135827_().equals("aylelrpgpets")) n++;
        }
        return n;
    }

    @Test @Order(1)
    void petSharesOwnerXpLevelsUpWithTreatAndIsRanked() {
        game.run("give aylelrpgpets:zombie_pet_card");
        // A card found in the world carries a serial (a given one has none and is never ranked); this one wears a helmet.
        ItemStack found = game.player().m_150109_().f_35974_.get(0);
        PetCardItem.assignSerial(found, game.server().m_129783_());
        PetCardItem.setGearPiece(found, PetCardItem.GEAR_SLOT_HEAD,
                new ItemStack(registeredItem("iron_helmet")));
        game.run("key V");
        clickLabelReading(game, "Pets");
        clickLabelReading(game, "Choose a pet");
        clickLabelReading(game, "Zombie +1");
        game.run("close");
        assertEquals(1, PetCardItem.getPetLevel(equippedCard(game, 0)));

        // A kill gives the owner XP; the summoned pet gets the same share (ratio 1.0).
        XP_GAINED.set(0);
        kill(game, spawn(game, "zombie 4 64 0"));
        long fromKill = XP_GAINED.get();
        assertTrue(fromKill > 0, "the kill gave XP");
        assertEquals(fromKill, PetCardItem.getPetXP(equippedCard(game, 0)));

        // The tamer treat raises the share by 30 % while it runs: 100 XP give the pet 130.
        game.run("give aylelrpgpets:tamer_treat");
        game.run("select 0");
        assertTrue(game.run("use").contains("30%"));
        LevelingStandIn.giveXp(game.player(), 100);
        ItemStack card = equippedCard(game, 0);
        assertEquals(2, PetCardItem.getPetLevel(card));
        assertEquals(fromKill + 130 - 100, PetCardItem.getPetXP(card));

        // Level 2: 5 initial points + 3 for the level; the ranking holds the new level.
        game.run("key V");
        clickLabelReading(game, "Pets");
        String sheet = game.run("look");
        assertTrue(sheet.contains("Points to spend: 8") || sheet.contains("stat_points(8)"), sheet);
        game.run("close");
        var page = PetRankingData.get(game.server()).getPage(PetRankingData.KEY_GENERAL, 0, 10, game.server());
        assertEquals(1, page.entries().size());
        assertEquals(2, page.entries().get(0).level());
    }

    @Test @Order(2)
    void otherLevelingHooksDoTheirWorkWhenTheirEventsCome() {
        var player = game.player();
        Mob pet = livePet(game, 0);
        // Stat carriers: Leveling sizes the pet from its card's stats; the pet is a party companion and an ally.
        assertEquals(CalnotiaRPGAPI.getPetMaxHealth(pet), pet.m_21233_(), 0.01);
        assertTrue(CalnotiaRPGAPI.companionsOf(player).stream().anyMatch(c -> c.entity() == pet && c.level() == 2));
        assertTrue(CalnotiaRPGAPI.areAllies(player, pet));

        // Worn items: a zombie beside the pet hits it; the blows wear its helmet, written back on its card.
        Mob zombie = spawn(game, "zombie " + (int) Math.floor(pet.m_20185_() + 1) + " 64 " + (int) Math.floor(pet.m_20189_()));
        for (int i = 0; i < 60 && helmetWear() == 0; i++) game.run("wait 5");
        assertTrue(helmetWear() > 0, "the helmet took wear");

        // Target lock: the zombie the owner hits is locked, and the pet goes for it.
        game.run("attack " + zombie.m_19879_());
        assertEquals(zombie, LevelingTargetLockCompat.getLockedEnemy(player));
        game.run("wait 2");
        assertEquals(zombie, pet.m_5448_());

        // Drop pool: this mod's items are in Leveling's pool; with a sure drop, the kill drops one.
        DropPool.baseChance = 1.0;
        long before = petItems();
        kill(game, zombie);
        game.run("wait 5");
        assertEquals(before + 1, petItems());
        DropPool.baseChance = 0.0;

        // A gear repair pulse mends the pet's helmet.
        int worn = helmetWear();
        game.run("wait " + LevelingStandIn.REPAIR_PULSE_TICKS);
        assertTrue(helmetWear() < worn, "the pulse repaired the helmet");
    }

    static int spiderCards() {
        int n = 0;
        for (ItemStack s : game.player().m_150109_().f_35974_) if (s.m_41720_().toString().contains("spider")) n++;
        return n;
    }

    @Test @Order(3)
    void fusionAtThePetMasterWithABankedCardRaisesTheTierAndAwardsNotoriety() {
        // The sacrifice waits in the Leveling bank: the card-source filter lists it at the Pet Master.
        ItemStack banked = new ItemStack(registeredItem("aylelrpgpets:spider_pet_card"));
        ItemSources.bankSlots(game.player().m_20148_())[4] = banked;
        game.run("give aylelrpgpets:spider_pet_card");
        long before = CalnotiaRPGAPI.getNpcNotoriety(game.player(), "pet_master").totalPoints();
        game.run("interact " + spawn(game, "aylelrpgpets:pet_master 2 64 2").m_19879_());
        clickLabelReading(game, "Evolve");
        clickLabelReading(game, "Spider +1 (Lv. 1)");
        assertTrue(clickLabelMatching(game, "Spider \\+1 .* \u2014 .*").startsWith("Clicked"));
        clickLabelReading(game, "Fuse!");

        // One card is left in the inventory, the bank slot is empty; a success raised the tier.
        assertTrue(ItemSources.bankSlots(game.player().m_20148_())[4].m_41619_());
        assertEquals(1, spiderCards());
        ItemStack card = game.player().m_150109_().f_35974_.stream()
                .filter(s -> s.m_41720_().toString().contains("spider")).findFirst().orElseThrow();
        String screen = game.run("look");
        boolean success = PetCardItem.getCardLevel(card) == 2;
        assertTrue(screen.contains(success ? "Fusion succeeded" : "Fusion failed"), screen);
        // The notoriety gauge beside the menu shows the points the fusion awarded.
        long after = CalnotiaRPGAPI.getNpcNotoriety(game.player(), "pet_master").totalPoints();
        assertTrue(after > before, "fusion awards notoriety");
        long into = after - Notoriety.threshold(Notoriety.fromPoints(after).level());
        assertTrue(screen.contains(") " + into + " / "), screen);
    }

    @Test @Order(4)
    void refusedFusionLeavesTheCardsAsTheyWere() {
        game.run("give aylelrpgpets:zombie_pet_card");
        clickLabelReading(game, "Evolve");
        clickLabelReading(game, "Evolve");
        clickLabelReading(game, "Zombie +1 (Lv. 1)");
        clickLabelMatching(game, "Spider \\+\\d \\(Lv\\. 1\\)");
        String screen = game.run("look");
        assertTrue(screen.contains("These two cards cannot be fused.") && !screen.contains("Fuse!"), screen);

        // Sent anyway, the server refuses it: both cards stay as they were.
        var inv = game.player().m_150109_().f_35974_;
        int zombie = -1;
        int spider = -1;
        for (int i = 0; i < inv.size(); i++) {
            if (inv.get(i).m_41720_().toString().contains("zombie")) zombie = i;
            if (inv.get(i).m_41720_().toString().contains("spider")) spider = i;
        }
        ItemStack z = inv.get(zombie).m_41777_();
        ItemStack sp = inv.get(spider).m_41777_();
        PetNetworkChannel.CHANNEL.sendToServer(new PacketClientToServerRequestPetFusion("", zombie, "", spider));
        game.run("wait 1");
        assertTrue(ItemStack.m_150942_(z, inv.get(zombie)) && ItemStack.m_150942_(sp, inv.get(spider)));
        assertTrue(game.run("look").contains("These two cards cannot be fused."));
    }

    @Test @Order(5)
    void carePaidInValensAwardsNotorietyShownOnPageWithLetterCardsAndTreatTimer() {
        // The pet came back hurt from its fight; the price is in Leveling's Valens: too poor is refused.
        assertTrue(PetHealthProvider.needsCare(equippedCard(game, 0)));
        long price = PetDeathConfigLoader.getHealCost(equippedCard(game, 0));
        LevelingStandIn.setValens(game.player(), price - 1);
        clickLabelReading(game, "Heal");
        clickLabelReading(game, "Zombie +1 (Lv. 2)");
        clickLabelReading(game, "Heal");
        assertTrue(game.run("look").contains("You cannot afford that."));
        assertTrue(PetHealthProvider.needsCare(equippedCard(game, 0)));
        LevelingStandIn.setValens(game.player(), 5000);
        long before = CalnotiaRPGAPI.getNpcNotoriety(game.player(), "pet_master").totalPoints();
        String healed = clickLabelReading(game, "Heal");
        long healPoints = CalnotiaRPGAPI.getNpcNotoriety(game.player(), "pet_master").totalPoints() - before;

        // Paid in Valens; the heal's notoriety lifts the Pet Master's level.
        assertTrue(healed.contains("healed for " + price + " valens"), healed);
        assertEquals(5000 - price, LevelingStandIn.getValens(game.player()));
        assertFalse(PetHealthProvider.needsCare(equippedCard(game, 0)));
        int level = CalnotiaRPGAPI.getNpcNotoriety(game.player(), "pet_master").level();
        assertTrue(level >= 1 && healed.contains("rose to level " + level), healed);

        // The notoriety page shows the level and a letter card per level reached; a pick gives a ranked card.
        clickLabelReading(game, "Notoriety");
        String page = game.run("look");
        assertTrue(page.contains("notoriety.level(" + level + ")"), page);
        // The page's heal figure is what the heal added to the gauge.
        assertTrue(page.contains("Heal a pet: " + healPoints + " points."), page);
        int letters = page.split("Drowned \\+1", -1).length;
        clickLabelReading(game, "Zombie +1");
        assertTrue(game.player().m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() instanceof PetCardItem
                && PetCardItem.getSerial(s) > 0), "the letter's card, with a serial");
        assertEquals(letters - 1, game.run("look").split("Drowned \\+1", -1).length, "the letter is used up");
        // The tamer treat's time left shows on Leveling's HUD.
        assertTrue(page.matches("(?s).*HUD:.*\\(Tamer, 59:\\d\\d\\).*"), page);
        game.run("close");
    }
}
