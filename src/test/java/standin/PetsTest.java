package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetData;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.client.PetLivePetsClientCache;
import com.calnotia.aylelrpgpets.client.PetSkillClientCache;
import com.calnotia.aylelrpgpets.config.PetEquipmentConfigLoader;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetEquip;
import com.calnotia.aylelrpgpets.network.PacketServerToClientSyncPetSoulRules;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 4, 5, 7, 23 (no Leveling), 27, 28: pets equipped from the grimoire and their life, as a player runs them. */
class PetsTest {
    static Path config;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("pets-pets");
        config = Files.createDirectories(dir.resolve("config/aylelrpgpets"));
        setMaxPets(2);
        game = TestGame.start("", dir);
    }

    /** The server owner's setting, read as the server reads it at its start. */
    static void setMaxPets(int max) throws Exception {
        Files.writeString(config.resolve("pet_equipment_config.json"), "{\"max_equipped_pets\": " + max + "}");
        if (game != null) PetEquipmentConfigLoader.load();
    }

    /** Each test starts with no pet equipped and an empty inventory. */
    @AfterEach
    void unequipAll() throws Exception {
        game.run("close");
        setMaxPets(2);
        ServerPlayer p = game.player();
        for (int slot = 0; slot < 2; slot++) {
            if (data().getEquippedPetCard(slot).m_41619_()) continue;
            game.run("key V");
            for (int i = 0; i < slot * 2; i++) clickNextPage();
            click(tr("aylelrpgpets.grimoire.btn.choose_pet"));
            click("  " + tr("aylelrpgpets.grimoire.dropdown.none"));
            game.run("close");
        }
        p.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
    }

    static String tr(String key) {
        return Component.m_237115_(key).getString();
    }

    static PlayerPetData data() {
        return game.player().getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).resolve().orElseThrow();
    }

    private static final Pattern TEXT = Pattern.compile("\\((\\d+),(\\d+)\\) (.*)");

    /** Where the open screen shows a text that is {@code label} or the start of it (the last one drawn). */
    static int[] find(String label) {
        String look = game.run("look");
        int from = look.indexOf("\nScreen ");
        assertTrue(from >= 0, "no screen open:\n" + look);
        int[] at = null;
        for (String line : look.substring(from, look.indexOf("\nHUD:")).split("\n")) {
            Matcher m = TEXT.matcher(line.strip());
            if (m.matches() && !m.group(3).isBlank() && label.startsWith(m.group(3))) {
                at = new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
            }
        }
        if (at == null) fail("'" + label + "' not on the screen:\n" + look);
        return at;
    }

    static String click(String label) {
        int[] at = find(label);
        return game.run("click " + (at[0] + 2) + " " + (at[1] + 2));
    }

    /** The '>' page button sits right of Close, on its row (its label is too narrow for the font to draw). */
    static void clickNextPage() {
        game.run("click 305 " + (find(tr("aylelrpgpets.grimoire.btn.close"))[1] + 3));
    }

    /** Gives a card and equips it from the grimoire in the given pet slot. */
    static void equip(String card, String shown, int slot) {
        game.run("give aylelrpgpets:" + card);
        game.run("key V");
        for (int i = 0; i < slot * 2; i++) clickNextPage();
        click(tr("aylelrpgpets.grimoire.btn.choose_pet"));
        click("  " + shown);
        game.run("close");
    }

    static Mob pet(int slot) {
        return PetSummonManager.getLivePet(game.player().m_20148_(), slot);
    }

    @Test
    void equipAndUnequipFromTheGrimoire() {
        equip("zombie_pet_card", "Zombie +1", 0);
        ItemStack card = data().getEquippedPetCard(0);
        assertEquals("zombie", PetCardItem.getPetCard(card).getCardId());
        assertTrue(game.player().m_150109_().f_35974_.stream().allMatch(ItemStack::m_41619_), "card left the inventory");
        Mob pet = pet(0);
        assertNotNull(pet);
        assertTrue(Math.sqrt(pet.m_20280_(game.player())) < 3, "summoned beside the player");
        assertTrue(game.run("look").contains("#" + pet.m_19879_() + " Zombie (Player) [aylelrpgpets:zombie_pet]"));
        assertEquals(pet, PetLivePetsClientCache.getLivePet(0), "client cache synced");

        // A slot past the configured maximum (2) is refused: the card stays in the inventory.
        game.run("give aylelrpgpets:wolf_pet_card");
        PetNetworkChannel.CHANNEL.sendToServer(new PacketClientToServerRequestPetEquip(2, 0));
        game.run("wait 1");
        assertFalse(game.player().m_150109_().f_35974_.get(0).m_41619_());

        game.run("key V");
        String page = game.run("look");
        assertTrue(page.contains(") Zombie +1\n") && page.contains(") " + tr("aylelrpgpets.grimoire.stat.health") + "\n"), page);
        click(tr("aylelrpgpets.grimoire.btn.choose_pet"));
        click("  " + tr("aylelrpgpets.grimoire.dropdown.none"));
        assertTrue(data().getEquippedPetCard(0).m_41619_());
        assertNull(pet(0));
        assertTrue(pet.m_213877_(), "pet dismissed");
        assertTrue(game.run("look").contains("Zombie +1"), "card given back");
    }

    @Test
    void petFollowsLeavesAndReturns() {
        equip("zombie_pet_card", "Zombie +1", 0);
        game.run("walk 12 0");
        game.run("wait 40");
        assertTrue(Math.sqrt(pet(0).m_20280_(game.player())) < 4, "follows its owner");

        Mob before = pet(0);
        game.run("relog");
        assertTrue(before.m_213877_(), "left at logout");
        assertFalse(data().getEquippedPetCard(0).m_41619_(), "pet data kept over logout");
        assertNotSame(before, pet(0));
        assertTrue(Math.sqrt(pet(0).m_20280_(game.player())) < 3, "back at login");

        ServerPlayer old = game.player();
        game.run("die");
        assertNotSame(old, game.player());
        assertFalse(data().getEquippedPetCard(0).m_41619_(), "pet data cloned on respawn");
        assertTrue(pet(0).m_6084_() && pet(0).m_9236_() == game.player().m_9236_());

        game.run("dimension the_nether");
        assertEquals(game.player().m_9236_(), pet(0).m_9236_());
        game.run("walk 0 -10");
        game.run("wait 40");
        assertTrue(Math.sqrt(pet(0).m_20280_(game.player())) < 4, "follows in the other dimension");
        game.run("dimension overworld");
    }

    @Test
    void cardInASlotPastTheMaximumIsReturnedAtLogin() throws Exception {
        equip("zombie_pet_card", "Zombie +1", 0);
        equip("wolf_pet_card", "Wolf +1", 1);
        Mob wolf = pet(1);
        assertNotNull(wolf);

        setMaxPets(1);
        String relog = game.run("relog");
        ItemStack back = game.player().m_150109_().f_35974_.get(0);
        assertEquals("wolf", PetCardItem.getPetCard(back).getCardId());
        assertTrue(relog.contains(Component.m_237110_("aylelrpgpets.pet.slot_removed_card_returned",
                new Object[] {back.m_41786_()}).getString()), relog);
        assertTrue(data().getEquippedPetCard(1).m_41619_());
        assertTrue(wolf.m_213877_());
        assertNull(pet(1));
        assertNotNull(pet(0), "the pet in a kept slot stays");
        setMaxPets(2);
        game.run("relog");
    }

    @Test
    void keyNCyclesTheAiModeAndThePlayerSeesIt() {
        String none = game.run("key N") + game.run("look");
        assertTrue(none.contains(tr("message.aylelrpgpets.pet_mode.none")), none);

        equip("zombie_pet_card", "Zombie +1", 0);
        PetAiMode before = PetCardItem.getAiMode(data().getEquippedPetCard(0));
        game.run("key N");
        PetAiMode after = PetCardItem.getAiMode(data().getEquippedPetCard(0));
        assertEquals(PetAiMode.values()[(before.ordinal() + 1) % PetAiMode.values().length], after);
        assertEquals(after, ((com.calnotia.aylelrpgpets.api.entity.IPetEntity) pet(0)).getPetAiMode());
        String hud = game.run("look");
        assertTrue(hud.substring(hud.indexOf("HUD:")).contains(") " + tr(after.getTranslationKey())), hud);
    }

    @Test
    void hudShowsThePetsNameAndHealth() {
        equip("zombie_pet_card", "Zombie +1", 0);
        String look = game.run("look");
        String hud = look.substring(look.indexOf("HUD:"));
        assertTrue(hud.contains(") Zombie\n"), hud);
        assertTrue(hud.contains(") " + tr("hud.aylelrpgpets.hp") + "\n"), hud);
        assertTrue(hud.contains(String.format(java.util.Locale.ROOT, "%.1f / %.1f", pet(0).m_21223_(), pet(0).m_21233_())), hud);
    }

    @Test
    void loginSyncsSkillsAndSoulRulesAndLogoutClearsClientCaches() {
        equip("zombie_pet_card", "Zombie +1", 0);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(PetSkillClientCache.isLoaded());
        assertNull(PetLivePetsClientCache.getLivePet(0));

        game.run("relog");
        assertTrue(PetSkillClientCache.isLoaded());
        assertTrue(PacketServerToClientSyncPetSoulRules.isReceived());
        assertEquals(pet(0), PetLivePetsClientCache.getLivePet(0));
    }
}
