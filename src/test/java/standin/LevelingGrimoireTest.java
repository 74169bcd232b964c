package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.calnotia.aylelrpgleveling.LevelingStandIn;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.client.hud.PlayerRPGHudRenderer;
import com.calnotia.aylelrpgleveling.core.ItemSources;
import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetGearChange;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 23 (with Leveling), 25, 26, 27 (with Leveling): the pets tab of Leveling's grimoire, skill toggle, gear change, HUD compat. */
class LevelingGrimoireTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start("aylelrpgleveling");
    }

    static String tr(String key) {
        return Component.m_237115_(key).getString();
    }

    private static final Pattern TEXT = Pattern.compile("\\((\\d+),(\\d+)\\) (.*)");

    /** Clicks 2 px into where the open screen draws {@code label} (or the start of it; the last one drawn). */
    static void click(String label) {
        String look = game.run("look");
        int from = look.indexOf("\nScreen ");
        int[] at = null;
        for (String line : look.substring(Math.max(0, from), look.indexOf("\nHUD:")).split("\n")) {
            Matcher m = TEXT.matcher(line.strip());
            if (from >= 0 && m.matches() && !m.group(3).isBlank() && label.startsWith(m.group(3))) {
                at = new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
            }
        }
        if (at == null) fail("'" + label + "' not on the screen:\n" + look);
        game.run("click " + (at[0] + 2) + " " + (at[1] + 2));
    }

    static String screen() {
        String look = game.run("look");
        return look.substring(look.indexOf("\nScreen "), look.indexOf("\nHUD:"));
    }

    static ItemStack card() {
        return game.player().getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).resolve().orElseThrow()
                .getEquippedPetCard(0);
    }

    static Mob pet() {
        return PetSummonManager.getLivePet(game.player().m_20148_(), 0);
    }

    static int slotOf(String itemId) {
        var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        var items = game.player().m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) if (items.get(i).m_41720_() == item) return i;
        return -1;
    }

    /** V, the pets tab of Leveling's grimoire, its first page; a zombie card equipped there first if none is. */
    static void openPetsTab() {
        game.run("close");
        assertTrue(game.run("key V").contains("Screen open: LevelingGrimoireScreen"), "V opens Leveling's grimoire");
        click(tr("aylelrpgpets.grimoire.tab"));
        if (!card().m_41619_()) return;
        game.run("give aylelrpgpets:zombie_pet_card");
        click(tr("aylelrpgpets.grimoire.btn.choose_pet"));
        click("  Zombie +1");
    }

    /** The grimoire's next page: its '>' button. */
    static void nextPage() {
        click(">");
        game.run("wait 1");
    }

    @Test
    void vOpensLevelingsGrimoireWhosePetsTabEquipsACard() {
        openPetsTab();
        assertEquals("zombie", PetCardItem.getPetCard(card()).getCardId());
        assertNotNull(pet(), "pet summoned");
        assertEquals(-1, slotOf("aylelrpgpets:zombie_pet_card"), "card left the inventory");
        String shown = screen();
        assertTrue(shown.contains(") Zombie +1\n"), shown);
        assertTrue(shown.contains(") " + tr("aylelrpgleveling.grimoire.tab.character")), "Leveling's own tabs beside it");
        // The sheet's endurance is the pet's maximum that the HUD shows too.
        assertTrue(shown.contains(Component.m_237110_("aylelrpgpets.grimoire.resource.endurance",
                String.format("%.0f", CalnotiaRPGAPI.getPetMaxEndurance(pet()))).getString()), shown);
    }

    @Test
    void skillToggleDrainsEnduranceAppliesTheAuraAndSwitchesOffForWantOfIt() {
        openPetsTab();
        nextPage();
        nextPage();
        float ownerMax = game.player().m_21233_();
        float petMax = pet().m_21233_();
        click(tr("aylelrpgpets.grimoire.skills.btn.activate"));
        assertTrue(PetCardItem.isSkillActive(card()));
        assertTrue(game.player().m_21233_() > ownerMax && pet().m_21233_() > petMax, "aura on the owner and the pet");
        assertTrue(screen().contains(") " + tr("aylelrpgpets.grimoire.skills.btn.deactivate")));

        game.run("wait 100");
        float endurance = CalnotiaRPGAPI.getPetMaxEndurance(pet()) - 0.7f * 5;
        assertTrue(game.run("look").contains(String.format("%.1f / %.1f", endurance, CalnotiaRPGAPI.getPetMaxEndurance(pet()))),
                "five seconds drain 3.5 endurance on the HUD");
        click(tr("aylelrpgpets.grimoire.skills.btn.deactivate"));
        assertFalse(PetCardItem.isSkillActive(card()));
        assertEquals(ownerMax, game.player().m_21233_());

        // Switched on again, it runs until the pool can't pay a second: then it switches off.
        click(tr("aylelrpgpets.grimoire.skills.btn.activate"));
        game.run("wait 1100");
        assertFalse(PetCardItem.isSkillActive(card()), "switched off for want of endurance");
        assertEquals(ownerMax, game.player().m_21233_());
        assertEquals(petMax, pet().m_21233_());
        assertTrue(screen().contains(") " + tr("aylelrpgpets.grimoire.skills.btn.activate")));

        // Leveling hands companions back a share of their pools (as at its level-up): half here.
        float max = CalnotiaRPGAPI.getPetMaxEndurance(pet());
        float left = ((IPetEntity) pet()).getPetOwnerData().getCurrentEndurance();
        CalnotiaRPGAPI.restoreCompanions(game.player(), 0.5);
        assertEquals(left + max / 2, ((IPetEntity) pet()).getPetOwnerData().getCurrentEndurance(), 0.01);
    }

    @Test
    void gearGoesOnTheCardFromInventoryOrBankComesBackAndAMisfitIsRefused() {
        game.run("give iron_helmet");
        game.run("give iron_sword");
        openPetsTab();
        nextPage();
        click("minecraft:item/empty_armor_slot_helmet");
        assertFalse(screen().contains("iron_sword"), "the head slot's picker offers no sword");
        click("item.minecraft.iron_helmet");
        assertEquals("minecraft:iron_helmet", PetCardItem.getGearPiece(card(), 0).m_41720_().toString());
        assertEquals(-1, slotOf("minecraft:iron_helmet"));

        // A sword asked for the head slot is refused and stays in the inventory.
        int sword = slotOf("minecraft:iron_sword");
        PetNetworkChannel.CHANNEL.sendToServer(new PacketClientToServerRequestPetGearChange(0, 0, sword));
        game.run("wait 1");
        assertEquals("minecraft:iron_helmet", PetCardItem.getGearPiece(card(), 0).m_41720_().toString());
        assertEquals(sword, slotOf("minecraft:iron_sword"));

        // Taken back: the helmet returns to the inventory.
        click("item item.minecraft.iron_helmet");
        click(tr("aylelrpgpets.grimoire.gear.picker.remove"));
        assertTrue(PetCardItem.getGearPiece(card(), 0).m_41619_());
        assertTrue(slotOf("minecraft:iron_helmet") >= 0);

        // From a Leveling card source (the bank): the piece leaves the bank for the card.
        game.player().m_150109_().f_35974_.set(slotOf("minecraft:iron_helmet"), ItemStack.f_41583_);
        ItemStack[] bank = ItemSources.bankSlots(game.player().m_20148_());
        bank[4] = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:iron_helmet")));
        click("minecraft:item/empty_armor_slot_helmet");
        click("item.minecraft.iron_helmet");
        assertEquals("minecraft:iron_helmet", PetCardItem.getGearPiece(card(), 0).m_41720_().toString());
        assertTrue(bank[4].m_41619_());
    }

    @Test
    void petsHudSitsUnderLevelingsPanelWithItsShieldAndCompanions() {
        openPetsTab();
        game.run("close");
        LevelingStandIn.setShield(pet(), 5);
        String spawned = game.run("spawn wolf");
        LivingEntity wolf = (LivingEntity) game.player().m_9236_().m_6815_(
                Integer.parseInt(spawned.substring(spawned.indexOf('#') + 1, spawned.indexOf('.', spawned.indexOf('#')))));
        CalnotiaRPGAPI.addOwnCompanion(game.player(), wolf, "Fang", 3);
        game.run("wait 1");
        String hud = game.run("look");
        hud = hud.substring(hud.indexOf("\nHUD:"));
        int levelingBottom = PlayerRPGHudRenderer.getBottomY();
        int petTop = hudY(hud, "Zombie");
        int companionTop = hudY(hud, "Fang");
        assertTrue(hud.contains(") " + Component.m_237110_("aylelrpgleveling.hud.level", 1).getString()), hud);
        assertTrue(levelingBottom > 0 && petTop > levelingBottom, "pets' panel under Leveling's: " + hud);
        assertTrue(companionTop > petTop, "Leveling's companion in the same column: " + hud);
        assertTrue(hud.contains(" +5.0\n"), "the pet's Leveling shield: " + hud);
    }

    /** The y of the first HUD text that is exactly {@code text}. */
    static int hudY(String hud, String text) {
        for (String line : hud.split("\n")) {
            Matcher m = TEXT.matcher(line.strip());
            if (m.matches() && m.group(3).equals(text)) return Integer.parseInt(m.group(2));
        }
        fail("'" + text + "' not on the HUD:\n" + hud);
        return -1;
    }
}
