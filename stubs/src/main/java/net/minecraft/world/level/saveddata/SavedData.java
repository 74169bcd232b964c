// Stand-in for Minecraft's SavedData: data kept per level, written through save, flagged dirty on change.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    /** save. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty. */
    public void m_77762_() {
        m_77760_(true);
    }

    /** setDirty(flag). */
    public void m_77760_(boolean dirty) {
        this.dirty = dirty;
    }

}
