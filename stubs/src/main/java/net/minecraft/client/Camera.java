// Stand-in for Minecraft's Camera: keeps a view rotation (identity: the stand-in never moves it).
package net.minecraft.client;

import org.joml.Quaternionf;

public class Camera {

    private final Quaternionf rotation = new Quaternionf();

    public Quaternionf m_253121_() {
        return rotation;
    }
}
