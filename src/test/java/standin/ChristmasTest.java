package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgleveling.LevelingStandIn;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.core.EntityStats;
import com.calnotia.aylelrpgpets.config.ChristmasWildCreaturesConfigLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 31 in season (the default dates hold today): a snowy world, Leveling and Decorations loaded. */
class ChristmasTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.biome", "minecraft:snowy_plains");
        game = TestGame.start("aylelrpgleveling,aylelrpgdecorations");
    }

    /** Spawns a mob by command and returns it. */
    static Mob spawn(Launcher game, String id) {
        Matcher m = Pattern.compile("#(\\d+)").matcher(game.run("spawn " + id));
        assertTrue(m.find());
        return (Mob) game.player().m_9236_().m_6815_(Integer.parseInt(m.group(1)));
    }

    /** Hits the mob with bare hands until it dies. */
    static void kill(Launcher game, Mob mob) {
        for (int i = 0; i < 60 && mob.m_6084_(); i++) {
            game.run("attack " + mob.m_19879_());
            game.run("wait 10");
        }
        assertFalse(mob.m_6084_());
    }

    /** The bells of aylelrpgdecorations on the ground and in the inventory. */
    static List<ItemStack> bells(Launcher game) {
        List<ItemStack> out = new ArrayList<>();
        for (Entity e : game.player().m_9236_().allEntities()) {
            if (e instanceof ItemEntity item) out.add(item.getItem());
        }
        out.addAll(game.player().m_150109_().f_35974_);
        out.removeIf(s -> s.m_41619_() || !ForgeRegistries.ITEMS.getKey(s.m_41720_()).m_135827_().equals("aylelrpgdecorations"));
        return out;
    }

    @Test
    void creaturesSpawnInSeasonFightAndBossThiefDropsItsBells() {
        String look = "";
        for (int i = 0; i < 10 && !look.contains("-> target Player"); i++) {
            game.run("wait 20");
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
