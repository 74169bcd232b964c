/*
 * Checks equipping and the pet's life in a game started without Leveling; unequipAll returns every
 * test to an empty inventory and no equipped pet. setMaxPets writes the slot limit to disk and,
 * once the game runs, reloads it, so a test can shrink the limit and see the server apply it at
 * the next login. Cards are equipped by giving them and picking them in the grimoire through
 * TestGame. Results are read back from the player's pet data, the summoned mob, the client caches
 * and the look output, including its HUD part.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestGame.chooseInGrimoire;
import static standin.TestGame.clickLabelShowing;
import static standin.TestGame.configDir;
import static standin.TestGame.equippedCard;
import static standin.TestGame.gameDirWithConfig;
import static standin.TestGame.livePet;
import static standin.TestGame.translate;
import static standin.TestGame.unequipBothSlots;

import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.client.PetLivePetsClientCache;
import com.calnotia.aylelrpgpets.client.PetSkillClientCache;
import com.calnotia.aylelrpgpets.config.PetEquipmentConfigLoader;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetEquip;
import com.calnotia.aylelrpgpets.network.PacketServerToClientSyncPetSoulRules;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Without Leveling: pets equipped from the grimoire and their life, the AI-mode key, the HUD and the login sync, as a player runs them. */
class PetsTest {
    /**
     * The mod config folder of this game's directory; setMaxPets writes the equipment file here.
     */
    static Path config;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        Path dir = gameDirWithConfig();
        config = configDir(dir);
        // The file must exist before TestGame.start runs; game is still null here, so setMaxPets
        // only writes it.
        setMaxPets(2);
        game = TestGame.start("", dir);
    }

    /** The server owner's setting, read as the server reads it at its start. */
    static void setMaxPets(int max) throws Exception {
        Files.writeString(config.resolve("pet_equipment_config.json"), "{\"max_equipped_pets\": " + max + "}");
        // Once the game is up, the loader rereads the file at once; before that, the server reads
        // it at its own start.
        if (game != null) PetEquipmentConfigLoader.load();
    }

    /** Each test starts with no pet equipped and an empty inventory. */
    @AfterEach
    void unequipAll() throws Exception {
        game.run("close");
        // A test that lowered the limit must not leave later tests with a single slot.
        setMaxPets(2);
        ServerPlayer p = game.player();
        // Unequipping through the grimoire comes first so the cards land in the inventory, which
        // is then emptied completely, returned cards included.
        unequipBothSlots(game);
        p.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
    }

    /** Gives a card and equips it from the grimoire in the given pet slot. */
    static void equip(String card, String shown, int slot) {
        game.run("give aylelrpgpets:" + card);
        chooseInGrimoire(game, slot, shown);
    }

    @Test
    void equipAndUnequipFromTheGrimoire() {
        equip("zombie_pet_card", "Zombie +1", 0);
        ItemStack card = equippedCard(game, 0);
        assertEquals("zombie", PetCardItem.getPetCard(card).getCardId());
        // Equipping moves the card from the inventory into pet data, so every inventory slot is
        // empty.
        assertTrue(game.player().m_150109_().f_35974_.stream().allMatch(ItemStack::m_41619_), "card left the inventory");
        Mob pet = livePet(game, 0);
        assertNotNull(pet);
        // The distance is the square root of m_20280_ and must be under 3 blocks.
        assertTrue(Math.sqrt(pet.m_20280_(game.player())) < 3, "summoned beside the player");
        assertTrue(game.run("look").contains("#" + pet.m_19879_() + " Zombie (Player) [aylelrpgpets:zombie_pet]"));
        assertEquals(pet, PetLivePetsClientCache.getLivePet(0), "client cache synced");

        // A slot past the configured maximum (2) is refused: the card stays in the inventory.
        game.run("give aylelrpgpets:wolf_pet_card");
        // This requests slot 2 directly, without the grimoire. The wolf given just before sits at
        // inventory index 0 and must stay there.
        PetNetworkChannel.CHANNEL.sendToServer(new PacketClientToServerRequestPetEquip(2, 0));
        game.run("wait 1");
        assertFalse(game.player().m_150109_().f_35974_.get(0).m_41619_());

        game.run("key V");
        String page = game.run("look");
        assertTrue(page.contains(") Zombie +1\n") && page.contains(") " + translate("aylelrpgpets.grimoire.stat.health") + "\n"), page);
        clickLabelShowing(game, translate("aylelrpgpets.grimoire.btn.choose_pet"));
        // Picking the none entry unequips: the slot empties, no live pet is left, and the card
        // shows again.
        clickLabelShowing(game, "  " + translate("aylelrpgpets.grimoire.dropdown.none"));
        assertTrue(equippedCard(game, 0).m_41619_());
        assertNull(livePet(game, 0));
        assertTrue(pet.m_213877_(), "pet dismissed");
        assertTrue(game.run("look").contains("Zombie +1"), "card given back");
    }

    @Test
    void petFollowsLeavesAndReturns() {
        equip("zombie_pet_card", "Zombie +1", 0);
        // The player walks 12 blocks away, and the pet gets 40 ticks to come back within 4 blocks.
        game.run("walk 12 0");
        game.run("wait 40");
        assertTrue(Math.sqrt(livePet(game, 0).m_20280_(game.player())) < 4, "follows its owner");

        Mob before = livePet(game, 0);
        // After relog the old mob is removed, and a new one is summoned near the player for the
        // same slot.
        game.run("relog");
        assertTrue(before.m_213877_(), "left at logout");
        assertFalse(equippedCard(game, 0).m_41619_(), "pet data kept over logout");
        assertNotSame(before, livePet(game, 0));
        assertTrue(Math.sqrt(livePet(game, 0).m_20280_(game.player())) < 3, "back at login");

        ServerPlayer old = game.player();
        // Dying replaces the ServerPlayer object. The pet data must pass to the new one, with its
        // pet alive in the same level.
        game.run("die");
        assertNotSame(old, game.player());
        assertFalse(equippedCard(game, 0).m_41619_(), "pet data cloned on respawn");
        assertTrue(livePet(game, 0).m_6084_() && livePet(game, 0).m_9236_() == game.player().m_9236_());

        // The pet must go along to the other dimension and follow there; the test goes back to the
        // overworld at the end.
        game.run("dimension the_nether");
        assertEquals(game.player().m_9236_(), livePet(game, 0).m_9236_());
        game.run("walk 0 -10");
        game.run("wait 40");
        assertTrue(Math.sqrt(livePet(game, 0).m_20280_(game.player())) < 4, "follows in the other dimension");
        game.run("dimension overworld");
    }

    @Test
    void cardInASlotPastTheMaximumIsReturnedAtLogin() throws Exception {
        equip("zombie_pet_card", "Zombie +1", 0);
        equip("wolf_pet_card", "Wolf +1", 1);
        Mob wolf = livePet(game, 1);
        assertNotNull(wolf);

        // With one slot allowed, the next login hands back the card in slot 1. Index 0 is free,
        // since equipping emptied the inventory, so the wolf lands there with a message naming it.
        setMaxPets(1);
        String relog = game.run("relog");
        ItemStack back = game.player().m_150109_().f_35974_.get(0);
        assertEquals("wolf", PetCardItem.getPetCard(back).getCardId());
        assertTrue(relog.contains(translate("aylelrpgpets.pet.slot_removed_card_returned", back.m_41786_())), relog);
        assertTrue(equippedCard(game, 1).m_41619_());
        assertTrue(wolf.m_213877_());
        assertNull(livePet(game, 1));
        assertNotNull(livePet(game, 0), "the pet in a kept slot stays");
        // The limit goes back to two, with another login, so the next test starts with the server
        // using two slots.
        setMaxPets(2);
        game.run("relog");
    }

    @Test
    void keyNCyclesTheAiModeAndThePlayerSeesIt() {
        // With no pet equipped, pressing N only reports that there is none.
        String none = game.run("key N") + game.run("look");
        assertTrue(none.contains(translate("message.aylelrpgpets.pet_mode.none")), none);

        equip("zombie_pet_card", "Zombie +1", 0);
        PetAiMode before = PetCardItem.getAiMode(equippedCard(game, 0));
        game.run("key N");
        PetAiMode after = PetCardItem.getAiMode(equippedCard(game, 0));
        // The mode moves one step in PetAiMode order and wraps, so the last value goes back to the
        // first.
        assertEquals(PetAiMode.values()[(before.ordinal() + 1) % PetAiMode.values().length], after);
        // The live pet's mode follows the card's.
        assertEquals(after, ((com.calnotia.aylelrpgpets.api.entity.IPetEntity) livePet(game, 0)).getPetAiMode());
        String hud = game.run("look");
        assertTrue(hud.substring(hud.indexOf("HUD:")).contains(") " + translate(after.getTranslationKey())), hud);
    }

    @Test
    void hudShowsThePetsNameAndHealth() {
        equip("zombie_pet_card", "Zombie +1", 0);
        String look = game.run("look");
        String hud = look.substring(look.indexOf("HUD:"));
        assertTrue(hud.contains(") Zombie\n"), hud);
        assertTrue(hud.contains(") " + translate("hud.aylelrpgpets.hp") + "\n"), hud);
        // The ROOT locale keeps a dot as the decimal sign, e.g. "10.0 / 20.0", whatever the JVM's
        // default locale is.
        assertTrue(hud.contains(String.format(java.util.Locale.ROOT, "%.1f / %.1f", livePet(game, 0).m_21223_(), livePet(game, 0).m_21233_())), hud);
    }

    @Test
    void loginSyncsSkillsAndSoulRulesAndLogoutClearsClientCaches() {
        equip("zombie_pet_card", "Zombie +1", 0);
        // Posting the client logout event by hand must clear both the skill cache and the live pet
        // cache.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(PetSkillClientCache.isLoaded());
        assertNull(PetLivePetsClientCache.getLivePet(0));

        // A real login fills them again and delivers the soul rules packet.
        game.run("relog");
        assertTrue(PetSkillClientCache.isLoaded());
        assertTrue(PacketServerToClientSyncPetSoulRules.isReceived());
        assertEquals(livePet(game, 0), PetLivePetsClientCache.getLivePet(0));
    }
}
