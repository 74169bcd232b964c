package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetStatSpend;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;
import com.calnotia.aylelrpgpets.stats.PetStatsCalculator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 24 (stat spend) and the HUD's resources (job 27): the grimoire's stat spinners and the pet's
 * mana and endurance come with Leveling's derived stats, so this game starts with Leveling loaded.
 */
class PetsStatSpendTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start("aylelrpgleveling");
    }

    static String tr(String key) {
        return Component.m_237115_(key).getString();
    }

    private static final Pattern TEXT = Pattern.compile("\\((\\d+),(\\d+)\\) (.*)");

    /** Clicks where the open screen shows {@code label} (or the start of it; the first one drawn). */
    static void click(String label) {
        String look = game.run("look");
        int from = look.indexOf("\nScreen ");
        int[] at = null;
        for (String line : look.substring(Math.max(0, from), look.indexOf("\nHUD:")).split("\n")) {
            Matcher m = TEXT.matcher(line.strip());
            if (at == null && from >= 0 && m.matches() && !m.group(3).isBlank() && label.startsWith(m.group(3))) {
                at = new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
            }
        }
        if (at == null) fail("'" + label + "' not on the screen:\n" + look);
        // Leveling's buttons draw their label 3 px in and 2 px down from their corner.
        game.run("click " + (at[0] - 1) + " " + at[1]);
    }

    static ItemStack card() {
        return game.player().getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).resolve().orElseThrow()
                .getEquippedPetCard(0);
    }

    @Test
    void spendPointsFromTheGrimoireUntilNoneIsLeft() {
        game.run("give aylelrpgpets:zombie_pet_card");
        game.run("key V");
        click(tr("aylelrpgpets.grimoire.tab"));
        click(tr("aylelrpgpets.grimoire.btn.choose_pet"));
        click("  Zombie +1");
        int points = PetStatsCalculator.getAvailableStatPoints(card());
        assertTrue(points > 0);
        for (int i = 0; i < points; i++) click("+");
        click(tr("aylelrpgpets.grimoire.btn.confirm_stats"));
        assertEquals(points, PetCardItem.getSpentStat(card(), PetStatType.values()[0]));
        String look = game.run("look");
        assertTrue(look.contains(Component.m_237110_("aylelrpgpets.grimoire.stat_points", "0").getString()), look);
        assertFalse(look.contains(") +\n"), "no + left with no point to spend");

        // With no point left, a request for one more is refused.
        PetNetworkChannel.CHANNEL.sendToServer(new PacketClientToServerRequestPetStatSpend(0, PetStatType.values()[1], 1));
        game.run("wait 1");
        assertEquals(0, PetCardItem.getSpentStat(card(), PetStatType.values()[1]));
    }

    @Test
    void hudShowsThePetsResources() {
        if (card().m_41619_()) spendPointsFromTheGrimoireUntilNoneIsLeft();
        game.run("close");
        game.run("wait 20");
        String look = game.run("look");
        String hud = look.substring(look.indexOf("HUD:"));
        assertTrue(hud.contains(") " + tr("hud.aylelrpgpets.mana") + "\n"), hud);
        assertTrue(hud.contains(") " + tr("hud.aylelrpgpets.endurance") + "\n"), hud);
    }
}
