package standin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Starts the launcher in this test JVM (one game per test class: Surefire forks each class), and the steps the tests share. */
final class TestGame {
    private TestGame() { }

    /** A game in a fresh folder; {@code mods} lists the sister mods set as loaded ("" for none). */
    static Launcher start(String mods) throws Exception {
        return start(mods, Files.createTempDirectory("pets-game"));
    }

    static Launcher start(String mods, Path gameDir) throws Exception {
        System.setProperty("standin.gameDir", gameDir.toString());
        System.setProperty("standin.mods", mods);
        return Launcher.start();
    }

    /** A fresh game folder whose mod config folder holds the given files (a name, then its content), as written before the start. */
    static Path gameDirWithConfig(String... configNameThenContent) throws IOException {
        Path gameDir = Files.createTempDirectory("pets-game");
        Path config = Files.createDirectories(configDir(gameDir));
        for (int i = 0; i < configNameThenContent.length; i += 2) {
            Files.writeString(config.resolve(configNameThenContent[i]), configNameThenContent[i + 1]);
        }
        return gameDir;
    }

    /** The mod's config folder in a game folder. */
    static Path configDir(Path gameDir) {
        return gameDir.resolve("config/aylelrpgpets");
    }

    /** The key's text from the lang file, its arguments put in. */
    static String translate(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }

    // ---------------------------------------------------------------- the open screen's labels

    /** A text the open screen draws, at (x, y) in the window's GUI pixels. */
    record Label(int x, int y, String text) { }

    private static final Pattern LABEL_LINE = Pattern.compile("  \\((-?\\d+),(-?\\d+)\\) (.*)");

    /** The open screen's texts in the order drawn: `look`'s "  (x,y) text" lines between "\nScreen " and "\nHUD:". */
    private static List<Label> screenLabels(Launcher game) {
        String look = game.run("look");
        int from = look.indexOf("\nScreen ");
        assertTrue(from >= 0, "no screen open:\n" + look);
        List<Label> labels = new ArrayList<>();
        for (String line : look.substring(from, look.indexOf("\nHUD:")).split("\n")) {
            Matcher m = LABEL_LINE.matcher(line);
            if (m.matches()) labels.add(new Label(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3).stripTrailing()));
        }
        return labels;
    }

    /**
     * The first (or last) label of the open screen that reads {@code regex} in full, give or take the
     * blanks and the selection mark (♦) around it; the label returned holds the part that matched.
     */
    static Label findLabelMatching(Launcher game, String regex, boolean last) {
        Pattern pattern = Pattern.compile("[\\s♦]*(" + regex + ")\\s*");
        List<Label> labels = screenLabels(game);
        List<Label> found = new ArrayList<>();
        for (Label label : labels) {
            Matcher m = pattern.matcher(label.text());
            if (m.matches()) found.add(new Label(label.x(), label.y(), m.group(1)));
        }
        return firstOrLast(found, last, regex, labels);
    }

    /**
     * The first (or last) label of the open screen that reads {@code text} (the blanks before it count),
     * or the start of it where the font cut the label short.
     */
    static Label findLabelShowing(Launcher game, String text, boolean last) {
        List<Label> labels = screenLabels(game);
        return firstOrLast(labels.stream().filter(label -> text.startsWith(label.text())).toList(), last, text, labels);
    }

    private static Label firstOrLast(List<Label> found, boolean last, String wanted, List<Label> labels) {
        if (found.isEmpty()) {
            StringBuilder screen = new StringBuilder();
            for (Label label : labels) screen.append("\n  (").append(label.x()).append(',').append(label.y()).append(") ").append(label.text());
            fail("'" + wanted + "' not on the screen:" + screen);
        }
        return found.get(last ? found.size() - 1 : 0);
    }

    /** Clicks 2 px right of and below the label's corner, in the button it captions; returns what the click printed. */
    static String clickLabel(Launcher game, Label label) {
        return game.run("click " + (label.x() + 2) + " " + (label.y() + 2));
    }

    /** Clicks the first screen label that reads {@code regex} (see {@link #findLabelMatching}). */
    static String clickLabelMatching(Launcher game, String regex) {
        return clickLabel(game, findLabelMatching(game, regex, false));
    }

    /** Clicks the first screen label that reads {@code text} to the letter (blanks and ♦ around it aside). */
    static String clickLabelReading(Launcher game, String text) {
        return clickLabelMatching(game, Pattern.quote(text));
    }

    /** Clicks the last screen label that reads {@code text} or, cut short by the font, the start of it. */
    static String clickLabelShowing(Launcher game, String text) {
        return clickLabel(game, findLabelShowing(game, text, true));
    }

    // ---------------------------------------------------------------- the mod's own grimoire (Leveling not loaded)

    /** Opens the grimoire (V) at the pet slot's page, picks the entry in its pet dropdown, and closes it. */
    static void chooseInGrimoire(Launcher game, int slot, String entry) {
        game.run("key V");
        // Two pages a slot. The '>' page button sits right of Close, on its row (its label is too narrow for the font to draw).
        for (int i = 0; i < slot * 2; i++) {
            game.run("click 305 " + (findLabelShowing(game, translate("aylelrpgpets.grimoire.btn.close"), true).y() + 3));
        }
        clickLabelShowing(game, translate("aylelrpgpets.grimoire.btn.choose_pet"));
        clickLabelShowing(game, "  " + entry);
        game.run("close");
    }

    /** Takes the pets of both slots back through the grimoire, as a player does. */
    static void unequipBothSlots(Launcher game) {
        for (int slot = 0; slot < 2; slot++) {
            if (!equippedCard(game, slot).m_41619_()) chooseInGrimoire(game, slot, translate("aylelrpgpets.grimoire.dropdown.none"));
        }
    }

    // ---------------------------------------------------------------- the player's pets and items

    /** The card in the pet slot (an empty stack when none), from the player's pet data. */
    static ItemStack equippedCard(Launcher game, int slot) {
        return game.player().getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).resolve().orElseThrow().getEquippedPetCard(slot);
    }

    /** The pet slot's pet in the world, or null. */
    static Mob livePet(Launcher game, int slot) {
        return PetSummonManager.getLivePet(game.player().m_20148_(), slot);
    }

    static Item registeredItem(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    /** The first inventory slot holding the item, or -1. */
    static int inventorySlotOf(Launcher game, Item item) {
        List<ItemStack> items = game.player().m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) if (items.get(i).m_41720_() == item) return i;
        return -1;
    }

    /** The stacks in the player's inventory and those lying on the ground of the player's level. */
    static List<ItemStack> carriedAndDroppedItems(Launcher game) {
        List<ItemStack> stacks = new ArrayList<>(game.player().m_150109_().f_35974_);
        for (Entity e : game.player().m_9236_().allEntities()) {
            if (e instanceof ItemEntity item) stacks.add(item.getItem());
        }
        return stacks;
    }

    // ---------------------------------------------------------------- mobs

    /** Runs "spawn " + {@code idAndPlace} (an entity id, then x y z where not beside the player) and returns the mob spawned. */
    static Mob spawn(Launcher game, String idAndPlace) {
        String out = game.run("spawn " + idAndPlace);
        Matcher m = Pattern.compile("#(\\d+)").matcher(out);
        assertTrue(m.find(), out);
        return (Mob) game.player().m_9236_().m_6815_(Integer.parseInt(m.group(1)));
    }

    /** Lets the world tick until the condition holds (at most {@code ticks} ticks); returns whether it does. */
    static boolean waitUntil(Launcher game, int ticks, BooleanSupplier condition) {
        for (int i = 0; i < ticks && !condition.getAsBoolean(); i++) game.run("wait 1");
        return condition.getAsBoolean();
    }

        /** Hits the mob with bare hands (every 10 ticks, 60 times at most) until it dies. */
    static void kill(Launcher game, Mob mob) {
        for (int i = 0; i < 60 && mob.m_6084_(); i++) {
            game.run("attack " + mob.m_19879_());
            game.run("wait 10");
        }
        assertFalse(mob.m_6084_(), mob.m_5446_().getString() + " still alive");
    }
}
