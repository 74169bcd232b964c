/*
 * Creates the mod's single SimpleChannel and registers every packet type on it, both
 * server-to-client syncs and client-to-server requests. Each registration takes the next id from a
 * counter that starts at 0, so a packet's id is its position in registerPackets. Client and server
 * must therefore register the same types in the same order, and registerPackets must run only once
 * per side, because a second call would keep counting from where the first stopped. Each type
 * supplies an encode method, a buffer constructor as its decoder, and a handle method registered
 * through consumerMainThread.
 */
package com.calnotia.aylelrpgpets.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class PetNetworkChannel {
    // Client and server must use the same version to connect.
    private static final String PROTOCOL_VERSION = "23";
    
    /**
     * Both the client and server predicates accept only an exact match of PROTOCOL_VERSION, so any
     * other version string, including the markers Forge uses for a missing channel, stops the
     * connection. Because ids follow registration order and decoders read fixed layouts, a peer
     * with a different order or layout would misread packets, and this check is what keeps such
     * peers out.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("aylelrpgpets", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );
    
    /**
     * Static and only advanced by nextId during registration.
     */
    private static int packetId = 0;
    
    /**
     * Post-increment returns the current value and then advances it, so the first call gives 0 and
     * the second gives 1.
     */
    private static int nextId() {
        return packetId++;
    }
    
    /**
     * Registers 18 types with ids 0 through 17 in the order written. No direction argument is
     * given to any builder here.
     */
    public static void registerPackets() {
        // Gets id 0 as the first registration.
        CHANNEL.messageBuilder(PacketServerToClientSyncPetData.class, nextId())
                .encoder(PacketServerToClientSyncPetData::encode)
                .decoder(PacketServerToClientSyncPetData::new)
                .consumerMainThread(PacketServerToClientSyncPetData::handle)
                .add();
        CHANNEL.messageBuilder(PacketClientToServerRequestPetEquip.class, nextId())
                .encoder(PacketClientToServerRequestPetEquip::encode)
                .decoder(PacketClientToServerRequestPetEquip::new)
                .consumerMainThread(PacketClientToServerRequestPetEquip::handle)
                .add();
        CHANNEL.messageBuilder(PacketClientToServerRequestPetAiMode.class, nextId())
                .encoder(PacketClientToServerRequestPetAiMode::encode)
                .decoder(PacketClientToServerRequestPetAiMode::new)
                .consumerMainThread(PacketClientToServerRequestPetAiMode::handle)
                .add();
        CHANNEL.messageBuilder(PacketServerToClientSyncLivePets.class, nextId())
                .encoder(PacketServerToClientSyncLivePets::encode)
                .decoder(PacketServerToClientSyncLivePets::new)
                .consumerMainThread(PacketServerToClientSyncLivePets::handle)
                .add();
        CHANNEL.messageBuilder(PacketClientToServerRequestPetCare.class, nextId())
                .encoder(PacketClientToServerRequestPetCare::encode)
                .decoder(PacketClientToServerRequestPetCare::new)
                .consumerMainThread(PacketClientToServerRequestPetCare::handle)
                .add();
        CHANNEL.messageBuilder(PacketServerToClientSyncPetCareList.class, nextId())
                .encoder(PacketServerToClientSyncPetCareList::encode)
                .decoder(PacketServerToClientSyncPetCareList::new)
                .consumerMainThread(PacketServerToClientSyncPetCareList::handle)
                .add();
        CHANNEL.messageBuilder(PacketClientToServerRequestPetRename.class, nextId())
                .encoder(PacketClientToServerRequestPetRename::encode)
                .decoder(PacketClientToServerRequestPetRename::new)
                .consumerMainThread(PacketClientToServerRequestPetRename::handle)
                .add();
        CHANNEL.messageBuilder(PacketClientToServerRequestPetStatSpend.class, nextId())
                .encoder(PacketClientToServerRequestPetStatSpend::encode)
                .decoder(PacketClientToServerRequestPetStatSpend::new)
                .consumerMainThread(PacketClientToServerRequestPetStatSpend::handle)
                .add();
        CHANNEL.messageBuilder(PacketServerToClientSyncPetResources.class, nextId())
                .encoder(PacketServerToClientSyncPetResources::encode)
                .decoder(PacketServerToClientSyncPetResources::new)
                .consumerMainThread(PacketServerToClientSyncPetResources::handle)
                .add();
        CHANNEL.messageBuilder(PacketClientToServerRequestPetFusion.class, nextId())
                .encoder(PacketClientToServerRequestPetFusion::encode)
                .decoder(PacketClientToServerRequestPetFusion::new)
                .consumerMainThread(PacketClientToServerRequestPetFusion::handle)
                .add();
        CHANNEL.messageBuilder(PacketClientToServerRequestPetRanking.class, nextId())
                .encoder(PacketClientToServerRequestPetRanking::encode)
                .decoder(PacketClientToServerRequestPetRanking::new)
                .consumerMainThread(PacketClientToServerRequestPetRanking::handle)
                .add();
        // Gets id 11; its decoder is the buffer constructor, which caps view keys at 64 and
        // entries at 128.
        CHANNEL.messageBuilder(PacketServerToClientSyncPetRanking.class, nextId())
                .encoder(PacketServerToClientSyncPetRanking::encode)
                .decoder(PacketServerToClientSyncPetRanking::new)
                .consumerMainThread(PacketServerToClientSyncPetRanking::handle)
                .add();
        CHANNEL.messageBuilder(PacketClientToServerRequestPetSkillToggle.class, nextId())
                .encoder(PacketClientToServerRequestPetSkillToggle::encode)
                .decoder(PacketClientToServerRequestPetSkillToggle::new)
                .consumerMainThread(PacketClientToServerRequestPetSkillToggle::handle)
                .add();
        CHANNEL.messageBuilder(PacketServerToClientSyncPetSkills.class, nextId())
                .encoder(PacketServerToClientSyncPetSkills::encode)
                .decoder(PacketServerToClientSyncPetSkills::new)
                .consumerMainThread(PacketServerToClientSyncPetSkills::handle)
                .add();
        CHANNEL.messageBuilder(PacketClientToServerRequestPetGearChange.class, nextId())
                .encoder(PacketClientToServerRequestPetGearChange::encode)
                .decoder(PacketClientToServerRequestPetGearChange::new)
                .consumerMainThread(PacketClientToServerRequestPetGearChange::handle)
                .add();
        CHANNEL.messageBuilder(PacketClientToServerRequestPetSoulAction.class, nextId())
                .encoder(PacketClientToServerRequestPetSoulAction::encode)
                .decoder(PacketClientToServerRequestPetSoulAction::new)
                .consumerMainThread(PacketClientToServerRequestPetSoulAction::handle)
                .add();
        // Gets id 16; handle only sets the static client cache.
        CHANNEL.messageBuilder(PacketServerToClientSyncPetSoulRules.class, nextId())
                .encoder(PacketServerToClientSyncPetSoulRules::encode)
                .decoder(PacketServerToClientSyncPetSoulRules::new)
                .consumerMainThread(PacketServerToClientSyncPetSoulRules::handle)
                .add();
        // Gets id 17, the last one. Appending new types after this keeps every earlier id
        // unchanged, while inserting earlier would shift all later ids.
        CHANNEL.messageBuilder(PacketClientToServerUseRevivalVialOnPet.class, nextId())
                .encoder(PacketClientToServerUseRevivalVialOnPet::encode)
                .decoder(PacketClientToServerUseRevivalVialOnPet::new)
                .consumerMainThread(PacketClientToServerUseRevivalVialOnPet::handle)
                .add();
    }
    
    /**
     * A private constructor so the class is never instantiated; all its members are static.
     */
    private PetNetworkChannel() {
    }
}
