package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestGame.equippedCard;
import static standin.TestGame.findLabelShowing;
import static standin.TestGame.translate;

import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetStatSpend;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;
import com.calnotia.aylelrpgpets.stats.PetStatsCalculator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.TestGame.Label;

/**
 * Stat spend and the HUD's resources: the grimoire's stat spinners and the pet's
 * mana and endurance come with Leveling's derived stats, so this game starts with Leveling loaded.
 */
class PetsStatSpendTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start("aylelrpgleveling");
    }

    /** Clicks where the open screen shows {@code label} (or the start of it; the first one drawn). */
    static void click(String label) {
        Label at = findLabelShowing(game, label, false);
        // Leveling's buttons draw their label 3 px in and 2 px down from their corner.
        game.run("click " + (at.x() - 1) + " " + at.y());
    }

    @Test
    void spendPointsFromTheGrimoireUntilNoneIsLeft() {
        game.run("give aylelrpgpets:zombie_pet_card");
        game.run("key V");
        click(translate("aylelrpgpets.grimoire.tab"));
        click(translate("aylelrpgpets.grimoire.btn.choose_pet"));
        click("  Zombie +1");
        int points = PetStatsCalculator.getAvailableStatPoints(equippedCard(game, 0));
        assertTrue(points > 0);
        for (int i = 0; i < points; i++) click("+");
        click(translate("aylelrpgpets.grimoire.btn.confirm_stats"));
        assertEquals(points, PetCardItem.getSpentStat(equippedCard(game, 0), PetStatType.values()[0]));
        String look = game.run("look");
        assertTrue(look.contains(translate("aylelrpgpets.grimoire.stat_points", "0")), look);
        // The page built its buttons at the click, before the server's sync came: opened again, it offers no +.
        game.run("close");
        game.run("key V");
        click(translate("aylelrpgpets.grimoire.tab"));
        assertFalse(game.run("look").contains(") +\n"), "no + left with no point to spend");

        // With no point left, a request for one more is refused.
        PetNetworkChannel.CHANNEL.sendToServer(new PacketClientToServerRequestPetStatSpend(0, PetStatType.values()[1], 1));
        game.run("wait 1");
        assertEquals(0, PetCardItem.getSpentStat(equippedCard(game, 0), PetStatType.values()[1]));
    }

    @Test
    void hudShowsThePetsResources() {
        if (equippedCard(game, 0).m_41619_()) spendPointsFromTheGrimoireUntilNoneIsLeft();
        game.run("close");
        game.run("wait 20");
        String look = game.run("look");
        String hud = look.substring(look.indexOf("HUD:"));
        assertTrue(hud.contains(") " + translate("hud.aylelrpgpets.mana") + "\n"), hud);
        assertTrue(hud.contains(") " + translate("hud.aylelrpgpets.endurance") + "\n"), hud);
    }
}
