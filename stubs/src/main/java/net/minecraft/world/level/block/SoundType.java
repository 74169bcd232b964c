// Stand-in for Minecraft's SoundType: a block's volume, pitch and sounds.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Only the volume, pitch and place sound can be read here; the game's SoundType also has getters
 * for the break, step, hit and fall sounds.
 */
public class SoundType {
    public static final SoundType f_56742_ = of("stone");
    public static final SoundType f_56744_ = of("glass");
    public static final SoundType f_56740_ = of("grass");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private static SoundType of(String material) {
        return new SoundType(1.0F, 1.0F, event(material, "break"), event(material, "step"), event(material, "place"),
                event(material, "hit"), event(material, "fall"));
    }

    private static SoundEvent event(String material, String action) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + material + "." + action));
    }

    /** getVolume. */
    public float m_56773_() {
        return volume;
    }

    /** getPitch. */
    public float m_56774_() {
        return pitch;
    }

    /** getPlaceSound. */
    public SoundEvent m_56777_() {
        return placeSound;
    }

}
