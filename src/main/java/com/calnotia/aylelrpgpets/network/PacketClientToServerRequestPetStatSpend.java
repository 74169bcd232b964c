package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetStatsCompat;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.stats.PetStatsCalculator;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: spend stat points on a pet card's permanent stats.
 *
 * The server re-reads the card and re-validates the slot, the stat name and
 * the available points before spending anything.
 *
 * Wire shape: (slot index, PetStatType name, points delta).
 *   - slot      : equipped pet slot index.
 *   - stat name : PetStatType enum constant name.
 *   - points    : the number of points to add; must be positive.
 *
 * After a successful spend the stats are re-applied to the live pet
 * (LevelingPetStatsCompat.applyStatsToPet) when Leveling is loaded.
 */
public class PacketClientToServerRequestPetStatSpend {

    /** Upper bound on points spent by a single packet. */
    private static final int MAX_POINTS_PER_PACKET = 10_000;

    private final int    petSlot;
    private final String statName;
    private final int    points;

    public PacketClientToServerRequestPetStatSpend(int petSlot, PetStatType stat, int points) {
        this.petSlot  = petSlot;
        this.statName = stat == null ? "" : stat.name();
        this.points   = points;
    }

    public PacketClientToServerRequestPetStatSpend(FriendlyByteBuf buf) {
        this.petSlot  = buf.readInt();
        // The stat travels as an enum constant name, and valueOf in handle needs an exact match,
        // case included.
        this.statName = buf.m_130277_();
        this.points   = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(petSlot);
        buf.m_130070_(statName);
        buf.writeInt(points);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Negative slots are refused here. The upper bound is checked against the capability
            // below.
            if (petSlot < 0) return;

            // Only 1 to 10,000 points are accepted, so a packet can never take spent points away
            // or carry a huge value.
            if (points <= 0 || points > MAX_POINTS_PER_PACKET) return;
            PetStatType stat;
            try {
                // valueOf throws on an unknown name, and the catch below drops the packet.
                stat = PetStatType.valueOf(statName);
            } catch (IllegalArgumentException e) {
                return; // Unknown stat name.
            }

            // The client sync after this block runs whether or not the spend was accepted, and
            // also when the capability is absent.
            player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
                if (petSlot >= data.getSlotCount()) return;

                ItemStack card = data.getEquippedPetCard(petSlot);
                if (card.m_41619_()) return;
                if (!(card.m_41720_() instanceof PetCardItem)) return;

                // Reject before mutating when the card lacks enough unspent points.
                int available = PetStatsCalculator.getAvailableStatPoints(card);
                // For example, with 5 points available a request for 6 is refused and nothing is
                // changed.
                if (available < points) return;

                PetCardItem.addSpentStat(card, stat, points);
                data.markDirty();

                // Re-apply stats to the live pet when Leveling is loaded.
                Mob pet = PetSummonManager.getLivePet(player.m_20148_(), petSlot);
                // The live pet is updated only if it is spawned and Leveling is loaded.
                if (pet != null && ModList.get().isLoaded("aylelrpgleveling")) {
                    LevelingPetStatsCompat.applyStatsToPet(pet, card);
                }
            });

            // Sync the card data to the client.
            PetDataSyncHelper.syncToClient(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
