package standin;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestGame.clickLabelShowing;
import static standin.TestGame.equippedCard;
import static standin.TestGame.gameDirWithConfig;
import static standin.TestGame.inventorySlotOf;
import static standin.TestGame.kill;
import static standin.TestGame.registeredItem;
import static standin.TestGame.spawn;
import static standin.TestGame.translate;
import static standin.TestGame.waitUntil;

import com.calnotia.aylelrpgleveling.LevelingStandIn;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import java.util.Locale;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Two pets, Leveling loaded: the repair pulse and mending reach the gear on every pet's card. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LevelingGearRepairTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start("aylelrpgleveling", gameDirWithConfig("pet_equipment_config.json", "{\"max_equipped_pets\": 2}"));
        game.run("key V");
        clickLabelShowing(game, translate("aylelrpgpets.grimoire.tab"));
        equipWithWornHelmet("zombie", false);
        // Slot 0's three pages (sheet, gear, skills), then slot 1's.
        for (int i = 0; i < 3; i++) clickLabelShowing(game, ">");
        equipWithWornHelmet("wolf", true);
        game.run("close");
    }

    /** Gives the card wearing an iron helmet worn by 20 (mending it with XP or not), and picks it on the open slot page. */
    static void equipWithWornHelmet(String species, boolean mending) {
        game.run("give aylelrpgpets:" + species + "_pet_card");
        ItemStack helmet = new ItemStack(registeredItem("iron_helmet"));
        helmet.m_41721_(20);
        if (mending) {
            CompoundTag enchantment = new CompoundTag();
            enchantment.m_128359_("id", "minecraft:mending");
            enchantment.m_128405_("lvl", 1);
            ListTag enchantments = new ListTag();
            enchantments.add(enchantment);
            helmet.m_41784_().m_128365_("Enchantments", enchantments);
        }
        ItemStack card = game.player().m_150109_().f_35974_.get(inventorySlotOf(game, registeredItem("aylelrpgpets:" + species + "_pet_card")));
        PetCardItem.setGearPiece(card, PetCardItem.GEAR_SLOT_HEAD, helmet);
        game.run("wait 1");
        clickLabelShowing(game, translate("aylelrpgpets.grimoire.btn.choose_pet"));
        clickLabelShowing(game, "  " + card.m_41786_().getString());
    }

    static int helmetWear(int slot) {
        return PetCardItem.getGearPiece(equippedCard(game, slot), PetCardItem.GEAR_SLOT_HEAD).m_41773_();
    }

    @Test @Order(1)
    void theRepairPulseMendsBothPetsHelmetsOnTheirCards() {
        int zombie = helmetWear(0);
        int wolf = helmetWear(1);
        assertTrue(zombie > 0 && wolf > 0);
        game.run("wait " + LevelingStandIn.REPAIR_PULSE_TICKS);
        assertTrue(helmetWear(0) < zombie, "slot 0's helmet repaired");
        assertTrue(helmetWear(1) < wolf, "slot 1's helmet repaired");
    }

    @Test @Order(2)
    void theOwnerTakesOneOrbAfterAnother() {
        for (int i = 0; i < 2; i++) {
            kill(game, spawn(game, "zombie"));
            // The owner walks onto the zombie's orb, unless already taken (it may have died out of the orb's reach);
            // the pet's mending helmet has the mod's pickup hook take each orb.
            for (ExperienceOrb orb : game.player().m_9236_()
                    .m_6443_(ExperienceOrb.class, game.player().m_20191_().m_82400_(32), e -> true)) {
                game.run(String.format(Locale.ROOT, "walk %.1f %.1f", orb.m_20185_() - game.player().m_20185_(),
                        orb.m_20189_() - game.player().m_20189_()));
                assertTrue(waitUntil(game, 100, orb::m_213877_), "orb " + (i + 1) + " taken");
            }
        }
    }
}
