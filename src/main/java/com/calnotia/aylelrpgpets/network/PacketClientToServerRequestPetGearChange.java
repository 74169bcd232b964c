package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetCardSourcesCompat;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetStatsCompat;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.PetCardItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-to-server request that puts a gear piece on, or takes one off, an equipped pet card; gear
 * slots are 0-5.
 */
public class PacketClientToServerRequestPetGearChange {

    /**
     * Valeur spéciale de {@link #inventorySlot} : RETIRE la pièce du slot
     * cible et la rend au propriétaire.
     */
    public static final int REMOVE = -1;

    /**
     * {@link #inventorySlot} : la pièce vient d'un slot TIERS, désigné par
     * {@link #sourceId}/{@link #sourceSlot}.
     */
    public static final int FROM_SOURCE = -2;

    /** Borne défensive de l'identifiant de source lu sur le réseau. */
    private static final int MAX_SOURCE_ID_LENGTH = 256;
    /** Taille de l'inventaire principal du joueur : slots 0-35. */
    private static final int MAIN_INVENTORY_SIZE = 36;

    private final int petSlot;
    private final int gearSlot;
    /**
     * Slot VANILLA de l'inventaire du joueur : pièce prise (>= 0),
     * {@link #REMOVE}, ou {@link #FROM_SOURCE} quand la pièce vient d'une
     * source tierce — dans ce cas on lit {@link #sourceSlot}.
     */
    private final int inventorySlot;
    /** SourceId de la source tierce détentrice de la pièce, ou {@code ""}. */
    private final String sourceId;
    /** Slot opaque de cette source tierce (>= 0), ou {@code -1} si inutile. */
    private final int sourceSlot;

    /**
     * {@code inventorySlot} : un slot vanilla de l'inventaire du joueur
     * (0-35) à lire pour placer son contenu, ou {@link #REMOVE} pour RETIRER
     * la pièce du slot. Tout autre négatif est ignoré par le serveur.
     */
    public PacketClientToServerRequestPetGearChange(int petSlot, int gearSlot, int inventorySlot) {
        // sourceSlot is set to -1 here, meaning it is not used by vanilla-slot or removal
        // requests.
        this(petSlot, gearSlot, inventorySlot, "", REMOVE);
    }

    /**
     * Pièce prise dans le slot {@code sourceSlot} d'une source tierce
     * {@code sourceId} ; le serveur la retire lui-même de la source après
     * validation.
     */
    public PacketClientToServerRequestPetGearChange(int petSlot, int gearSlot, String sourceId, int sourceSlot) {
        // inventorySlot is forced to FROM_SOURCE, so this path never reads the vanilla inventory.
        this(petSlot, gearSlot, FROM_SOURCE, sourceId, sourceSlot);
    }

    private PacketClientToServerRequestPetGearChange(int petSlot, int gearSlot, int inventorySlot,
                                                     String sourceId, int sourceSlot) {
        this.petSlot = petSlot;
        this.gearSlot = gearSlot;
        this.inventorySlot = inventorySlot;
        this.sourceId = sourceId == null ? "" : sourceId;
        this.sourceSlot = sourceSlot;
    }

    public PacketClientToServerRequestPetGearChange(FriendlyByteBuf buf) {
        this.petSlot = buf.readInt();
        this.gearSlot = buf.readInt();
        this.inventorySlot = buf.readInt();
        this.sourceId = buf.m_130136_(MAX_SOURCE_ID_LENGTH);
        this.sourceSlot = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(petSlot);
        buf.writeInt(gearSlot);
        buf.writeInt(inventorySlot);
        buf.m_130072_(sourceId, MAX_SOURCE_ID_LENGTH);
        buf.writeInt(sourceSlot);
    }

    /**
     * La pièce {@code piece} peut-elle équiper le slot de gear {@code gearSlot} ?
     * Slots 0-3 : tête, torse, jambes, pieds ; slots 4-5 : toute pièce.
     */
    public static boolean fitsGearSlot(ItemStack piece, int gearSlot) {
        // A null or empty piece never fits, so a blank stack cannot be equipped.
        if (piece == null || piece.m_41619_()) return false;
        // Une carte-pet n'est JAMAIS du matos : interdit partout.
        if (piece.m_41720_() instanceof PetCardItem) return false;
        return switch (gearSlot) {
            case 0 -> Mob.m_147233_(piece) == EquipmentSlot.HEAD;
            case 1 -> Mob.m_147233_(piece) == EquipmentSlot.CHEST;
            case 2 -> Mob.m_147233_(piece) == EquipmentSlot.LEGS;
            case 3 -> Mob.m_147233_(piece) == EquipmentSlot.FEET;
            // slots libres : toute pièce acceptée.
            case 4, 5 -> true;
            // Any gear slot outside 0-5 fits nothing.
            default -> false;
        };
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            if (petSlot < 0) return;

            // This is the same 0-5 range as fitsGearSlot, checked early so the capability lookup
            // is skipped.
            if (gearSlot < 0 || gearSlot >= 6) return;
            // Validation de la source du mouvement : soit un slot vanilla,
            // soit un retrait explicite, soit une source tierce nommée.
            boolean fromSource = inventorySlot == FROM_SOURCE;
            if (fromSource) {
                // sourceSlot must be a real slot, so the -1 set by the vanilla constructor is
                // rejected here.
                if (sourceId.isEmpty() || sourceSlot < 0) return;
                // Sources tierces indisponibles sans aylelrpgleveling : refus.
                if (!ModList.get().isLoaded("aylelrpgleveling")) return;
            } else if (inventorySlot != -1 && (inventorySlot < 0 || inventorySlot >= MAIN_INVENTORY_SIZE)) {
                return;
            }

            player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {

                // The upper bound of petSlot depends on the capability, so it is checked here.
                if (petSlot >= data.getSlotCount()) return;
                
                ItemStack equipped = data.getEquippedPetCard(petSlot);
                // Aucune carte-pet équipée dans ce slot : rien à faire.
                if (equipped.m_41619_() || !(equipped.m_41720_() instanceof PetCardItem)) return;

                Inventory inv = player.m_150109_();
                // The old piece is captured before it is overwritten, and is handed back below on
                // every branch.
                ItemStack existing = PetCardItem.getGearPiece(equipped, gearSlot);

                if (inventorySlot == REMOVE) {
                    // Retrait : on ne consomme rien, on rend le
                    // contenu existant au propriétaire.
                    if (existing.m_41619_()) return;
                    PetCardItem.setGearPiece(equipped, gearSlot, ItemStack.f_41583_);
                } else if (fromSource) {
                    // Pièce d'une source TIERCE : la compat en retire une
                    // pièce valide, ou rien.
                    ItemStack taken = LevelingPetCardSourcesCompat.takeOneGearPiece(
                            player, sourceId, sourceSlot,
                            stack -> fitsGearSlot(stack, gearSlot));
                    // The compat removes a piece using the same fitsGearSlot test; an empty result
                    // means neither side changed.
                    if (taken.m_41619_()) return;
                    PetCardItem.setGearPiece(equipped, gearSlot, taken);
                } else {
                    // Validation serveur : l'objet retiré de l'inventaire
                    // doit RÉELLEMENT aller dans ce slot (jamais confiance au
                    // calque client).
                    ItemStack source = inv.m_8020_(inventorySlot);
                    // The check runs before anything is taken, so a refused piece stays in the
                    // inventory.
                    if (!fitsGearSlot(source, gearSlot)) return;
                    // Consomme exactement 1 unité du slot vanilla.
                    ItemStack taken = source.m_41620_(1);
                    inv.m_6596_();
                    // Only one unit moves: a stack of 16 leaves 15 in the inventory slot.
                    PetCardItem.setGearPiece(equipped, gearSlot, taken);
                }

                // Ancien contenu -> retour à l'inventaire du propriétaire.
                if (!existing.m_41619_()) {
                    inv.m_150079_(existing);
                }

                data.markDirty();

                // L'ajout d'un équipement peut dépasser les seuils
                // d'avertissement — message côté serveur ; jamais au retrait (-1).
                if (inventorySlot != REMOVE && ModList.get().isLoaded("aylelrpgleveling")) {
                    LevelingPetStatsCompat.warnIfGearTooHighForPet(player, equipped,
                            PetCardItem.getGearPiece(equipped, gearSlot));
                }

                // On applique le nouveau gear instantanément sur le Pet s'il est invoqué
                Mob activePet = PetSummonManager.getLivePet(player.m_20148_(), petSlot);
                // Stats are pushed only when aylelrpgleveling is loaded; otherwise only the card
                // changes here.
                if (activePet != null && ModList.get().isLoaded("aylelrpgleveling")) {
                    LevelingPetStatsCompat.applyStatsToPet(activePet, equipped);
                }
            });
            
            // Sync runs even when an early return inside the capability left the data unchanged.
            PetDataSyncHelper.syncToClient(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
