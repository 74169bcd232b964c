package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestGame.carriedAndDroppedItems;
import static standin.TestGame.gameDirWithConfig;
import static standin.TestGame.kill;
import static standin.TestGame.spawn;

import com.calnotia.aylelrpgpets.card.PetCardRegistry;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Wild Christmas creatures with season dates that leave today out, and every mob drop rate at 100 %: a snowy world, Decorations loaded. */
class ChristmasOffSeasonTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.biome", "minecraft:snowy_plains");
        game = TestGame.start("aylelrpgdecorations", gameDirWithConfig(
                "christmas_wild_creatures_config.json", "{\"season_start\": \"01-10\", \"season_end\": \"02-10\"}",
                "pet_drop_rates.json", "{\"rarity_drop_rules_percent\": {\"mob\": {\"BASIQUE\": 100, \"COMMUN\": 100, \"COMMUN_RARE\": 100,"
                        + " \"RARE\": 100, \"LEGENDAIRE\": 100, \"MYTHIQUE\": 100, \"DIVIN\": 100}}}"));
    }

    @Test
    void noneSpawnsNaturallyOutOfSeasonButOneCalledInFightsAndDropsCardsWithoutBells() {
        game.run("wait 200");
        assertFalse(game.run("look").contains("[aylelrpgpets:wild_"));

        Mob imp = spawn(game, "aylelrpgpets:wild_frost_imp");
        // It looks for a target now and then (a 1 in 10 chance a tick): up to 10 s to notice the player beside it.
        String look = "";
        for (int i = 0; i < 20 && !look.contains("-> target Player"); i++) {
            game.run("wait 10");
            look = game.run("look");
        }
        assertTrue(look.contains("-> target Player"), look);
        kill(game, imp);
        // Every card rolls at 100 %, but the calendar-only reindeer card never drops.
        // On the ground or already picked up.
        List<String> cards = new ArrayList<>();
        for (ItemStack stack : carriedAndDroppedItems(game)) {
            if (stack.m_41720_() instanceof PetCardItem) cards.add(ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_());
        }
        assertEquals(PetCardRegistry.getAll().size() - 1, cards.size(), cards.toString());
        assertFalse(cards.contains("aurora_reindeer_pet_card"));
        assertTrue(ChristmasTest.bells(game).isEmpty());
    }
}
