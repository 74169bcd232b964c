package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgpets.card.PetCardRegistry;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 31 with season dates that leave today out, and every mob drop rate at 100 %: a snowy world, Decorations loaded. */
class ChristmasOffSeasonTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("pets-christmas-off");
        Path config = Files.createDirectories(dir.resolve("config/aylelrpgpets"));
        Files.writeString(config.resolve("christmas_wild_creatures_config.json"),
                "{\"season_start\": \"01-10\", \"season_end\": \"02-10\"}");
        Files.writeString(config.resolve("pet_drop_rates.json"),
                "{\"rarity_drop_rules_percent\": {\"mob\": {\"BASIQUE\": 100, \"COMMUN\": 100, \"COMMUN_RARE\": 100,"
                        + " \"RARE\": 100, \"LEGENDAIRE\": 100, \"MYTHIQUE\": 100, \"DIVIN\": 100}}}");
        System.setProperty("standin.biome", "minecraft:snowy_plains");
        game = TestGame.start("aylelrpgdecorations", dir);
    }

    @Test
    void noneSpawnsNaturallyOutOfSeasonButOneCalledInFightsAndDropsCardsWithoutBells() {
        game.run("wait 200");
        assertFalse(game.run("look").contains("[aylelrpgpets:wild_"));

        Mob imp = ChristmasTest.spawn(game, "aylelrpgpets:wild_frost_imp");
        game.run("wait 40");
        assertTrue(game.run("look").contains("-> target Player"));
        ChristmasTest.kill(game, imp);
        // Every card rolls at 100 %, but the calendar-only reindeer card never drops.
        // On the ground or already picked up.
        List<ItemStack> stacks = new ArrayList<>(game.player().m_150109_().f_35974_);
        for (Entity e : game.player().m_9236_().allEntities()) {
            if (e instanceof ItemEntity item) stacks.add(item.getItem());
        }
        List<String> cards = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (stack.m_41720_() instanceof PetCardItem) cards.add(ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_());
        }
        assertEquals(PetCardRegistry.getAll().size() - 1, cards.size(), cards.toString());
        assertFalse(cards.contains("aurora_reindeer_pet_card"));
        assertTrue(ChristmasTest.bells(game).isEmpty());
    }
}
