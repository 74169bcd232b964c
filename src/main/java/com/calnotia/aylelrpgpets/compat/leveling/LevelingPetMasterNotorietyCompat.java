package com.calnotia.aylelrpgpets.compat.leveling;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.NpcNotorietyPageSpec;
import com.calnotia.aylelrpgpets.config.PetMasterConfigLoader;
import com.calnotia.aylelrpgpets.config.PetSoulConfigLoader;
import com.calnotia.aylelrpgpets.data.PetRankingData;
import com.calnotia.aylelrpgpets.item.ModPetItems;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.item.TamerTreatItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

/**
 * Pet-master notoriety through the leveling mod's notoriety API: levels,
 * points, the NPC page, letter cards, the HUD timer and ranking pages.
 * References {@link com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI} freely, so it
 * must only be touched when aylelrpgleveling is present.
 */
public final class LevelingPetMasterNotorietyCompat {

    /** Notoriety NPC type of the pet master. */
    public static final String NPC_TYPE = "pet_master";

    private LevelingPetMasterNotorietyCompat() {}

    public static int getLevel(ServerPlayer player) {
        return CalnotiaRPGAPI.getNpcNotoriety(player, NPC_TYPE).level();
    }

    /**
     * Raw notoriety points for a rarity. {@code rarityName} is a PetRarity enum
     * name ("COMMON", "LEGENDARY", ...).
     */
    public static long rarityPoints(String rarityName) {
        return CalnotiaRPGAPI.getNotorietyRarityPoints(rarityName);
    }

    public static long scaled(long rawPoints) {
        // Converts raw points for the pet master's NPC_TYPE. award expects values that have
        // already gone through this.
        return CalnotiaRPGAPI.notorietyPointsScaled(NPC_TYPE, rawPoints);
    }

    /** Notoriety points for a fusion attempt at {@code attemptedTier}, as computed by the API. */
    public static long fusionPoints(String rarityName, int attemptedTier, boolean success) {
        return CalnotiaRPGAPI.notorietyPointsForFusion(NPC_TYPE, rarityName, attemptedTier, success);
    }

    /** Client-side notoriety level. */
    public static int clientLevel() {
        return CalnotiaRPGAPI.getClientNpcNotoriety(NPC_TYPE).level();
    }

    /** Registers the pet-master notoriety page: earn lines and receptacle unlocks. */
    public static void registerPage() {
        CalnotiaRPGAPI.registerNpcNotorietyPage(NPC_TYPE,
                CalnotiaRPGAPI.commonNotorietyPage(NPC_TYPE, player -> {
                    int[] weights = NpcNotorietyPageSpec.commonRarityPoints();
                    List<NpcNotorietyPageSpec.Line> earn = List.of(
                            NpcNotorietyPageSpec.fusionEarnLine("gui.aylelrpgpets.notoriety_page.earn.fusion"),
                            NpcNotorietyPageSpec.Line.of("gui.aylelrpgpets.notoriety_page.earn.extract",
                                    Math.round(PetMasterConfigLoader.getFailureFraction() * 100.0)),
                            NpcNotorietyPageSpec.Line.of("gui.aylelrpgpets.notoriety_page.earn.souls",
                                    PetMasterConfigLoader.getBindMultiplier(),
                                    PetMasterConfigLoader.getUnbindMultiplier()),
                            NpcNotorietyPageSpec.Line.of("gui.aylelrpgpets.notoriety_page.earn.care",
                                    PetMasterConfigLoader.getResurrectionMultiplier(),
                                    PetMasterConfigLoader.carePoints(null, false),
                                    PetMasterConfigLoader.renamePoints()));
                    List<Integer> levels = PetSoulConfigLoader.getReceptacleUnlockNotorietyLevels();
                    List<NpcNotorietyPageSpec.Unlock> unlocks = new ArrayList<>();
                    // Receptacle numbers are 1-based in the text. A required level of zero or
                    // below shows the "always" line instead of a level.
                    for (int i = 0; i < levels.size(); i++) {
                        int needed = levels.get(i);
                        unlocks.add(new NpcNotorietyPageSpec.Unlock(
                                NpcNotorietyPageSpec.Line.of(
                                        "gui.aylelrpgpets.notoriety_page.receptacle", i + 1),
                                needed <= 0
                                        ? NpcNotorietyPageSpec.Line.of(
                                                "gui.aylelrpgpets.notoriety_page.receptacle_always")
                                        : NpcNotorietyPageSpec.Line.of(
                                                "gui.aylelrpgpets.notoriety_page.receptacle_need",
                                                needed),
                                needed));
                    }
                    return new NpcNotorietyPageSpec(earn, weights,
                            "gui.aylelrpgpets.notoriety_page.receptacles_title",
                            List.copyOf(unlocks));
                }));
    }

    /**
     * Registers the letter-card options: for a rarity, one fresh card of every
     * pet-card item of that rarity, in registry-id order.
     */
    public static void registerLetterCards() {
        CalnotiaRPGAPI.registerNotorietyLetterCardOptions(NPC_TYPE, rarity -> {
            List<ItemStack> cards = new ArrayList<>();
            List<RegistryObject<Item>> entries = new ArrayList<>(ModPetItems.ITEMS.getEntries());
            // Sorting by the id string gives a fixed order that does not depend on registration
            // order.
            entries.sort(Comparator.comparing(r -> r.getId().toString()));
            for (var ro : entries) {
                Item item = ro.get();
                // Cards with no rarity are skipped, and rarity is matched against the enum name.
                if (item instanceof PetCardItem card
                        && card.getRarity() != null
                        && card.getRarity().name().equals(rarity)) {
                    cards.add(card.createCard(1));
                }
            }
            return cards;
        });
        // A picked card gets a serial like every other card this mod mints.
        CalnotiaRPGAPI.registerNotorietyLetterCardFinisher(NPC_TYPE, (player, card) -> {
            PetCardItem.assignSerial(card, player.f_8924_.m_129783_());
            return card;
        });
    }

    /** Registers the tamer HUD timer with the tamer-treat icon. */
    public static void registerHudTimer() {
        // One icon stack is created here, and the supplier returns that same instance on every
        // call.
        ItemStack icon = new ItemStack(ModPetItems.TAMER_TREAT.get());
        CalnotiaRPGAPI.registerHudTimerEffect(TamerTreatItem.TAMER,
                () -> icon);
    }

    /** Syncs the player's pet-master notoriety to their client. */
    public static void sync(ServerPlayer player) {
        CalnotiaRPGAPI.syncNpcNotoriety(player, NPC_TYPE);
    }

    /** Awards already-scaled points and announces a level-up in chat. */
    public static void award(ServerPlayer player, long points) {
        // Zero or negative points change nothing and never announce.
        if (points <= 0) {
            return;
        }
        // The level is read before adding so that a rise can be detected. A jump of several levels
        // announces only the final one.
        int before = getLevel(player);
        int after = CalnotiaRPGAPI.addNpcNotorietyPoints(player, NPC_TYPE, points).level();
        if (after > before) {
            player.m_213846_(Component.m_237110_(
                    "message.aylelrpgpets.pet_master.notoriety_level", after).m_130940_(ChatFormatting.GOLD));
        }
    }

    /**
     * One page of leveling's pet-master notoriety ranking; a non-positive
     * {@code pageSize} puts every entry on one page.
     */
    public static PetRankingData.PetRankingPage page(MinecraftServer server, String viewKey, int page, int pageSize) {
        List<CalnotiaRPGAPI.NpcNotorietyRankingEntry> all = CalnotiaRPGAPI.getNpcNotorietyRanking(
                server, NPC_TYPE, Integer.MAX_VALUE);
        int total = all.size();
        // For example, 25 entries with pageSize 10 give 3 pages, and page 5 clamps to page 2,
        // which covers entries 20 to 24. With no entries and pageSize 0, size is 1, there is one
        // empty page, and from equals to.
        int size = pageSize <= 0 ? Math.max(1, total) : pageSize;
        int totalPages = Math.max(1, (total + size - 1) / size);
        int safePage = Math.max(0, Math.min(page, totalPages - 1));
        int from = safePage * size;
        int to = Math.min(from + size, total);
        List<PetRankingData.PetRankingEntry> entries = new ArrayList<>(Math.max(0, to - from));
        for (int i = from; i < to; i++) {
            CalnotiaRPGAPI.NpcNotorietyRankingEntry e = all.get(i);
            // A null stored name is passed to the resolver as "".
            String name = PetRankingData.resolveMasterName(server, e.playerUuid(),
                    e.playerName() == null ? "" : e.playerName());
            // Carries leveling's own rank and the total notoriety points.
            entries.add(new PetRankingData.PetRankingEntry(name, viewKey, e.notoriety().level(), 0,
                    e.rank(), String.valueOf(e.notoriety().totalPoints())));
        }
        return new PetRankingData.PetRankingPage(entries, safePage, totalPages, total);
    }

}
