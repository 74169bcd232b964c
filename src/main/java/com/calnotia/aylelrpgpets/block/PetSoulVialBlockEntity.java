/*
 * Holds the soul stack of one placed vial, saves it to NBT, sends it to clients and plays a
 * looping GeckoLib idle animation. setSoul is the one write path. It marks the block entity as
 * changed and, on the server, triggers a block update, so the update packet built from the update
 * tag carries the new stack to clients. Saving and loading treat an empty soul and a missing Soul
 * tag as the same state.
 */
package com.calnotia.aylelrpgpets.block;

import com.calnotia.aylelrpgpets.item.PetSoulItem;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block entity d'une {@code PetSoulVialBlock} placée. Persiste une {@link ItemStack}
 * de {@link com.calnotia.aylelrpgpets.item.PetSoulItem} (la PetSoul elle-même, avec
 * ses NBT).
 *
 * <p>Animation : boucle idle continue.</p>
 *
 * <p>Synchro client : {@link #m_5995_} et {@link #m_58483_} sont overridés
 * pour propager la soul au client.</p>
 */
public class PetSoulVialBlockEntity extends BlockEntity implements GeoBlockEntity {

    /**
     * Saving and loading must use this same key, or a reloaded vial comes back empty.
     */
    private static final String NBT_SOUL = "Soul";

    /** Anim en boucle. */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.pet_soul_vial.idle");

    /**
     * Holds GeckoLib's animation state for this block entity; getAnimatableInstanceCache returns
     * it.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** PetSoul (ItemStack <code>petSoulItem</code> complet) consommé pour poser la fiole. */
    private ItemStack soul = ItemStack.f_41583_;

    public PetSoulVialBlockEntity(BlockPos pos, BlockState state) {
        super(PetSoulVialBlock.VIAL_ENTITY.get(), pos, state);
    }

    /* ------------------------------------------------------------------
     *  API publique
     * ------------------------------------------------------------------ */

    public ItemStack getSoul() {
        // Returns the stored stack itself, not a copy; the drop and pick-block code copy it before
        // handing it out.
        return soul;
    }

    /** Espèce du pet contenu, ou {@code null} si la fiole ne contient pas de PetSoul. */
    @Nullable
    public String getSpeciesId() {
        // An empty stack's item is not a PetSoulItem, so an empty vial gives null.
        return soul.m_41720_() instanceof PetSoulItem psi ? psi.getSpeciesId() : null;
    }

    public void setSoul(ItemStack stack) {
        // null becomes the empty stack, so later reads never see null.
        this.soul = stack == null ? ItemStack.f_41583_ : stack;
        // Marks the block entity as changed, so the new soul gets saved.
        this.m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            // Runs only on the server. Flag 2 sends the change to clients, which carries the
            // update packet built below.
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
        }
    }

    /* ------------------------------------------------------------------
     *  NBT
     * ------------------------------------------------------------------ */

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // An empty soul is left out instead of being saved as an empty item tag.
        if (!this.soul.m_41619_()) {
            tag.m_128365_(NBT_SOUL, this.soul.m_41739_(new CompoundTag()));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing tag loads as the empty stack, matching the save above.
        this.soul = tag.m_128441_(NBT_SOUL)
                ? ItemStack.m_41712_(tag.m_128469_(NBT_SOUL))
                : ItemStack.f_41583_;
    }

    @Override
    public CompoundTag m_5995_() {
        // Saves without the id and position metadata, and this tag still contains the Soul entry
        // for the client.
        return this.m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // Built from the update tag above, so clients receive the current soul after each setSoul
        // on the server.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /* ------------------------------------------------------------------
     *  GeckoLib
     * ------------------------------------------------------------------ */

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A controller named idle with a zero-tick transition, which keeps the looping idle
        // animation running at all times.
        controllers.add(new AnimationController<>(this, "idle", 0,
                state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
