/*
 * Starts one game with two hand-written config files, then checks what mod load and server start
 * leave behind. This covers the mod's registered items, entity types, effect, block, card families
 * and network channel, then the config folder and the values read back from it. count keeps only
 * registry keys whose m_135827_ is "aylelrpgpets", so the other registered entries are not
 * counted.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestGame.configDir;
import static standin.TestGame.gameDirWithConfig;

import com.calnotia.aylelrpgpets.card.PetCardRegistry;
import com.calnotia.aylelrpgpets.config.PetDeathConfigLoader;
import com.calnotia.aylelrpgpets.config.PetNamingConfigLoader;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetRanking;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mod load and server start, through the launcher. */
class StartTest {
    static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        // A value changed by hand before the start, with every other field missing; in another
        // file, a value of the wrong type before a changed one.
        dir = gameDirWithConfig("pet_naming_config.json", "{\"max_name_length\": 12}",
                "pet_death_config.json", "{\"revive_cost\": \"free\", \"revival_vial_health_percent\": 50}");
        game = TestGame.start("", dir);
    }

    private static long count(Iterable<ResourceLocation> keys) {
        long n = 0;
        for (ResourceLocation key : keys) if (key.m_135827_().equals("aylelrpgpets")) n++;
        return n;
    }

    @Test
    void modLoadFillsRegistersCardFamiliesAndPackets() {
        // Each count takes only the keys kept by count: 29 items, 20 entity types and a single
        // block.
        assertEquals(29, count(ForgeRegistries.ITEMS.getKeys()));
        assertEquals(20, count(ForgeRegistries.ENTITY_TYPES.getKeys()));
        assertNotNull(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("aylelrpgpets:tamer")));
        assertEquals(1, count(ForgeRegistries.BLOCKS.getKeys()));
        assertEquals(13, PetCardRegistry.getAll().size());
        // The channel throws for a packet class it doesn't know.
        assertDoesNotThrow(() -> PetNetworkChannel.CHANNEL.sendToServer(new PacketClientToServerRequestPetRanking("zombie", 0)));
        assertTrue(game.run("look").contains("Player Player in minecraft:overworld"));
    }

    @Test
    void serverStartWritesConfigsAndReadsChangedValueBack() throws Exception {
        Path config = configDir(dir);
        try (var files = Files.list(config)) {
            // The folder holds 10 files: the two written before start plus those the server
            // writes.
            assertEquals(10, files.count());
        }
        // The hand-set 12 is used by the loader and kept in the rewritten file, next to the
        // defaults added to it.
        assertEquals(12, PetNamingConfigLoader.getMaxNameLength());
        JsonObject naming = JsonParser.parseString(Files.readString(config.resolve("pet_naming_config.json"))).getAsJsonObject();
        assertEquals(12, naming.get("max_name_length").getAsInt());
        assertTrue(naming.has("rename_cost"), "missing defaults merged in");
        assertEquals(300, PetDeathConfigLoader.getReviveCost(), "the wrong value gives its default");
        assertEquals(50, PetDeathConfigLoader.getRevivalVialHealthPercent(), "and the values after it are read");
    }
}
