package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestGame.carriedAndDroppedItems;
import static standin.TestGame.kill;
import static standin.TestGame.spawn;

import com.calnotia.aylelrpgleveling.LevelingStandIn;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.core.EntityStats;
import com.calnotia.aylelrpgpets.config.ChristmasWildCreaturesConfigLoader;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Wild Christmas creatures in season (the default dates hold today): a snowy world, Leveling and Decorations loaded. */
class ChristmasTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.biome", "minecraft:snowy_plains");
        game = TestGame.start("aylelrpgleveling,aylelrpgdecorations");
    }

    /** The bells of aylelrpgdecorations on the ground and in the inventory. */
    static List<ItemStack> bells(Launcher game) {
        List<ItemStack> out = carriedAndDroppedItems(game);
        out.removeIf(s -> s.m_41619_() || !ForgeRegistries.ITEMS.getKey(s.m_41720_()).m_135827_().equals("aylelrpgdecorations"));
        return out;
    }

    @Test
    void creaturesSpawnInSeasonFightAndBossThiefDropsItsBells() {
        // They spawn 24 blocks off or more and notice a player within their follow range (16 blocks):
        // the player walks towards the nearest one, 4 blocks (about a second) at a time, until one does.
        String look = "";
        for (int i = 0; i < 40 && !look.contains("-> target Player"); i++) {
            Entity wild = game.player().m_9236_().allEntities().stream()
                    .filter(e -> ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString().startsWith("aylelrpgpets:wild_"))
                    .min(Comparator.comparingDouble(e -> e.m_20280_(game.player()))).orElse(null);
            if (wild != null && wild.m_20280_(game.player()) > 8 * 8) {
                Vec3 way = wild.m_20182_().m_82546_(game.player().m_20182_()).multiply(1, 0, 1).normalize().m_82490_(4);
                game.run(String.format(Locale.ROOT, "walk %.2f %.2f", way.f_82479_, way.f_82481_));
            } else {
                game.run("wait 20");
            }
            look = game.run("look");
        }
        assertTrue(Pattern.compile("\\[aylelrpgpets:wild_\\w+\\].*-> target Player").matcher(look).find(), look);

        // Away from the snow, a boss thief alone.
        game.run("dimension the_nether");
        Mob sprite = spawn(game, "aylelrpgpets:wild_pilfering_sprite");
        LevelingStandIn.setMobRank(sprite, 3);
        double multiplier = CalnotiaRPGAPI.getMobRankMultiplier(sprite);
        game.run("wait 5");
        assertTrue(sprite.m_8077_(), "the boss gets its boss name");
        kill(game, sprite);
        assertEquals(3, CalnotiaRPGAPI.getMobRank(sprite));
        List<ItemStack> bells = bells(game);
        assertEquals(Math.round(ChristmasWildCreaturesConfigLoader.getStolenBellLoot("wild_pilfering_sprite").bellsPerKill() * multiplier), bells.stream().mapToInt(ItemStack::m_41613_).sum());
        assertTrue(bells.stream().allMatch(s -> s.m_41783_() != null && s.m_41783_().m_128471_(EntityStats.TAG_UNSELLABLE)), bells.toString());
    }
}
