package standin;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.calnotia.aylelrpgpets.capability.player.PlayerPetData;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CombatTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("pets-combat");
        game = TestGame.start("", dir);
    }

    static String tr(String key) {
        return Component.m_237115_(key).getString();
    }

    static PlayerPetData data() {
        return game.player().getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).orElse(null);
    }

    private static final Pattern TEXT = Pattern.compile("\\((\\d+),(\\d+)\\) (.*)");

    static void click(String label) {
        String look = game.run("look");
        int from = look.indexOf("\nScreen ");
        assertTrue(from >= 0, "no screen open:\n" + look);
        for (String line : look.substring(from, look.indexOf("\nHUD:")).split("\n")) {
            Matcher m = TEXT.matcher(line.strip());
            if (m.matches() && !m.group(3).isBlank() && label.startsWith(m.group(3))) {
                game.run("click " + (Integer.parseInt(m.group(1)) + 2) + " " + (Integer.parseInt(m.group(2)) + 2));
                return;
            }
        }
        fail("'" + label + "' not on the screen:\n" + look);
    }

    static Mob equip(String species, String shown) {
        game.run("give aylelrpgpets:" + species + "_pet_card");
        game.run("key V");
        click(tr("aylelrpgpets.grimoire.btn.choose_pet"));
        click("  " + shown);
        game.run("close");
        return PetSummonManager.getLivePet(game.player().m_20148_(), 0);
    }

    @Test
    void explore() {
        java.util.List<String> hits = new java.util.ArrayList<>();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.LOWEST, true,
                net.minecraftforge.event.entity.living.LivingAttackEvent.class, e -> {
                    var src = e.getSource();
                    hits.add(e.getEntity().m_6095_() + " <- " + (src.m_7639_() == null ? null : src.m_7639_().m_6095_()) + " via " + (src.getDirectEntity() == null ? null : src.getDirectEntity().m_6095_()) + " " + e.getAmount() + (e.isCanceled() ? " CANCELLED" : ""));
                });
        Mob pet = equip("skeleton_archer", "Skeleton Archer +1");
        game.run("key N");
        game.run("key N");
        System.out.println(game.run("walk 8 0"));
        game.run("wait 10");
        var o = game.player().m_20182_();
        System.out.println(game.run("spawn zombie " + (int) Math.floor(o.f_82479_ + 10) + " 64 " + (int) Math.floor(o.f_82481_)));
        int t = 0;
        while (t < 200 && hits.stream().noneMatch(h -> h.contains("via minecraft:arrow"))) { game.run("wait 1"); t++; }
        System.out.println("first arrow at " + t + " " + hits);
        hits.clear();
        net.minecraft.world.entity.Entity z = game.player().m_9236_().m_6443_(net.minecraft.world.entity.monster.Zombie.class, game.player().m_20191_().m_82400_(30), e -> true).get(0);
        double mx = (pet.m_20185_() + z.m_20185_()) / 2, mz = (pet.m_20189_() + z.m_20189_()) / 2;
        System.out.printf("pet %.1f %.1f zombie %.1f %.1f owner %.1f%n", pet.m_20185_(), pet.m_20189_(), z.m_20185_(), z.m_20189_(), game.player().m_20185_());
        System.out.println(game.run("walk " + (mx - game.player().m_20185_()) + " " + (mz - game.player().m_20189_())));
        for (t = 0; t < 60; t++) {
            game.run("wait 1");
            System.out.printf("t%d pet %.1f %.1f owner %.1f %.1f zombie %.1f hits %s%n", t, pet.m_20185_(), pet.m_20189_(), game.player().m_20185_(), game.player().m_20189_(), z.m_20185_(), hits);
            hits.clear();
        }
    }
}
