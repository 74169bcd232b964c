/*
 * Drives one game through the Pet Master NPC as a player would, in a fixed order. The tests share
 * one placed master and the player's inventory, equipped cards and emerald balance, so later tests
 * depend on the state earlier ones leave. The game starts with two pet slots and a soul config
 * that sets every rarity's extraction chance to 100 percent and unbind failure to 0, so the soul
 * flow gives the same result every run. Helpers place masters, open the menu, click screen labels
 * found through TestGame and equip cards via the grimoire. Each test then checks care, rename or
 * soul results against card data and the economy balance.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestGame.equippedCard;
import static standin.TestGame.findLabelMatching;
import static standin.TestGame.gameDirWithConfig;
import static standin.TestGame.inventorySlotOf;
import static standin.TestGame.livePet;
import static standin.TestGame.spawn;
import static standin.TestGame.translate;

import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.compat.econ.PetEconomyPayer;
import com.calnotia.aylelrpgpets.item.ModPetItems;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.menu.PetMasterMenu;
import com.calnotia.aylelrpgpets.stats.PetStatsCalculator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.TestGame.Label;

/** The Pet Master placed and removed, its menu and screen, care, rename, souls. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PetMasterTest {
    /**
     * The single game for the whole class, started once in start; what one test leaves behind
     * (items, balance, equipped cards) is what the next test sees.
     */
    static Launcher game;
    /**
     * Entity id of the master placed at x 2 in start, kept as a string ready for "interact"; tests
     * 2 to 6 all talk to this one.
     */
    static String master;

    @BeforeAll
    static void start() throws Exception {
        // Only two pet slots exist, so equip's slot 0 and 1 are the only valid ones; the soul file
        // fixes every rarity at 100 percent and sets prices, so no soul step can fail by chance.
        game = TestGame.start("", gameDirWithConfig("pet_equipment_config.json", "{\"max_equipped_pets\": 2}",
                // Extraction always works and an unbind never breaks the soul; each soul action costs 1.
                "pet_soul_config.json", "{\"extraction_success_percent\": {\"BASIQUE\": 100, \"COMMUN\": 100,"
                        + " \"COMMUN_RARE\": 100, \"RARE\": 100, \"LEGENDAIRE\": 100, \"MYTHIQUE\": 100, \"DIVIN\": 100},"
                        + " \"extraction_success_cap_percent\": 100.0, \"unbind_failure_percent\": 0.0,"
                        + " \"bind_price_base\": 1, \"bind_price_per_rarity_rank\": 0, \"unbind_price_multiplier\": 1.0}"));
        // A 1920x1080 window at GUI scale 3: the Pet Master's 480x320 screen fits in it.
        game.run("window 640 360");
        // Placed at x 2, apart from the second master that test 1 places at x 12.
        master = place(2);
    }

    /** Clicks the middle of the first (or last) screen label matching {@code regex}. */
    static String click(String regex, boolean last) {
        // With last set, the final match is used when the same text appears more than once on the
        // screen.
        Label at = findLabelMatching(game, regex, last);
        // Half the label's drawn width is added to its left x so the click lands mid-text, and 2
        // px to its top so it falls inside the button.
        return game.run("click " + (at.x() + Minecraft.m_91087_().f_91062_.m_92895_(at.text()) / 2) + " " + (at.y() + 2));
    }

    static String click(String label) {
        // Quoting makes characters such as '+' or '>' in card names and buttons match literally.
        return click(Pattern.quote(label), false);
    }

    /** Uses a Pet Master item on the ground at x 0 and returns the new NPC's id. */
    static String place(int x) {
        game.run("give aylelrpgpets:pet_master");
        game.run("select " + inventorySlotOf(game, ModPetItems.PET_MASTER.get()));
        // The item is used on the block at (x, 63, 0); a CONSUME result shows the item was taken.
        assertTrue(game.run("use " + x + " 63 0").contains("CONSUME"));
        // The NPC is expected on top of that block at its centre: for x 12 that is 12.5 64.0 0.5.
        // Group 1 captures the id printed after '#'.
        Matcher m = Pattern.compile("#(\\d+) [^\\n]*\\[aylelrpgpets:pet_master\\][^\\n]* at " + x + ".5 64.0 0.5").matcher(game.run("look"));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Equips a carried card from the grimoire in pet slot 0 or 1. */
    static void equip(String cardName, int slot) {
        game.run("close");
        game.run("key V");
        // The grimoire has two pages per slot, so slot 1 takes two '>' clicks and slot 0 none.
        for (int i = 0; i < slot * 2; i++) click(">");
        click(translate("aylelrpgpets.grimoire.btn.choose_pet"));
        click(cardName);
        game.run("close");
    }

    static String open() {
        // Closing first makes the interact open a fresh menu, whatever screen an earlier step left
        // open.
        game.run("close");
        return game.run("interact " + master);
    }

    static String row(String cardName) {
        // A card's row reads its name followed by the level text filled with 1, e.g. "Zombie +1"
        // then that text.
        return cardName + translate("gui.aylelrpgpets.pet_master.card_level", "1");
    }

    @Test @Order(1)
    void placedMasterDefendsItselfIdlesAndIsRemovedBySneaking() {
        String second = place(12);
        // The first item went into start's master, so after this second use the player holds none.
        assertEquals(-1, inventorySlotOf(game, ModPetItems.PET_MASTER.get()), "the item is used up");
        // The zombie spawns 4 blocks past the master at 12. After 120 ticks it must be gone from
        // look, while the master still shows 20.0/20.0.
        int zombie = spawn(game, "zombie 16 64 0").m_19879_();
        game.run("wait 120");
        String look = game.run("look");
        assertFalse(look.contains("#" + zombie + " "), look);
        assertTrue(look.contains("#" + second + " " + translate("npc.aylelrpgpets.pet_master.default_name")
                + " [aylelrpgpets:pet_master] 20.0/20.0 hp at 12.5 64.0 0.5"), look);

        // Sneaking while interacting removes the master rather than opening its menu. Sneak is
        // switched off again so that later interacts open the menu.
        game.run("sneak");
        game.run("interact " + second);
        game.run("sneak off");
        assertFalse(game.run("look").contains("#" + second + " "));
        assertTrue(inventorySlotOf(game, ModPetItems.PET_MASTER.get()) >= 0, "the owner gets the item back");
    }

    @Test @Order(2)
    void rightClickOpensMenuWithDialogueAndRumours() {
        assertTrue(game.run("interact " + master).contains("Screen open: PetMasterScreen"));
        assertInstanceOf(PetMasterMenu.class, game.player().f_36096_);
        String look = game.run("look");
        // Only the first 15 characters of each of the three greetings are compared, so whichever
        // greeting was picked passes.
        assertTrue(IntStream.rangeClosed(1, 3).anyMatch(i -> look.contains(
                translate("gui.aylelrpgpets.pet_master.greeting.base." + i).substring(0, 15))), look);
        click(translate("gui.aylelrpgpets.pet_master.btn.rumors"));
        String rumour = game.run("look");
        // The same check for the rumour: any of the seven counts, by its first 20 characters.
        assertTrue(IntStream.rangeClosed(1, 7).anyMatch(i -> rumour.contains(
                translate("gui.aylelrpgpets.pet_master.rumor." + i).substring(0, 20))), rumour);
        game.run("close");
    }

    @Test @Order(3)
    void careHealsAnEquippedPetForEmeralds() {
        game.run("give aylelrpgpets:zombie_pet_card");
        equip("Zombie +1", 0);
        Mob pet = livePet(game, 0);
        // m_21153_ is given half of m_21233_; after the heal the card's health ratio must be
        // exactly 1.0.
        pet.m_21153_(pet.m_21233_() / 2);
        game.run("wait 20");
        game.run("give emerald 50");
        open();
        click(translate("gui.aylelrpgpets.pet_master.btn.heal_line1"));
        click(row("Zombie +1"));
        click(translate("gui.aylelrpgpets.pet_master.btn.heal"));
        assertEquals(1.0f, PetCardItem.getHealthRatio(equippedCard(game, 0)));
        // Of the 50 emeralds given, 5 remain, so this heal took 45. Tests 4 and 5 start from this
        // balance of 5.
        assertEquals(5, PetEconomyPayer.getBalance(game.player()));
        assertTrue(game.run("look").contains(translate("gui.aylelrpgpets.pet_master.heal.none")));
        game.run("close");
    }

    @Test @Order(4)
    void careTooPoorIsRefusedAndChangesNothing() {
        game.run("give aylelrpgpets:wolf_pet_card");
        ItemStack wolf = game.player().m_150109_().f_35974_.get(inventorySlotOf(game, ModPetItems.WOLF_CARD.get()));
        // The wolf card is marked dead in the inventory, so the care page has a revive to do.
        PetCardItem.setDead(wolf, true);
        open();
        click(translate("gui.aylelrpgpets.pet_master.btn.heal_line1"));
        click(row("Wolf +1"));
        click(translate("gui.aylelrpgpets.pet_master.btn.revive"));
        assertTrue(game.run("look").contains(translate("message.aylelrpgpets.care.too_poor")));
        // The card is looked up again by item. The refused revive must leave it dead and the
        // balance at the 5 left by test 3.
        assertTrue(PetCardItem.isDead(game.player().m_150109_().f_35974_.get(inventorySlotOf(game, ModPetItems.WOLF_CARD.get()))));
        assertEquals(5, PetEconomyPayer.getBalance(game.player()));
        game.run("close");
    }

    @Test @Order(5)
    void renameSlotOneShowsOnCardAndPetAndEmptyNameIsRefused() {
        game.run("give aylelrpgpets:spider_pet_card");
        // Slot 1 is the second of the two slots allowed in start.
        equip("Spider +1", 1);
        game.run("give emerald 750");
        open();
        click(translate("gui.aylelrpgpets.pet_master.btn.rename_line1"));
        click(row("Spider +1"));
        click(translate("gui.aylelrpgpets.pet_master.btn.rename"));
        // Clicking rename with the name field still empty is refused and charges nothing: the 5
        // left before plus the 750 given makes 755.
        assertTrue(game.run("look").contains(translate("message.aylelrpgpets.rename.invalid")));
        assertEquals(755, PetEconomyPayer.getBalance(game.player()));

        // The name field sits just above the price line.
        Label price = findLabelMatching(game, Pattern.quote(translate("gui.aylelrpgpets.pet_master.rename.price", "750", translate("aylelrpgpets.currency.emeralds"))), false);
        // The click lands 20 px right of the price label's start and 16 px above its top.
        game.run("click " + (price.x() + 20) + " " + (price.y() - 16));
        game.run("type Rex");
        click(translate("gui.aylelrpgpets.pet_master.btn.rename"));
        assertEquals("Rex", PetCardItem.getCustomName(equippedCard(game, 1)));
        // The 750 shown as the price is taken: 755 - 750 = 5.
        assertEquals(5, PetEconomyPayer.getBalance(game.player()));
        // The live pet in the world carries the new name too.
        assertTrue(game.run("look").contains(" Rex (Player) [aylelrpgpets:spider_pet]"));

        // More cards than rows that fit: the list scrolls down to the last card, above Back.
        for (int i = 0; i < 16; i++) game.run("give aylelrpgpets:zombie_pet_card");
        open();
        click(translate("gui.aylelrpgpets.pet_master.btn.rename_line1"));
        // Twenty downward scroll steps at (320, 180), the centre of the 640x360 GUI area.
        for (int i = 0; i < 20; i++) game.run("scroll 320 180 -1");
        Label last = findLabelMatching(game, Pattern.quote(row("Zombie +1")), true);
        // The last zombie row must end at least 16 px above the Back label, so the scrolled list
        // stops short of it.
        assertTrue(last.y() + 16 < findLabelMatching(game, Pattern.quote(translate("gui.aylelrpgpets.pet_master.btn.back")), false).y(), "above Back");
        click(Pattern.quote(row("Zombie +1")), true);
        // The rename price appears only once a card is selected, so this shows the last row can
        // still be picked after scrolling.
        assertTrue(game.run("look").contains(translate("gui.aylelrpgpets.pet_master.rename.price", "750", translate("aylelrpgpets.currency.emeralds"))), "selected");
        game.run("close");
        // Every zombie card is swapped for ItemStack.f_41583_ so the 16 extra cards are not
        // carried into the souls test.
        game.player().m_150109_().f_35974_.replaceAll(stack -> stack.m_150930_(ModPetItems.ZOMBIE_CARD.get()) ? ItemStack.f_41583_ : stack);
    }

    @Test @Order(6)
    void soulsExtractBindAndUnbindWithStatsFollowing() {
        game.run("give aylelrpgpets:stray_pet_card");
        game.run("give aylelrpgpets:skeleton_archer_pet_card");
        open();
        click(translate("gui.aylelrpgpets.pet_master.btn.souls_line2"));
        click(row("Stray +1"));
        // This clicks the last label reading the extract text. With extraction at 100 percent the
        // card is consumed and its soul appears.
        click(Pattern.quote(translate("gui.aylelrpgpets.pet_master.btn.extract")), true);
        assertEquals(-1, inventorySlotOf(game, ModPetItems.STRAY_CARD.get()));
        assertTrue(inventorySlotOf(game, ModPetItems.STRAY_SOUL.get()) >= 0);

        int archer = inventorySlotOf(game, ModPetItems.SKELETON_ARCHER_CARD.get());
        // The dexterity total before binding: bind must raise it, and unbind must bring it back to
        // exactly this value.
        int before = PetStatsCalculator.getTotalStat(game.player().m_150109_().f_35974_.get(archer), PetStatType.DEXTERITE);
        click(translate("gui.aylelrpgpets.pet_master.souls.tab.bind"));
        click(row("Skeleton Archer +1"));
        // The receptacle's cell is drawn above its caption.
        Label free = findLabelMatching(game, Pattern.quote(translate("gui.aylelrpgpets.pet_master.souls.receptacle.free")), false);
        // The click lands 4 px right of the caption's start and 12 px above its top.
        game.run("click " + (free.x() + 4) + " " + (free.y() - 12));
        // This picks the stray soul entry, whose label is the item name, a dash and further text.
        click(Pattern.quote(translate("item.aylelrpgpets.stray_pet_soul")) + " — .*", false);
        click(Pattern.quote(translate("gui.aylelrpgpets.pet_master.btn.bind")), true);
        ItemStack bound = game.player().m_150109_().f_35974_.get(archer);
        // One soul is bound, the dexterity total has risen, and the soul item has left the
        // inventory.
        assertEquals(1, PetCardItem.getSoulCount(bound));
        assertTrue(PetStatsCalculator.getTotalStat(bound, PetStatType.DEXTERITE) > before);
        assertEquals(-1, inventorySlotOf(game, ModPetItems.STRAY_SOUL.get()));

        click(translate("gui.aylelrpgpets.pet_master.souls.tab.unbind"));
        click(row("Skeleton Archer +1"));
        Label soul = findLabelMatching(game, "item " + Pattern.quote(translate("item.aylelrpgpets.stray_pet_soul")), false);
        // The click lands 8 px right and 8 px down from the soul label's corner.
        game.run("click " + (soul.x() + 8) + " " + (soul.y() + 8));
        click(Pattern.quote(translate("gui.aylelrpgpets.pet_master.btn.unbind")), true);
        ItemStack freed = game.player().m_150109_().f_35974_.get(archer);
        // With unbind_failure_percent at 0 the soul comes back whole: the card holds no soul, and
        // its dexterity equals before again.
        assertEquals(0, PetCardItem.getSoulCount(freed));
        assertEquals(before, PetStatsCalculator.getTotalStat(freed, PetStatType.DEXTERITE));
        assertTrue(inventorySlotOf(game, ModPetItems.STRAY_SOUL.get()) >= 0, "the soul comes back");
        game.run("close");
    }
}
