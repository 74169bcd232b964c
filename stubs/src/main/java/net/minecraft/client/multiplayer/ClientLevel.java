// Stand-in for Minecraft's ClientLevel: the client's view of a server level (same entities, blocks and time), with isClientSide true.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {

    private final Level viewed;

    public ClientLevel(Level viewed) {
        super(viewed, true);
        this.viewed = viewed;
    }

    /** The server level this client level shows. */
    public Level viewedLevel() {
        return viewed;
    }
}
