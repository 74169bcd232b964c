/*
 * Drives one running game with Leveling loaded through the pets tab of Leveling's grimoire:
 * summoning a zombie card, the skill toggle and its endurance drain, moving gear onto the card
 * from the inventory or the bank, and where the pets' HUD sits. The tests carry no order, so each
 * one calls openPetsTab first. It closes any open screen, reopens the grimoire with V and equips a
 * zombie card only when slot 0 is empty, so a pet is always summoned. screen() and hudY both read
 * the text that the "look" command returns: screen() cuts out the part between the screen and HUD
 * sections, and hudY reads HUD lines of the form "(x,y) text".
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static standin.TestGame.clickLabelShowing;
import static standin.TestGame.equippedCard;
import static standin.TestGame.inventorySlotOf;
import static standin.TestGame.livePet;
import static standin.TestGame.registeredItem;
import static standin.TestGame.spawn;
import static standin.TestGame.translate;

import com.calnotia.aylelrpgleveling.LevelingStandIn;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.client.hud.PlayerRPGHudRenderer;
import com.calnotia.aylelrpgleveling.core.ItemSources;
import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetGearChange;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** With Leveling: the pets tab of Leveling's grimoire, skill toggle, gear change, HUD compat. */
class LevelingGrimoireTest {
    /**
     * Started once and shared by every test, so the equipped card, the inventory and the bank
     * carry over from one test to the next.
     */
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start("aylelrpgleveling");
    }

    /**
     * The screen block runs from "\nScreen " up to "\nHUD:". If either marker is missing, indexOf
     * gives -1 and substring throws.
     */
    static String screen() {
        String look = game.run("look");
        return look.substring(look.indexOf("\nScreen "), look.indexOf("\nHUD:"));
    }

    /**
     * The assertions read -1 as "not in the inventory" (see the card check after equipping).
     */
    static int slotOf(String itemId) {
        return inventorySlotOf(game, registeredItem(itemId));
    }

    /** V, the pets tab of Leveling's grimoire, its first page; a zombie card equipped there first if none is. */
    static void openPetsTab() {
        // Closing first means V opens a fresh grimoire, whatever screen an earlier test left open.
        game.run("close");
        assertTrue(game.run("key V").contains("Screen open: LevelingGrimoireScreen"), "V opens Leveling's grimoire");
        clickLabelShowing(game, translate("aylelrpgpets.grimoire.tab"));
        // A card is already in slot 0 from an earlier test, so the tab is only reopened.
        if (!equippedCard(game, 0).m_41619_()) return;
        game.run("give aylelrpgpets:zombie_pet_card");
        clickLabelShowing(game, translate("aylelrpgpets.grimoire.btn.choose_pet"));
        // The picker lists cards with two leading spaces, so the label has to match exactly.
        clickLabelShowing(game, "  Zombie +1");
    }

    /** The grimoire's next page: its '>' button. */
    static void nextPage() {
        clickLabelShowing(game, ">");
        // One tick lets the new page build before the next click or look.
        game.run("wait 1");
    }

    @Test
    void vOpensLevelingsGrimoireWhosePetsTabEquipsACard() {
        openPetsTab();
        assertEquals("zombie", PetCardItem.getPetCard(equippedCard(game, 0)).getCardId());
        assertNotNull(livePet(game, 0), "pet summoned");
        assertEquals(-1, slotOf("aylelrpgpets:zombie_pet_card"), "card left the inventory");
        String shown = screen();
        assertTrue(shown.contains(") Zombie +1\n"), shown);
        assertTrue(shown.contains(") " + translate("aylelrpgleveling.grimoire.tab.character")), "Leveling's own tabs beside it");
        // The sheet's endurance is the pet's maximum that the HUD shows too.
        assertTrue(shown.contains(translate("aylelrpgpets.grimoire.resource.endurance",
                String.format("%.0f", CalnotiaRPGAPI.getPetMaxEndurance(livePet(game, 0))))), shown);
    }

    @Test
    void skillToggleDrainsEnduranceAppliesTheAuraAndSwitchesOffForWantOfIt() {
        openPetsTab();
        nextPage();
        nextPage();
        // Max health is recorded before activating, so the aura's raise and its later removal can
        // be compared against it.
        float ownerMax = game.player().m_21233_();
        float petMax = livePet(game, 0).m_21233_();
        clickLabelShowing(game, translate("aylelrpgpets.grimoire.skills.btn.activate"));
        assertTrue(PetCardItem.isSkillActive(equippedCard(game, 0)));
        assertTrue(game.player().m_21233_() > ownerMax && livePet(game, 0).m_21233_() > petMax, "aura on the owner and the pet");
        assertTrue(screen().contains(") " + translate("aylelrpgpets.grimoire.skills.btn.deactivate")));

        // 100 ticks at 20 per second is five seconds. At 0.7 endurance a second that drains 3.5,
        // and the HUD formats it to one decimal as "current / max".
        game.run("wait 100");
        float endurance = CalnotiaRPGAPI.getPetMaxEndurance(livePet(game, 0)) - 0.7f * 5;
        assertTrue(game.run("look").contains(String.format("%.1f / %.1f", endurance, CalnotiaRPGAPI.getPetMaxEndurance(livePet(game, 0)))),
                "five seconds drain 3.5 endurance on the HUD");
        clickLabelShowing(game, translate("aylelrpgpets.grimoire.skills.btn.deactivate"));
        assertFalse(PetCardItem.isSkillActive(equippedCard(game, 0)));
        assertEquals(ownerMax, game.player().m_21233_());

        // Switched on again, it runs until the pool can't pay a second: then it switches off.
        clickLabelShowing(game, translate("aylelrpgpets.grimoire.skills.btn.activate"));
        // 1100 ticks is 55 seconds, long enough for the drain to empty the pool so that the skill
        // switches itself off.
        game.run("wait 1100");
        assertFalse(PetCardItem.isSkillActive(equippedCard(game, 0)), "switched off for want of endurance");
        assertEquals(ownerMax, game.player().m_21233_());
        assertEquals(petMax, livePet(game, 0).m_21233_());
        assertTrue(screen().contains(") " + translate("aylelrpgpets.grimoire.skills.btn.activate")));

        // Leveling hands companions back a share of their pools (as at its level-up): half here.
        float max = CalnotiaRPGAPI.getPetMaxEndurance(livePet(game, 0));
        // What is left is read just before the restore. The restore adds half the max, so with max
        // 20 and 0.3 left the expected value is 10.3, within 0.01.
        float left = ((IPetEntity) livePet(game, 0)).getPetOwnerData().getCurrentEndurance();
        CalnotiaRPGAPI.restoreCompanions(game.player(), 0.5);
        assertEquals(left + max / 2, ((IPetEntity) livePet(game, 0)).getPetOwnerData().getCurrentEndurance(), 0.01);
    }

    @Test
    void gearGoesOnTheCardFromInventoryOrBankComesBackAndAMisfitIsRefused() {
        game.run("give iron_helmet");
        game.run("give iron_sword");
        openPetsTab();
        nextPage();
        // The empty helmet-slot icon is the head slot's button, and clicking it opens that slot's
        // picker.
        clickLabelShowing(game, "minecraft:item/empty_armor_slot_helmet");
        assertFalse(screen().contains("iron_sword"), "the head slot's picker offers no sword");
        clickLabelShowing(game, "item.minecraft.iron_helmet");
        assertEquals("minecraft:iron_helmet", PetCardItem.getGearPiece(equippedCard(game, 0), 0).m_41720_().toString());
        assertEquals(-1, slotOf("minecraft:iron_helmet"));

        // A sword asked for the head slot is refused and stays in the inventory.
        int sword = slotOf("minecraft:iron_sword");
        // The packet is sent straight to the server, skipping the picker, which hid the sword. So
        // the refusal shown here comes from the server's own check, and the same zeros address the
        // slot that getGearPiece reads as the helmet's.
        PetNetworkChannel.CHANNEL.sendToServer(new PacketClientToServerRequestPetGearChange(0, 0, sword));
        // One tick for the packet to reach the server and the result to come back.
        game.run("wait 1");
        assertEquals("minecraft:iron_helmet", PetCardItem.getGearPiece(equippedCard(game, 0), 0).m_41720_().toString());
        assertEquals(sword, slotOf("minecraft:iron_sword"));

        // Taken back: the helmet returns to the inventory.
        clickLabelShowing(game, "item item.minecraft.iron_helmet");
        clickLabelShowing(game, translate("aylelrpgpets.grimoire.gear.picker.remove"));
        assertTrue(PetCardItem.getGearPiece(equippedCard(game, 0), 0).m_41619_());
        assertTrue(slotOf("minecraft:iron_helmet") >= 0);

        // From a Leveling card source (the bank): the piece leaves the bank for the card.
        game.player().m_150109_().f_35974_.set(slotOf("minecraft:iron_helmet"), ItemStack.f_41583_);
        ItemStack[] bank = ItemSources.bankSlots(game.player().m_20148_());
        // Bank slot 4 is filled in the array that is checked again after the pick.
        bank[4] = new ItemStack(registeredItem("minecraft:iron_helmet"));
        clickLabelShowing(game, "minecraft:item/empty_armor_slot_helmet");
        clickLabelShowing(game, "item.minecraft.iron_helmet");
        assertEquals("minecraft:iron_helmet", PetCardItem.getGearPiece(equippedCard(game, 0), 0).m_41720_().toString());
        assertTrue(bank[4].m_41619_());
    }

    @Test
    void petsHudSitsUnderLevelingsPanelWithItsShieldAndCompanions() {
        openPetsTab();
        game.run("close");
        // A shield of 5 appears on the HUD as " +5.0", which is checked last.
        LevelingStandIn.setShield(livePet(game, 0), 5);
        LivingEntity wolf = spawn(game, "wolf");
        CalnotiaRPGAPI.addOwnCompanion(game.player(), wolf, "Fang", 3);
        // One tick lets the HUD draw the new shield and the companion before it is read.
        game.run("wait 1");
        String hud = game.run("look");
        hud = hud.substring(hud.indexOf("\nHUD:"));
        // The bottom must be positive: a zero would mean Leveling's panel was not laid out, and
        // the "under" check would pass trivially.
        int levelingBottom = PlayerRPGHudRenderer.getBottomY();
        int petTop = hudY(hud, "Zombie");
        int companionTop = hudY(hud, "Fang");
        assertTrue(hud.contains(") " + translate("aylelrpgleveling.hud.level", 1)), hud);
        assertTrue(levelingBottom > 0 && petTop > levelingBottom, "pets' panel under Leveling's: " + hud);
        assertTrue(companionTop > petTop, "Leveling's companion in the same column: " + hud);
        assertTrue(hud.contains(" +5.0\n"), "the pet's Leveling shield: " + hud);
    }

    /**
     * Group 2 is the y of a HUD text and group 3 is its exact text.
     */
    private static final Pattern HUD_TEXT = Pattern.compile("\\((\\d+),(\\d+)\\) (.*)");

    /** The y of the first HUD text that is exactly {@code text}. */
    static int hudY(String hud, String text) {
        for (String line : hud.split("\n")) {
            // Lines are stripped first because the look output may indent them.
            Matcher m = HUD_TEXT.matcher(line.strip());
            if (m.matches() && m.group(3).equals(text)) return Integer.parseInt(m.group(2));
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("'" + text + "' not on the HUD:\n" + hud);
        return -1;
    }
}
