// Stand-in for Minecraft's LocalPlayer: the client's own player, with its own capabilities; it sees the server
// player's inventory and open chest as the game's container sync shows them, and its menu clicks and closes go there.
package net.minecraft.client.player;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends Player {
    /** The other end of the connection: the server's player this client plays. */
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.m_36316_());
        this.server = server;
        this.m_20234_(server.m_19879_());
        m_150109_().f_35977_ = server.m_150109_().f_35977_;
        syncFromServer();
    }

    @Override
    public boolean m_7500_() {
        return server.m_7500_();
    }

    @Override
    public boolean m_5833_() {
        return server.m_5833_();
    }

    /** closeContainer: the server closes its menu too (the container-close packet), then the client's copy closes. */
    @Override
    public void m_6915_() {
        server.m_6915_();
        super.m_6915_();
    }

    /** Internal: a click on a slot of the open menu goes to the server, which moves the stack in its own menu. */
    public void quickMoveOnServer(int containerId, int slot) {
        if (server.f_36096_.f_38840_ == containerId) server.f_36096_.m_7648_(server, slot);
    }

    /** Internal: the container sync: the stacks that changed on the server are copied into the client's. */
    public void syncFromServer() {
        Inventory mine = m_150109_();
        Inventory theirs = server.m_150109_();
        copyChanged(theirs.f_35974_, mine.f_35974_);
        copyChanged(theirs.f_35975_, mine.f_35975_);
        copyChanged(theirs.f_35976_, mine.f_35976_);
        if (f_36096_ instanceof ChestMenu chest && server.f_36096_ instanceof ChestMenu shown
                && chest.f_38840_ == shown.f_38840_) {
            copyChanged(shown.chestSlots(), chest.chestSlots());
        }
    }

    private static void copyChanged(List<ItemStack> from, List<ItemStack> to) {
        for (int i = 0; i < from.size(); i++) {
            ItemStack stack = from.get(i);
            if (stack.m_41613_() != to.get(i).m_41613_() || !ItemStack.m_150942_(stack, to.get(i))) {
                to.set(i, stack.m_41777_());
            }
        }
    }
}
