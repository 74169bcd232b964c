/*
 * Tracks the pet mobs each server player has summoned, one per equipment slot, and keeps each
 * pet's health, mana and endurance mirrored as ratios onto the card stacks held in the player's
 * pet-data capability. LIVE_PETS maps owner UUID to a slot-to-mob map, and LIVE_PET_IDS holds
 * those mobs' UUIDs; summoning adds to both and each despawn or forget path removes from both. A
 * summon builds the mob from the card, restores its stored ratios, registers it and then adds it
 * to the level, while a despawn writes health back to the card before discarding the mob.
 * ensurePetsNearOwner drives the periodic work: health capture, resource ticks with skill drain,
 * and re-summoning pets that strayed. After changes, aura bonuses on pets and owner are recomputed
 * and packets send live entity ids and resource pools to the owner's client.
 */
package com.calnotia.aylelrpgpets.entity;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgpets.api.card.IPetCard;
import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetStatsCompat;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;
import com.calnotia.aylelrpgpets.config.PetEquipmentConfigLoader;
import com.calnotia.aylelrpgpets.config.PetSkillConfigLoader;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.network.PacketServerToClientSyncLivePets;
import com.calnotia.aylelrpgpets.network.PacketServerToClientSyncPetResources;
import com.calnotia.aylelrpgpets.network.PetDataSyncHelper;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;
import com.calnotia.aylelrpgpets.stats.PetAuraHealthBonusApplier;
import com.calnotia.aylelrpgpets.stats.PetHealthProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

public final class PetSummonManager {

    /**
     * Owner UUID to slot-to-mob map. Inner maps are concurrent as well, created lazily in
     * summonPet, and an owner's whole entry is dropped by despawnAllPets and forgetPlayer.
     */
    private static final Map<UUID, Map<Integer, Mob>> LIVE_PETS = new ConcurrentHashMap<>();
    /**
     * UUIDs of every registered pet mob, kept in step with LIVE_PETS so isLivePet can answer from
     * a pet alone without knowing its owner.
     */
    private static final Set<UUID> LIVE_PET_IDS = ConcurrentHashMap.newKeySet();

    /**
     * Replaces any pet registered in the slot with a new one built from the card; the card already
     * equipped in that slot wins over the passed stack when one is found, so ratios and AI mode
     * come from the capability. Returns false without leaving a registration when the card is
     * dead, has no IPetCard or summon type, the mob is not an IPetEntity, or the level refuses it;
     * true only once the level accepts the mob.
     */
    public static boolean summonPet(ServerPlayer owner, int slot, ItemStack cardStack) {
        if (owner == null || cardStack.m_41619_()) {
            return false;
        }
        if (!(owner.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        // Despawning first writes the old pet's health onto the stored card, so the card read just
        // below already carries that ratio.
        despawnPet(owner, slot);

        ItemStack storedCard = readEquippedCard(owner, slot);
        if (!storedCard.m_41619_()) {
            cardStack = storedCard;
        }

        if (PetCardItem.isDead(cardStack)) {
            return false;
        }

        IPetCard card = PetCardItem.getPetCard(cardStack);
        if (card == null) {
            return false;
        }

        EntityType<? extends Mob> summonType = card.getSummonEntityType();
        if (summonType == null) {
            return false;
        }

        Mob pet = summonType.m_20615_(level);
        if (pet == null) {
            return false;
        }

        if (!(pet instanceof IPetEntity petEntity)) {
            return false;
        }

        // Owner, card id and AI mode are set before stats, name and health so later steps act on a
        // fully identified pet.
        petEntity.setPetOwnerUUID(owner.m_20148_());
        petEntity.setPetCardId(card.getCardId());
        petEntity.setPetAiMode(PetCardItem.getAiMode(cardStack));
        applyDisplayName(pet, cardStack, owner);
        if (net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling")) {
            LevelingPetStatsCompat.applyStatsToPet(pet, cardStack);
        }

        // Auras and leveling stats are applied before health is set, so the max health that
        // toAbsolute scales against reflects whatever these appliers change; a stored ratio of 0.5
        // on a mob whose max health is then 40 gives 20.
        refreshPetAura(pet, cardStack);

        float storedRatio = PetCardItem.getHealthRatio(cardStack);
        pet.m_21153_(PetHealthProvider.toAbsolute(storedRatio, pet.m_21233_()));
        // Recording the ratio just applied lets the next captureHealthToCard see no change and
        // skip a card write.
        petEntity.getPetOwnerData().markHealthRatioWritten(storedRatio);

        applyStoredResources(pet, petEntity, cardStack);

        placeNextTo(pet, owner);

        // The pet is registered before the level add; if the add reports false, forgetPet removes
        // both entries again and the client is synced without it.
        LIVE_PETS.computeIfAbsent(owner.m_20148_(), k -> new ConcurrentHashMap<>()).put(slot, pet);
        LIVE_PET_IDS.add(pet.m_20148_());

        if (!level.m_7967_(pet)) {
            forgetPet(owner.m_20148_(), slot, pet);
            syncLivePetsToClient(owner);
            return false;
        }
        syncLivePetsToClient(owner);
        // The owner's aura is recomputed only on success, since it sums over registered pets.
        refreshOwnerAura(owner);
        return true;
    }

    /**
     * Does nothing when no pet is registered in the slot. Otherwise saves health to the card with
     * a player-data sync, unregisters and discards the mob, then recomputes the owner aura after
     * removal so the total no longer counts this pet.
     */
    public static void despawnPet(ServerPlayer owner, int slot) {
        if (owner == null) {
            return;
        }
        Map<Integer, Mob> pets = LIVE_PETS.get(owner.m_20148_());
        if (pets == null) {
            return;
        }
        Mob pet = pets.remove(slot);
        if (pet == null) {
            return;
        }
        captureHealthToCard(owner, slot, pet, true);
        LIVE_PET_IDS.remove(pet.m_20148_());
        pet.m_146870_();
        refreshOwnerAura(owner);
        syncLivePetsToClient(owner);
    }

    /**
     * Same as the two-argument form with client syncing on.
     */
    public static void despawnAllPets(ServerPlayer owner) {
        despawnAllPets(owner, true);
    }

    /**
     * Removes the owner's whole map in one step, then captures each pet's health without per-pet
     * client syncs. The owner's aura health bonus is removed outright rather than recomputed; only
     * when syncToClient is true is the leveling skill bonus cleared with null and one player-data
     * sync plus one live-pet sync sent.
     */
    public static void despawnAllPets(ServerPlayer owner, boolean syncToClient) {
        if (owner == null) {
            return;
        }
        Map<Integer, Mob> pets = LIVE_PETS.remove(owner.m_20148_());
        if (pets == null || pets.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, Mob> entry : pets.entrySet()) {
            Mob pet = entry.getValue();
            captureHealthToCard(owner, entry.getKey(), pet, false);
            LIVE_PET_IDS.remove(pet.m_20148_());
            pet.m_146870_();
        }
        PetAuraHealthBonusApplier.remove(owner);
        if (syncToClient) {
            if (net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling")) {
                LevelingPetStatsCompat.applySkillBonus(owner, null);
            }
            PetDataSyncHelper.syncToClient(owner);
            syncLivePetsToClient(owner);
        }
    }

    /**
     * Stores current health divided by max health as a ratio on the slot's equipped card. Skips
     * when m_6084_ is false, max health is not positive, or PetOwnerData reports the ratio
     * unchanged since the last write; the last case keeps repeated ticks from rewriting the card.
     */
    private static void captureHealthToCard(ServerPlayer owner, int slot, Mob pet,
                                            boolean syncPlayerDataToClient) {
        if (owner == null || pet == null) {
            return;
        }
        if (!(pet instanceof IPetEntity petEntity)) {
            return;
        }
        if (!pet.m_6084_()) {
            return;
        }
        double maxHealth = pet.m_21233_();
        if (maxHealth <= 0.0) {
            return;
        }
        float ratio = PetHealthProvider.toRatio(pet.m_21223_(), maxHealth);
        PetOwnerData ownerData = petEntity.getPetOwnerData();
        if (ownerData != null && !ownerData.needsHealthRatioWrite(ratio)) {
            return;
        }
        // A one-element array lets the capability lambda report whether it wrote; an absent
        // capability, out-of-range slot, empty or dead card leaves it false and nothing further
        // happens.
        boolean[] written = {false};
        owner.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
            int slotCount = data.getSlotCount();
            if (slot < 0 || slot >= slotCount) {
                return;
            }
            ItemStack card = data.getEquippedPetCard(slot);
            if (card.m_41619_()) {
                return;
            }
            if (PetCardItem.isDead(card)) {
                return;
            }
            ItemStack updated = card.m_41777_();
            PetCardItem.setHealthRatio(updated, ratio);
            data.setEquippedPetCard(slot, updated);
            data.markDirty();
            written[0] = true;
        });
        if (!written[0]) {
            return;
        }
        // The ratio is marked as written only after a real card write, so a skipped attempt is
        // retried on the next call.
        if (ownerData != null) {
            ownerData.markHealthRatioWritten(ratio);
        }
        if (syncPlayerDataToClient) {
            PetDataSyncHelper.syncToClient(owner);
        }
    }

    /**
     * Turns the card's stored ratios into absolute pools using the pet's current maxima, e.g. mana
     * ratio 0.25 with max mana 80 sets current mana to 20. Runs only with the leveling mod loaded,
     * and marks both ratios written so the first capture skips them.
     */
    private static void applyStoredResources(Mob pet, IPetEntity petEntity, ItemStack cardStack) {
        if (!net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling")) {
            return;
        }
        PetOwnerData ownerData = petEntity.getPetOwnerData();
        if (ownerData == null) {
            return;
        }
        float manaRatio = PetCardItem.getManaRatio(cardStack);
        float enduranceRatio = PetCardItem.getEnduranceRatio(cardStack);
        float manaMax = CalnotiaRPGAPI.getPetMaxMana(pet);
        float enduranceMax = CalnotiaRPGAPI.getPetMaxEndurance(pet);
        ownerData.setCurrentMana(manaRatio * manaMax);
        ownerData.setCurrentEndurance(enduranceRatio * enduranceMax);
        ownerData.markManaRatioWritten(manaRatio);
        ownerData.markEnduranceRatioWritten(enduranceRatio);
    }

    /**
     * Per-pet resource step called from ensurePetsNearOwner; it acts only when the owner's
     * f_19797_ is a multiple of 20, which is the cadence at which the per-second skill drain is
     * charged.
     */
    private static void tickResources(ServerPlayer owner, int slot, Mob pet) {
        if (!net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling")) {
            return;
        }
        if (!(pet instanceof IPetEntity petEntity)) {
            return;
        }
        if (!pet.m_6084_()) {
            return;
        }
        if (owner.f_19797_ % 20 != 0) {
            return;
        }
        PetOwnerData ownerData = petEntity.getPetOwnerData();
        if (ownerData == null) {
            return;
        }

        // Drain comes before regeneration, so regeneration works on the drained value and a skill
        // that cannot pay is turned off before any refill.
        applySkillDrain(owner, slot, pet, ownerData);

        float mana = CalnotiaRPGAPI.regeneratePetMana(pet, ownerData.getCurrentMana());
        float endurance = CalnotiaRPGAPI.regeneratePetEndurance(pet, ownerData.getCurrentEndurance());
        ownerData.setCurrentMana(mana);
        ownerData.setCurrentEndurance(endurance);

        float manaMax = CalnotiaRPGAPI.getPetMaxMana(pet);
        float enduranceMax = CalnotiaRPGAPI.getPetMaxEndurance(pet);
        // Non-positive maxima stop here, before the divisions below; the regenerated pools set
        // above are kept regardless.
        if (manaMax <= 0 || enduranceMax <= 0) {
            return;
        }
        // Ratios are capped at 1, so a pool of 90 against a max of 80 is stored as 1.0; they are
        // not floored at 0.
        float manaRatio = Math.min(mana / manaMax, 1.0F);
        float enduranceRatio = Math.min(endurance / enduranceMax, 1.0F);

        captureResourcesToCard(owner, slot, ownerData, manaRatio, enduranceRatio);

        // A resource packet goes out only when needsResourceSync judges the values changed, and
        // the sent values are recorded as the baseline for the next comparison.
        if (ownerData.needsResourceSync(mana, endurance)) {
            syncPetResourcesToClient(owner);
            ownerData.markResourceSyncSent(mana, endurance);
        }
    }

    /**
     * Charges the active skill's drain from mana or endurance, as the skill config chooses, with
     * the skill level derived from the card level through getSkillLevelForTier. Returns early for
     * empty cards, inactive or unconfigured skills, drain of zero or less, and a negative current
     * pool.
     */
    private static void applySkillDrain(ServerPlayer owner, int slot, Mob pet, PetOwnerData ownerData) {
        ItemStack card = readEquippedCard(owner, slot);
        if (card.m_41619_()) {
            return;
        }
        if (!PetCardItem.isSkillActive(card)) {
            return;
        }
        if (!(card.m_41720_() instanceof PetCardItem cardItem)) {
            return;
        }
        String cardId = cardItem.getCardId();
        if (!PetSkillConfigLoader.hasSkill(cardId)) {
            return;
        }
        int skillLevel = PetSkillConfigLoader.getSkillLevelForTier(PetCardItem.getCardLevel(card));
        float drain = PetSkillConfigLoader.getDrainPerSecond(cardId, skillLevel);
        if (drain <= 0) {
            return;
        }

        boolean usesMana = PetSkillConfigLoader.usesMana(cardId);
        float current = usesMana ? ownerData.getCurrentMana() : ownerData.getCurrentEndurance();
        if (current < 0f) {
            return;
        }

        float result = usesMana
            ? CalnotiaRPGAPI.consumePetMana(pet, current, drain)
            : CalnotiaRPGAPI.consumePetEndurance(pet, current, drain);

        // The consume calls signal an unpaid cost with exactly -1, which switches the skill off
        // instead of storing the result; any other value becomes the new pool.
        if (result == -1f) {
            deactivateSkill(owner, slot, pet);
            return;
        }
        if (usesMana) {
            ownerData.setCurrentMana(result);
        } else {
            ownerData.setCurrentEndurance(result);
        }
    }

    /**
     * Writes both ratios together whenever either one changed, so a change in mana alone also
     * rewrites endurance. Both are marked written only after the card was updated; no client sync
     * happens here.
     */
    private static void captureResourcesToCard(ServerPlayer owner, int slot, PetOwnerData ownerData,
                                               float manaRatio, float enduranceRatio) {
        boolean manaChanged = ownerData.needsManaRatioWrite(manaRatio);
        boolean enduranceChanged = ownerData.needsEnduranceRatioWrite(enduranceRatio);
        if (!manaChanged && !enduranceChanged) {
            return;
        }
        boolean[] written = {false};
        owner.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
            if (slot < 0 || slot >= data.getSlotCount()) {
                return;
            }
            ItemStack card = data.getEquippedPetCard(slot);
            if (card.m_41619_()) {
                return;
            }
            if (PetCardItem.isDead(card)) {
                return;
            }
            ItemStack updated = card.m_41777_();
            PetCardItem.setManaRatio(updated, manaRatio);
            PetCardItem.setEnduranceRatio(updated, enduranceRatio);
            data.setEquippedPetCard(slot, updated);
            data.markDirty();
            written[0] = true;
        });
        if (!written[0]) {
            return;
        }
        ownerData.markManaRatioWritten(manaRatio);
        ownerData.markEnduranceRatioWritten(enduranceRatio);
    }

    /**
     * Sets all three ratios to 1.0 on the passed stack itself, not on the capability copy. If a
     * pet is registered in the slot and passes the m_6084_ and m_213877_ checks, health is set to
     * max, and with the leveling mod the mana and endurance pools are filled too; each value is
     * marked written so the following captures skip it.
     */
    public static void restoreAllResourcesOnLevelUp(ServerPlayer owner, int slot, ItemStack card) {
        if (owner == null || card == null || card.m_41619_()) {
            return;
        }
        if (PetCardItem.isDead(card)) {
            return;
        }
        PetCardItem.setHealthRatio(card, 1.0F);
        PetCardItem.setManaRatio(card, 1.0F);
        PetCardItem.setEnduranceRatio(card, 1.0F);

        Mob pet = getLivePet(owner.m_20148_(), slot);
        if (pet == null || !pet.m_6084_() || pet.m_213877_()) {
            return;
        }
        if (!(pet instanceof IPetEntity petEntity)) {
            return;
        }
        PetOwnerData ownerData = petEntity.getPetOwnerData();
        if (ownerData == null) {
            return;
        }
        pet.m_21153_(pet.m_21233_());
        ownerData.markHealthRatioWritten(1.0F);
        if (!net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling")) {
            return;
        }
        float manaMax = CalnotiaRPGAPI.getPetMaxMana(pet);
        float enduranceMax = CalnotiaRPGAPI.getPetMaxEndurance(pet);
        ownerData.setCurrentMana(manaMax);
        ownerData.setCurrentEndurance(enduranceMax);
        ownerData.markManaRatioWritten(1.0F);
        ownerData.markEnduranceRatioWritten(1.0F);
        syncPetResourcesToClient(owner);
        ownerData.markResourceSyncSent(manaMax, enduranceMax);
    }

    /**
     * Builds four arrays sized to the configured maximum of equipped pets and indexed by slot;
     * slots with no qualifying pet, or keys outside that range, stay at 0. A packet is sent even
     * when the owner has no pets, carrying all zeros.
     */
    public static void syncPetResourcesToClient(ServerPlayer owner) {
        if (owner == null) {
            return;
        }
        if (!net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling")) {
            return;
        }
        int slotCount = PetEquipmentConfigLoader.getMaxEquippedPets();
        float[] mana = new float[slotCount];
        float[] manaMax = new float[slotCount];
        float[] endurance = new float[slotCount];
        float[] enduranceMax = new float[slotCount];
        Map<Integer, Mob> pets = LIVE_PETS.get(owner.m_20148_());
        if (pets != null) {
            for (Map.Entry<Integer, Mob> entry : pets.entrySet()) {
                int slot = entry.getKey();
                if (slot < 0 || slot >= slotCount) {
                    continue;
                }
                Mob pet = entry.getValue();
                if (pet == null || !pet.m_6084_() || pet.m_213877_()) {
                    continue;
                }
                if (!(pet instanceof IPetEntity petEntity)) {
                    continue;
                }
                PetOwnerData ownerData = petEntity.getPetOwnerData();
                if (ownerData == null) {
                    continue;
                }
                mana[slot] = ownerData.getCurrentMana();
                endurance[slot] = ownerData.getCurrentEndurance();
                manaMax[slot] = CalnotiaRPGAPI.getPetMaxMana(pet);
                enduranceMax[slot] = CalnotiaRPGAPI.getPetMaxEndurance(pet);
            }
        }
        PetNetworkChannel.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> owner),
            new PacketServerToClientSyncPetResources(mana, manaMax, endurance, enduranceMax)
        );
    }

    /**
     * Walks slots up to the smaller of the configured maximum and the capability's slot count;
     * each card that passes the m_41619_ check goes through summonPet, which despawns any existing
     * pet in that slot first.
     */
    public static void summonAllEquippedPets(ServerPlayer owner) {
        if (owner == null) {
            return;
        }
        int maxSlots = PetEquipmentConfigLoader.getMaxEquippedPets();
        owner.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
            int slotCount = Math.min(maxSlots, data.getSlotCount());
            for (int slot = 0; slot < slotCount; slot++) {
                ItemStack card = data.getEquippedPetCard(slot);
                if (!card.m_41619_()) {
                    summonPet(owner, slot, card);
                }
            }
        });
    }

    /**
     * For each registered pet, captures health and ticks resources, then checks whether it needs
     * re-summoning: m_213877_ is true, m_6084_ is false, it is in a different level object than
     * the owner, or its squared distance exceeds the configured value, e.g. a limit of 256 means
     * farther than 16 blocks.
     */
    public static void ensurePetsNearOwner(ServerPlayer owner) {
        if (owner == null) {
            return;
        }
        Map<Integer, Mob> pets = LIVE_PETS.get(owner.m_20148_());
        if (pets == null || pets.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, Mob> entry : pets.entrySet()) {
            Mob pet = entry.getValue();
            captureHealthToCard(owner, entry.getKey(), pet, false);
            tickResources(owner, entry.getKey(), pet);
            boolean needsResummon =
                pet.m_213877_() ||
                !pet.m_6084_() ||
                pet.m_9236_() != owner.m_9236_() ||
                pet.m_20280_(owner) > PetBehaviorConfigLoader.getResummonDistanceSq();
            if (!needsResummon) {
                continue;
            }
            int slot = entry.getKey();
            ItemStack card = readEquippedCard(owner, slot);
            // With no usable card the slot is dropped and the mob discarded without a re-summon;
            // removing from the map while iterating it works because ConcurrentHashMap iterators
            // are weakly consistent.
            if (card.m_41619_() || PetCardItem.isDead(card)) {
                pets.remove(slot);
                LIVE_PET_IDS.remove(pet.m_20148_());
                pet.m_146870_();
                refreshOwnerAura(owner);
                continue;
            }
            // At most one re-summon per call: summonPet changes this same map, so the loop ends
            // here and remaining pets are checked on the next call.
            summonPet(owner, slot, card);
            return;
        }
    }

    /**
     * Sends each slot's m_19879_ value for pets passing the m_6084_ and m_213877_ checks, with 0
     * for all other slots, then follows with the resource packet.
     */
    public static void syncLivePetsToClient(ServerPlayer owner) {
        if (owner == null) {
            return;
        }
        int slotCount = PetEquipmentConfigLoader.getMaxEquippedPets();
        int[] ids = new int[slotCount];
        Map<Integer, Mob> pets = LIVE_PETS.get(owner.m_20148_());
        if (pets != null) {
            for (Map.Entry<Integer, Mob> entry : pets.entrySet()) {
                int slot = entry.getKey();
                if (slot < 0 || slot >= slotCount) {
                    continue;
                }
                Mob pet = entry.getValue();
                if (pet != null && pet.m_6084_() && !pet.m_213877_()) {
                    ids[slot] = pet.m_19879_();
                }
            }
        }
        PetNetworkChannel.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> owner),
            new PacketServerToClientSyncLivePets(ids)
        );
        syncPetResourcesToClient(owner);
    }

    /**
     * Membership test on LIVE_PET_IDS; null gives false.
     */
    public static boolean isLivePet(UUID petUUID) {
        return petUUID != null && LIVE_PET_IDS.contains(petUUID);
    }

    /**
     * Checks registration only, not the mob's state. ownerUUID must not be null, as
     * ConcurrentHashMap rejects null keys.
     */
    public static boolean hasLivePet(UUID ownerUUID, int slot) {
        Map<Integer, Mob> pets = LIVE_PETS.get(ownerUUID);
        return pets != null && pets.containsKey(slot);
    }

    /**
     * Returns the registered mob even when it fails m_6084_; callers apply their own state checks.
     * ownerUUID must not be null for the same ConcurrentHashMap reason.
     */
    public static Mob getLivePet(UUID ownerUUID, int slot) {
        Map<Integer, Mob> pets = LIVE_PETS.get(ownerUUID);
        return pets == null ? null : pets.get(slot);
    }

    /** Live pets of the owner, in slot order; empty when none. */
    public static List<Mob> getLivePets(UUID ownerUUID) {
        // Copying into a TreeMap sorts entries by slot key; a null owner is handled here, unlike
        // in getLivePet.
        Map<Integer, Mob> pets = ownerUUID == null ? null : LIVE_PETS.get(ownerUUID);
        if (pets == null) {
            return List.of();
        }
        return new TreeMap<>(pets).values().stream()
                .filter(pet -> pet.m_6084_() && !pet.m_213877_()).toList();
    }

    /** Adds the fraction of the pet's maximum mana and endurance to its current pools, capped. */
    public static void restorePetResourcesFraction(LivingEntity entity, double fraction) {
        // Only registered pets are affected and non-positive fractions are ignored. Example:
        // fraction 0.25, max mana 80, current 70 gives min(80, 90) = 80. No card write or sync
        // happens here; the next resource tick captures the new pools.
        if (!(entity instanceof Mob pet) || !(pet instanceof IPetEntity petEntity) || !isLivePet(pet.m_20148_())) {
            return;
        }
        PetOwnerData ownerData = petEntity.getPetOwnerData();
        if (ownerData == null || fraction <= 0) {
            return;
        }
        float manaMax = CalnotiaRPGAPI.getPetMaxMana(pet);
        float enduranceMax = CalnotiaRPGAPI.getPetMaxEndurance(pet);
        ownerData.setCurrentMana((float) Math.min(manaMax, ownerData.getCurrentMana() + fraction * manaMax));
        ownerData.setCurrentEndurance((float) Math.min(enduranceMax,
                ownerData.getCurrentEndurance() + fraction * enduranceMax));
    }

    /**
     * Matches by object identity rather than equals, returning -1 when the owner or pet is null,
     * or the pet is not in the owner's map.
     */
    public static int getSlotOfLivePet(UUID ownerUUID, Mob pet) {
        if (ownerUUID == null || pet == null) {
            return -1;
        }
        Map<Integer, Mob> pets = LIVE_PETS.get(ownerUUID);
        if (pets == null) {
            return -1;
        }
        for (Map.Entry<Integer, Mob> entry : pets.entrySet()) {
            if (entry.getValue() == pet) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * Falls back to ItemStack.f_41583_ when the capability is absent; slot bounds are not checked
     * here and are left to getEquippedPetCard.
     */
    private static ItemStack readEquippedCard(ServerPlayer owner, int slot) {
        return owner.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA)
            .resolve()
            .map(data -> data.getEquippedPetCard(slot))
            .orElse(ItemStack.f_41583_);
    }

    /**
     * Gives 0 unless the leveling mod is loaded and the card is a PetCardItem with an active,
     * configured skill; otherwise the HP percent for the skill level derived from the card level.
     */
    private static float getAuraPercent(ItemStack card) {
        if (!net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling")) {
            return 0.0F;
        }
        if (card == null || card.m_41619_()) {
            return 0.0F;
        }
        if (!(card.m_41720_() instanceof PetCardItem cardItem)) {
            return 0.0F;
        }
        if (!PetCardItem.isSkillActive(card)) {
            return 0.0F;
        }
        String cardId = cardItem.getCardId();
        if (!PetSkillConfigLoader.hasSkill(cardId)) {
            return 0.0F;
        }
        int skillLevel = PetSkillConfigLoader.getSkillLevelForTier(PetCardItem.getCardLevel(card));
        return PetSkillConfigLoader.getHpPercent(cardId, skillLevel);
    }

    /**
     * Applies this card's aura percent and derived skill bonuses to the pet itself; the owner's
     * side is handled by refreshOwnerAura.
     */
    private static void refreshPetAura(Mob pet, ItemStack card) {
        if (pet == null) {
            return;
        }
        PetAuraHealthBonusApplier.apply(pet, getAuraPercent(card));
        if (net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling")) {
            LevelingPetStatsCompat.applySkillBonus(pet, getSkillDerivedPercent(card));
        }
    }

    /**
     * Same gating as getAuraPercent, yielding an empty map instead of 0 when any condition fails.
     */
    private static Map<String, Double> getSkillDerivedPercent(ItemStack card) {
        if (!net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling")) {
            return Map.of();
        }
        if (card == null || card.m_41619_()) {
            return Map.of();
        }
        if (!(card.m_41720_() instanceof PetCardItem cardItem)) {
            return Map.of();
        }
        if (!PetCardItem.isSkillActive(card)) {
            return Map.of();
        }
        String cardId = cardItem.getCardId();
        if (!PetSkillConfigLoader.hasSkill(cardId)) {
            return Map.of();
        }
        int skillLevel = PetSkillConfigLoader.getSkillLevelForTier(PetCardItem.getCardLevel(card));
        return PetSkillConfigLoader.getDerivedPercent(cardId, skillLevel);
    }

    /**
     * Re-reads the card from the capability, so a changed skill flag or level is picked up;
     * negative slots and pets failing the state checks are ignored.
     */
    public static void refreshPetAuraForSlot(ServerPlayer owner, int slot) {
        if (owner == null || slot < 0) {
            return;
        }
        Mob pet = getLivePet(owner.m_20148_(), slot);
        if (pet == null || !pet.m_6084_() || pet.m_213877_()) {
            return;
        }
        refreshPetAura(pet, readEquippedCard(owner, slot));
    }

    /**
     * Sums aura percents over live pets and merges their derived bonus maps by adding values per
     * key; two pets giving 0.1 each under the same key yield 0.2. derivedTotal stays null when no
     * pet contributes, and that null is passed on just as despawnAllPets passes null to clear.
     */
    public static void refreshOwnerAura(ServerPlayer owner) {
        if (owner == null) {
            return;
        }
        float total = 0.0F;
        Map<String, Double> derivedTotal = null;
        Map<Integer, Mob> pets = LIVE_PETS.get(owner.m_20148_());
        if (pets != null) {
            for (Map.Entry<Integer, Mob> entry : pets.entrySet()) {
                Mob pet = entry.getValue();
                if (pet == null || !pet.m_6084_() || pet.m_213877_()) {
                    continue;
                }
                ItemStack card = readEquippedCard(owner, entry.getKey());
                total += getAuraPercent(card);
                Map<String, Double> derived = getSkillDerivedPercent(card);
                if (!derived.isEmpty()) {
                    if (derivedTotal == null) {
                        derivedTotal = new HashMap<>();
                    }
                    for (Map.Entry<String, Double> bonus : derived.entrySet()) {
                        derivedTotal.merge(bonus.getKey(), bonus.getValue(), Double::sum);
                    }
                }
            }
        }
        PetAuraHealthBonusApplier.apply(owner, total);
        if (net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling")) {
            LevelingPetStatsCompat.applySkillBonus(owner, derivedTotal);
        }
    }

    /**
     * Clears the skill flag on the slot's card; if the slot is invalid or the skill already
     * inactive, nothing else happens. The pet's aura and skill bonus are then removed and the
     * owner aura recomputed, which now excludes this pet because getAuraPercent checks
     * isSkillActive.
     */
    private static void deactivateSkill(ServerPlayer owner, int slot, Mob pet) {
        if (owner == null) {
            return;
        }
        boolean[] written = {false};
        owner.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
            if (slot < 0 || slot >= data.getSlotCount()) {
                return;
            }
            ItemStack card = data.getEquippedPetCard(slot);
            if (card.m_41619_() || !PetCardItem.isSkillActive(card)) {
                return;
            }
            ItemStack updated = card.m_41777_();
            PetCardItem.setSkillActive(updated, false);
            data.setEquippedPetCard(slot, updated);
            data.markDirty();
            written[0] = true;
        });
        if (!written[0]) {
            return;
        }
        if (pet != null) {
            PetAuraHealthBonusApplier.remove(pet);
            if (net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling")) {
                LevelingPetStatsCompat.applySkillBonus(pet, null);
            }
        }
        refreshOwnerAura(owner);
        PetDataSyncHelper.syncToClient(owner);
    }

    /**
     * Clears active skills on every capability slot, not limited by the configured maximum,
     * marking the data dirty once. Each registered pet's aura is then refreshed from its updated
     * card, giving zero aura and no derived bonus.
     */
    public static void deactivateAllSkillsOnOwnerDeath(ServerPlayer owner) {
        if (owner == null) {
            return;
        }
        boolean[] written = {false};
        owner.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
            int slotCount = data.getSlotCount();
            for (int slot = 0; slot < slotCount; slot++) {
                ItemStack card = data.getEquippedPetCard(slot);
                if (!card.m_41619_() && PetCardItem.isSkillActive(card)) {
                    ItemStack updated = card.m_41777_();
                    PetCardItem.setSkillActive(updated, false);
                    data.setEquippedPetCard(slot, updated);
                    written[0] = true;
                }
            }
            if (written[0]) {
                data.markDirty();
            }
        });
        if (!written[0]) {
            return;
        }
        Map<Integer, Mob> pets = LIVE_PETS.get(owner.m_20148_());
        if (pets != null) {
            for (int slot : pets.keySet()) {
                refreshPetAuraForSlot(owner, slot);
            }
        }
        refreshOwnerAura(owner);
        PetDataSyncHelper.syncToClient(owner);
    }

    /**
     * Drops the owner's registrations without discarding mobs or saving their health. ownerUUID
     * must not be null, as ConcurrentHashMap rejects null keys.
     */
    public static void forgetPlayer(UUID ownerUUID) {
        Map<Integer, Mob> pets = LIVE_PETS.remove(ownerUUID);
        if (pets == null) {
            return;
        }
        for (Mob pet : pets.values()) {
            LIVE_PET_IDS.remove(pet.m_20148_());
        }
    }

    /**
     * Empties both registries; the mobs themselves are left untouched.
     */
    public static void clearAll() {
        LIVE_PETS.clear();
        LIVE_PET_IDS.clear();
    }

    /**
     * Sets the built name on the pet and calls m_20340_ with true; does nothing when the pet,
     * owner or card is missing.
     */
    public static void applyDisplayName(Mob pet, ItemStack card, ServerPlayer owner) {
        if (pet == null || owner == null || card == null || card.m_41619_()) {
            return;
        }
        pet.m_6593_(buildDisplayName(card, owner));
        pet.m_20340_(true);
    }

    /**
     * Rebuilds the name from the card currently equipped in the slot, e.g. after a rename; skips
     * when no pet passes m_6084_ or the card check fails.
     */
    public static void refreshDisplayName(ServerPlayer owner, int slot) {
        if (owner == null) {
            return;
        }
        Mob pet = getLivePet(owner.m_20148_(), slot);
        if (pet == null || !pet.m_6084_()) {
            return;
        }
        ItemStack card = readEquippedCard(owner, slot);
        if (card.m_41619_()) {
            return;
        }
        applyDisplayName(pet, card, owner);
    }

    /**
     * A custom name wins, then the card's translation key, then a generic key; the name is colored
     * by rarity or gray without a card. A gray " (" + name + ")" suffix from the owner's m_36316_
     * follows.
     */
    private static Component buildDisplayName(ItemStack card, ServerPlayer owner) {
        IPetCard petCard = PetCardItem.getPetCard(card);
        ChatFormatting color = petCard != null ? petCard.getRarity().getColor() : ChatFormatting.GRAY;
        Component base;
        if (PetCardItem.hasCustomName(card)) {
            base = Component.m_237113_(PetCardItem.getCustomName(card));
        } else if (petCard != null) {
            base = Component.m_237115_(petCard.getTranslationKey());
        } else {
            base = Component.m_237115_("item.aylelrpgpets.pet_card");
        }
        return Component.m_237119_()
            .m_7220_(base.m_6881_().m_130940_(color))
            .m_7220_(Component.m_237113_(" (" + owner.m_36316_().getName() + ")")
                .m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Rollback helper for a failed level add in summonPet; it removes the registration without
     * discarding the mob.
     */
    private static void forgetPet(UUID ownerUUID, int slot, Mob pet) {
        Map<Integer, Mob> pets = LIVE_PETS.get(ownerUUID);
        if (pets != null) {
            pets.remove(slot);
        }
        LIVE_PET_IDS.remove(pet.m_20148_());
    }

    /**
     * Picks a random angle and offsets the pet by its cosine and sine on the two horizontal axes,
     * so it lands one block from the owner at the owner's height; an angle of π/2 gives offsets 0
     * and 1. The owner's m_146908_ value is passed along with 0 as the last argument.
     */
    private static void placeNextTo(Mob pet, ServerPlayer owner) {
        double angle = owner.m_217043_().m_188500_() * Math.PI * 2.0;
        double offsetX = Math.cos(angle);
        double offsetZ = Math.sin(angle);
        pet.m_7678_(
            owner.m_20185_() + offsetX,
            owner.m_20186_(),
            owner.m_20189_() + offsetZ,
            owner.m_146908_(),
            0F
        );
    }

    /**
     * Not instantiable; all state and behavior are static.
     */
    private PetSummonManager() {
    }
}
