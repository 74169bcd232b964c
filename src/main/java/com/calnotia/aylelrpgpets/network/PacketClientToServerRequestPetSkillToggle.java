package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.config.PetSkillConfigLoader;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.PetCardItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: request toggling a pet card's skill on/off.
 *
 * The server independently re-verifies eligibility (card is present and
 * alive, a skill is registered for its species, and Leveling is loaded)
 * before writing the flag, then refreshes the pet and owner auras.
 */
public class PacketClientToServerRequestPetSkillToggle {

    private final int     petSlot;
    private final boolean active;

    public PacketClientToServerRequestPetSkillToggle(int petSlot, boolean active) {
        this.petSlot = petSlot;
        this.active  = active;
    }

    /**
     * Reads in the same order encode writes: int, then boolean.
     */
    public PacketClientToServerRequestPetSkillToggle(FriendlyByteBuf buf) {
        this.petSlot = buf.readInt();
        this.active  = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(petSlot);
        buf.writeBoolean(active);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Only non-negative equipped-slot indices are valid here.
            if (petSlot < 0) return;

            // Skill toggles require the Leveling mod.
            if (!ModList.get().isLoaded("aylelrpgleveling")) return;

            // This is a one-element array because the lambda cannot assign a local. It tells the
            // code after ifPresent whether the card was changed.
            final boolean[] written = {false};
            player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
                // The client only checked the sign, so the upper bound is checked here against the
                // capability's slot count.
                if (petSlot >= data.getSlotCount()) return;

                ItemStack card = data.getEquippedPetCard(petSlot);
                if (card.m_41619_()) return;
                Item item = card.m_41720_();
                if (!(item instanceof PetCardItem cardItem)) return;
                if (PetCardItem.isDead(card)) return; // dead pets can't toggle

                // Server gate: only cards backed by a registered skill are eligible.
                String species = cardItem.getCardId();
                if (!PetSkillConfigLoader.hasSkill(species)) return;

                // Idempotent: clicking the toggle to the state it's already in
                // is a no-op, then no save/sync churn.
                if (PetCardItem.isSkillActive(card) == active) return;

                // Write a modified copy back through the capability and mark it dirty.
                ItemStack updated = card.m_41777_();
                // A copy is modified and stored with setEquippedPetCard. The stack read from the
                // capability is never changed directly.
                PetCardItem.setSkillActive(updated, active);
                data.setEquippedPetCard(petSlot, updated);
                // Without markDirty the new flag may not be saved.
                data.markDirty();
                written[0] = true;
            });

            // Nothing is refreshed or synced when the packet was refused or changed nothing. After
            // a write, the slot's pet aura is refreshed before the owner aura, and the client sync
            // comes last.
            if (!written[0]) return;

            // Re-apply the live pet's aura for this slot right away.
            PetSummonManager.refreshPetAuraForSlot(player, petSlot);
            // Owner-side buffs may start or clear with the skill; recompute now.
            PetSummonManager.refreshOwnerAura(player);

            // Sync the updated card to the client.
            PetDataSyncHelper.syncToClient(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
