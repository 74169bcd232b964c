package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestGame.clickLabelReading;
import static standin.TestGame.translate;

import com.calnotia.aylelrpgleveling.LevelingStandIn;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** With Leveling loaded (the ranking shows only then): the Pet Master's list of the strongest cards. */
class PetMasterRankingTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start("aylelrpgleveling");
    }

    /** Equips the card in pet slot 0 from Leveling's grimoire, then the owner gains XP (a share goes to the pet). */
    static void equipAndGainXp(String cardName) {
        game.run("key V");
        clickLabelReading(game, "Pets");
        clickLabelReading(game, "Choose a pet");
        clickLabelReading(game, cardName);
        game.run("close");
        LevelingStandIn.giveXp(game.player(), 5000);
    }

    @Test
    void strongestCardsListedWithOwnerAndLevelOneEntryPerCardAcrossSpecies() {
        game.run("give aylelrpgpets:pet_master");
        game.run("use 2 63 0");
        game.run("give aylelrpgpets:zombie_pet_card");
        game.run("give aylelrpgpets:wolf_pet_card");
        // Cards found in the world carry a serial counted per species: a zombie #1 and a wolf #1.
        for (int i = 0; i < 2; i++) PetCardItem.assignSerial(game.player().m_150109_().f_35974_.get(i), game.server().m_129783_());
        assertEquals(PetCardItem.getSerial(game.player().m_150109_().f_35974_.get(0)),
                PetCardItem.getSerial(game.player().m_150109_().f_35974_.get(1)));
        equipAndGainXp("Zombie +1");
        equipAndGainXp("Wolf +1");

        String id = game.run("look").replaceAll("(?s).*#(\\d+) [^\\n]*\\[aylelrpgpets:pet_master\\].*", "$1");
        game.run("interact " + id);
        clickLabelReading(game, translate("gui.aylelrpgpets.pet_master.btn.ranking_line2"));
        String look = game.run("look");
        assertTrue(look.contains(translate("gui.aylelrpgpets.pet_master.ranking.total", "2")), look);
        for (String pet : new String[] {"Zombie • Zombie +1", "Wolf • Wolf +1"}) {
            assertTrue(Pattern.compile("\\) " + Pattern.quote(pet) + "\\n[^\\n]*\\) Player\\n[^\\n]*\\) 7\\n").matcher(look).find(), look);
        }
    }
}
