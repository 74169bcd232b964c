package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.client.PetSkillClientCache;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side handler for {@link PacketServerToClientSyncPetSkills}.
 *
 * <p>Lives in its own class, reached only from a {@code Dist.CLIENT}
 * {@code DistExecutor} branch, so the server never touches the client-only
 * {@link PetSkillClientCache}.
 */
@OnlyIn(Dist.CLIENT)
public final class PetSkillClientApplier {

    /** Hands the packet's skill table to {@link PetSkillClientCache}. */
    public static void apply(PacketServerToClientSyncPetSkills packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return; // No client player.
        }
        Map<String, PetSkillClientCache.SkillInfo> built = new HashMap<>();
        for (PacketServerToClientSyncPetSkills.Entry entry : packet.getEntries()) {
            // Arrays hold the level count + 1, so length 4 gives max level 3; the floor keeps a
            // zero-length array at 0 rather than -1.
            int maxLevel = Math.max(0, entry.hpPercent.length - 1);
            // A repeated card id keeps only the last entry.
            built.put(entry.cardId, new PetSkillClientCache.SkillInfo(
                    entry.skillId, entry.usesMana, maxLevel,
                    entry.hpPercent, entry.drainPerSecond, entry.derivedPercent));
        }
        // The cache gets the whole table in one call, only after it is fully built.
        PetSkillClientCache.accept(built);
    }

    private PetSkillClientApplier() {}
}
