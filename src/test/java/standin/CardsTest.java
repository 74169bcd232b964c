/*
 * Runs one game whose drop-rate config makes mobs always roll Basic cards and chests always roll
 * Common ones, with every other chance at 0. The tests check, through launcher commands and direct
 * reads of game state, what players see and get from cards, the tamer treat and the soul vial. A
 * static listener records card items joining the world, but only while the recording flag is set,
 * so the mob-drop test sees only its own kills. All tests share the game and its inventory, which
 * is why hold gives an item only when none is carried.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestGame.findLabelMatching;
import static standin.TestGame.gameDirWithConfig;
import static standin.TestGame.kill;
import static standin.TestGame.spawn;

import com.calnotia.aylelrpgpets.block.PetSoulVialBlockEntity;
import com.calnotia.aylelrpgpets.item.ModPetItems;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.TestGame.Label;

/** Card tooltip and border, card drops from mobs and chests with serials, tamer treat, soul vial. */
class CardsTest {
    /**
     * Started once in start, before any test, and shared by all of them.
     */
    static Launcher game;

    /**
     * The config is written into the game dir before start, so both rarity tables hold from the
     * first tick.
     */
    @BeforeAll
    static void start() throws Exception {
        // Mobs drop every Basic card, chests get every Common card; every other chance is 0.
        game = TestGame.start("", gameDirWithConfig("pet_drop_rates.json", """
                {"rarity_drop_rules_percent": {
                  "mob": {"BASIQUE": 100, "COMMUN": 0, "COMMUN_RARE": 0, "RARE": 0, "LEGENDAIRE": 0, "MYTHIQUE": 0, "DIVIN": 0},
                  "container": {"BASIQUE": 0, "COMMUN": 100, "COMMUN_RARE": 0, "RARE": 0, "LEGENDAIRE": 0, "MYTHIQUE": 0, "DIVIN": 0}}}
                """));
    }

    /** Puts the item in hand (gives it first when the inventory has none). */
    private static void hold(Item item) {
        // The whole list is searched for the item, but only the first nine entries are tried with
        // select.
        List<ItemStack> inv = game.player().m_150109_().f_35974_;
        if (inv.stream().noneMatch(s -> s.m_41720_() == item)) game.run("give " + item);
        for (int i = 0; i < 9; i++) {
            // If several of the first nine entries hold the item, each one is selected in turn, so
            // the last of them stays selected.
            if (inv.get(i).m_41720_() == item) game.run("select " + i);
        }
    }

    /** card id -> serials of the cards dropped into the world while recording. */
    static final Map<String, List<Integer>> dropped = new TreeMap<>();
    /**
     * Gates the listener below, so chest loot and kills in other tests stay out of dropped.
     */
    static boolean recording;

    static {
        // Added when the class loads and kept for the whole run. It reads the serial from the
        // stack as the item entity joins the level.
        MinecraftForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            if (recording && e.getEntity() instanceof ItemEntity item && item.getItem().m_41720_() instanceof PetCardItem card) {
                // computeIfAbsent gives each card id one list, filled in drop order. Two zombie
                // kills each dropping a zombie card give zombie -> [1, 2].
                dropped.computeIfAbsent(card.getCardId(), k -> new ArrayList<>()).add(PetCardItem.getSerial(item.getItem()));
            }
        });
    }

    @Test
    void cardTooltipShowsNameRankLevelKillsSoulsStatsInRarityBorder() {
        hold(ModPetItems.ZOMBIE_CARD.get());
        String look = game.run("look");
        // The border colour follows the rarity: Basic shows #FF9E9E9E here, and Common, on the
        // wolf card below, shows #FF55FF55.
        assertTrue(look.contains("Held item tooltip (border #FF9E9E9E):\n  Zombie +1\n  Rarity: Basic\n  Level: 1\n"), look);
        assertTrue(look.contains("Kills: 0") && look.contains("Souls: 0 / 7") && look.contains("+ 5 Strength"), look);
        hold(ModPetItems.WOLF_CARD.get());
        assertTrue(game.run("look").contains("Held item tooltip (border #FF55FF55):\n  Wolf +1\n  Rarity: Common"));
    }

    @Test
    void mobKillDropsCardsAtTheirChanceEachWithNextSerialOfItsSpecies() {
        recording = true;
        // Two kills give two serials per species. The expected map means each kill drops both the
        // zombie and the drowned Basic card.
        for (int zombie = 0; zombie < 2; zombie++) kill(game, spawn(game, "zombie"));
        recording = false;
        // Basic cards (100%) drop, each species counting its own serials; no card of a rarity at chance 0.
        assertEquals(Map.of("zombie", List.of(1, 2), "drowned", List.of(1, 2)), dropped);
    }

    @Test
    void openedChestGetsCardsThroughGlobalLootModifier() {
        // Opening the container is the step that rolls its loot, so the chest contents are read
        // only after this use.
        assertTrue(game.run("use 3 60 3").contains("Screen open: ContainerScreen"));
        List<ItemStack> chest = ((ChestBlockEntity) game.player().m_9236_().m_7702_(MinecraftServer.DUNGEON_CHEST)).items();
        for (ItemStack stack : chest) {
            if (stack.m_41720_() instanceof PetCardItem card) {
                // Containers give Common at 100 % and every other rarity at 0. Any card found must
                // therefore be Common and the first of its species, serial 1.
                assertEquals("COMMUN", card.getRarity().name(), "no card of a rarity at chance 0");
                assertEquals(1, PetCardItem.getSerial(stack));
            }
        }
        Label wolf = findLabelMatching(game, "item Wolf \\+1", false);
        // Clicks 4 units right of and below the label's top-left corner, inside its bounds.
        game.run("click " + (wolf.x() + 4) + " " + (wolf.y() + 4));
        game.run("close");
        hold(ModPetItems.WOLF_CARD.get());
        assertTrue(game.run("look").contains("Serial #1"));
    }

    @Test
    void tamerTreatEffectLastsItsTimeOverRelogAndRespawnAndRefusesRemoval() {
        // hold gives one treat when none is carried, and the give below adds a second. After one
        // use, 1 is left.
        hold(ModPetItems.TAMER_TREAT.get());
        game.run("give aylelrpgpets:tamer_treat");
        game.run("use");
        // An hour is 3600 s. The look reads 3599s because time has passed since the use.
        assertTrue(game.run("look").contains("effect Tamer 3599s"), "effect for the configured hour");
        assertEquals(1, game.player().m_21205_().m_41613_(), "one treat used");
        game.run("use");
        // A second use is refused while the effect runs, so the count stays at 1.
        assertEquals(1, game.player().m_21205_().m_41613_(), "no second treat while it runs");
        hold(net.minecraft.world.item.Items.f_42455_);
        game.run("use");
        // Only the 35 prefix is checked, so a few seconds of drift across milk, relog and respawn
        // still matches 35xx s.
        assertTrue(game.run("look").contains("effect Tamer 35"), "milk can't remove it");
        game.run("relog");
        assertTrue(game.run("look").contains("effect Tamer 35"), "kept over relog");
        game.run("die");
        assertTrue(game.run("look").contains("effect Tamer 35"), "kept over respawn");
        // The buff counts down offline: its end is moved to ten seconds from now, as after an hour
        // away, and the effect shown at the next login follows it.
        game.player().getPersistentData().m_128469_("PlayerPersisted")
                .m_128356_("CalnotiaPetsTamerTreatEnd", System.currentTimeMillis() + 10_000L);
        // With the stored end ten seconds ahead, the login shows at most two digits of seconds, as
        // the regex demands.
        game.run("relog");
        assertTrue(game.run("look").matches("(?s).*effect Tamer \\d{1,2}s.*"), "only the time left is shown");
    }

    @Test
    void soulPlacedOnBlockSetsVialAndBreakingGivesItBack() {
        hold(ModPetItems.SPIDER_SOUL.get());
        // offset(1, -1, 0) takes the block one step along x and one below the player's position as
        // ground. vial is the position taken from it that the placed block should occupy.
        BlockPos ground = game.player().m_20183_().offset(1, -1, 0);
        BlockPos vial = ground.m_7494_();
        game.run("use " + ground.m_123341_() + " " + ground.m_123342_() + " " + ground.m_123343_());
        assertTrue(game.run("look").contains("pet_soul_vial}"), "look shows the vial");
        ItemStack held = ((PetSoulVialBlockEntity) game.player().m_9236_().m_7702_(vial)).getSoul();
        assertEquals(ModPetItems.SPIDER_SOUL.get(), held.m_41720_());
        // The use took the soul out of the hand and into the vial entity checked just above.
        assertTrue(game.player().m_21205_().m_41619_(), "the soul left the hand");
        game.run("break " + vial.m_123341_() + " " + vial.m_123342_() + " " + vial.m_123343_());
        // Waits 20 ticks after the break before the look and the inventory check.
        game.run("wait 20");
        assertFalse(game.run("look").contains("pet_soul_vial"));
        assertTrue(game.player().m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == ModPetItems.SPIDER_SOUL.get()));
    }
}
