package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetCardSourcesCompat;
import com.calnotia.aylelrpgpets.menu.PetCareListBuilder;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side answer to a player's pet care request.
 *
 * <p>Every call sends a freshly-built pet care list snapshot together with a message key
 * and a success flag, so the open screen can re-render from the server's state. When the
 * Leveling addon is loaded, the card sources snapshot is sent as well.
 * {@link #clearMessage} sends the snapshot with an empty message.
 */
public final class PetMasterMessenger {

    private PetMasterMessenger() {}

    /** Sends the snapshot with a success message. */
    public static void sendSuccess(ServerPlayer player, String messageKey) {
        send(player, messageKey, true);
    }

    /**
     * Sends the snapshot with the reason a request was refused. A null message key is
     * sent as an empty one.
     */
    public static void sendRefusal(ServerPlayer player, String messageKey) {
        send(player, messageKey, false);
    }

    /** Sends the snapshot without a message. */
    public static void clearMessage(ServerPlayer player) {
        send(player, "", false);
    }

    /**
     * A null player is a no-op. The list is rebuilt on every call, so the client always re-renders
     * from current server state. Refusals and cleared messages both carry success false.
     */
    private static void send(ServerPlayer player, String messageKey, boolean success) {
        if (player == null) {
            return;
        }
        PetNetworkChannel.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new PacketServerToClientSyncPetCareList(
                        PetCareListBuilder.build(player),
                        messageKey == null ? "" : messageKey,
                        success));
        // Card sources go as a separate packet, after the care list, and only when the Leveling
        // addon is loaded.
        if (PetCareListBuilder.isLevelingLoaded()) {
            LevelingPetCardSourcesCompat.sendSnapshot(player);
        }
    }
}
