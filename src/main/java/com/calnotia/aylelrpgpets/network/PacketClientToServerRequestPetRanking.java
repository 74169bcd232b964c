/*
 * Answers a client request for one page of a pet ranking, only while the player has the Pet Master
 * menu open. The requested view key is resolved to a known view, falling back to "general". The
 * list of selectable views is built from the card registry. The page comes either from the
 * notoriety compat or from PetRankingData. The result goes back to the same player as a
 * PacketServerToClientSyncPetRanking.
 */
package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.api.card.IPetCard;
import com.calnotia.aylelrpgpets.card.PetCardRegistry;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetMasterNotorietyCompat;
import com.calnotia.aylelrpgpets.data.PetRankingData;
import com.calnotia.aylelrpgpets.menu.PetMasterMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class PacketClientToServerRequestPetRanking {

    /**
     * Number of entries per page, passed to both page sources.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Vue propre au Pet Master : classement des joueurs par réputation acquise avec les
     * Pet Masters, et non des cartes de pet. Disponible seulement quand aylelrpgleveling est
     * chargé.
     */
    public static final String VIEW_NOTORIETY = "pet_master_notoriety";

    /**
     * Null becomes "", which the resolution in handle maps to "general".
     */
    private final String viewKey;
    private final int page;

    /**
     * The page number is passed unchanged to the page source.
     */
    public PacketClientToServerRequestPetRanking(String viewKey, int page) {
        this.viewKey = viewKey == null ? "" : viewKey;
        this.page = page;
    }

    public PacketClientToServerRequestPetRanking(FriendlyByteBuf buf) {
        // The 64-character limit and the read order match encode.
        this.viewKey = buf.m_130136_(64);
        this.page = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(viewKey, 64);
        buf.writeInt(page);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            MinecraftServer server = player.m_20194_();
            if (server == null) return;

            // Strictement borné au menu du Pet Master : on vérifie la session.
            if (!(player.f_36096_ instanceof PetMasterMenu)) return;
            
            // Validation de sécurité
            boolean isLevelingLoaded = ModList.get().isLoaded("aylelrpgleveling");
            // Resolution order: "general" stays, a registered card id stays, the notoriety key
            // stays only with aylelrpgleveling loaded, and anything else (for example "unknown")
            // becomes "general".
            String safeView = "general".equals(viewKey) ? "general"
                    : PetCardRegistry.get(viewKey) != null ? viewKey
                    : isLevelingLoaded && VIEW_NOTORIETY.equals(viewKey) ? VIEW_NOTORIETY
                    : "general";

            // Préparation de la liste des catégories pour la GUI
            List<String> viewKeys = new ArrayList<>();
            // The list always starts with "general" followed by each registered card id; the
            // notoriety view is not added here.
            viewKeys.add("general");
            for (IPetCard card : PetCardRegistry.getAll()) {
                viewKeys.add(card.getCardId());
            }

            // Only the notoriety view goes to the leveling compat; every other resolved view is
            // read from PetRankingData.
            PetRankingData.PetRankingPage result = VIEW_NOTORIETY.equals(safeView)
                    ? LevelingPetMasterNotorietyCompat.page(server, VIEW_NOTORIETY, page, PAGE_SIZE)
                    : PetRankingData.get(server).getPage(safeView, page, PAGE_SIZE, server);

            // Réponse
            PetNetworkChannel.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PacketServerToClientSyncPetRanking(safeView, viewKeys, result));
        });
        // Marked handled right after queuing, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
