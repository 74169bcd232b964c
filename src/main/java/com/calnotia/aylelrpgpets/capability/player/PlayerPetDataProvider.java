/*
 * Exposes one PlayerPetDataImpl per provider as the PLAYER_PET_DATA capability and saves or loads
 * it through PlayerPetDataSerializer. getCapability hands out a LazyOptional wrapping that single
 * instance, and serializeNBT and deserializeNBT read and write the same instance. After
 * invalidate(), the next capability request builds a new optional over the same data.
 */
package com.calnotia.aylelrpgpets.capability.player;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider de la capability {@link PlayerPetData}.
 */
public class PlayerPetDataProvider implements ICapabilitySerializable<CompoundTag> {

    /** Capability token statique. */
    public static final Capability<PlayerPetData> PLAYER_PET_DATA =
            CapabilityManager.get(new CapabilityToken<>() {});

    /**
     * Created once per provider; the PlayerPetDataImpl constructor sizes the slot list from the
     * configured maximum.
     */
    private final PlayerPetDataImpl data = new PlayerPetDataImpl();
    private LazyOptional<PlayerPetData> lazyOptional = LazyOptional.of(() -> data);

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == PLAYER_PET_DATA) {
            // An invalidated optional reports not present, so a fresh one is built here instead of
            // handing back a dead optional; the data itself is kept.
            if (!lazyOptional.isPresent()) {
                lazyOptional = LazyOptional.of(() -> data);
            }
            return lazyOptional.cast();
        }
        // Any other capability gets an empty optional.
        return LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return PlayerPetDataSerializer.serialize(data);
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        PlayerPetDataSerializer.deserialize(data, nbt);
    }

    /** Invalide la capability. */
    public void invalidate() {
        lazyOptional.invalidate();
    }
}
