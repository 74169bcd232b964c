// Stand-in for Minecraft's ServerPlayer: the server's player; keeps the chat, system and action-bar messages it
// receives for the launcher to print, and has a connection stub instead of a network link.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** No operator list in this stand-in: every player has permission level 0. */
    private static final int PERMISSION_LEVEL = 0;

    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    private GameType gameType = GameType.SURVIVAL;
    private final List<Component> messages = new ArrayList<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        gameType.m_46398_(m_150110_());
    }

    /** serverLevel. */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public boolean m_7500_() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameType == GameType.SPECTATOR;
    }

    /** setGameMode. */
    public boolean m_143403_(GameType type) {
        if (type == gameType) {
            return false;
        }
        gameType = type;
        type.m_46398_(m_150110_());
        return true;
    }

    /** hasPermissions. */
    public boolean m_20310_(int level) {
        return PERMISSION_LEVEL >= level;
    }

    @Override
    public void m_213846_(Component message) {
        m_240418_(message, false);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        m_240418_(message, actionBar);
    }

    /** sendSystemMessage(message, overlay): chat or action bar, both kept in the received list. */
    public void m_240418_(Component message, boolean overlay) {
        messages.add(message);
    }

    /** Internal: every message received so far (chat, system and action bar), in order. */
    public List<Component> receivedMessages() {
        return messages;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) {
            m_6915_();
        }
    }

    /** openMenu: closes the open menu, builds the provider's one and holds it; the client builds its copy and shows the screen registered for its type. */
    public java.util.OptionalInt m_5893_(@javax.annotation.Nullable net.minecraft.world.MenuProvider provider) {
        if (provider == null) return java.util.OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        f_36096_ = menu;
        Player client = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        client.f_36096_ = menu.m_6772_().m_39985_(containerCounter, client.m_150109_());
        net.minecraft.client.gui.screens.MenuScreens.openScreen(menu.m_6772_(), client.f_36096_, client.m_150109_(), provider.m_5446_());
        return java.util.OptionalInt.of(containerCounter);
    }

    /** Internal: breaks a block as this player: the block turns to air and drops its items (not in creative). */
    public boolean breakBlock(BlockPos pos) {
        ServerLevel level = m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        level.m_46796_(2001, pos, 0);
        boolean removed = level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        if (removed && !m_7500_()) {
            for (ItemStack drop : Block.dropsOf(state, level, pos, blockEntity, this, m_21205_())) {
                level.dropItem(pos, drop);
            }
        }
        return removed;
    }

    /** restoreFrom: copies what survives a respawn (all of it when not a death), then posts PlayerEvent.Clone. */
    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        if (keepEverything) {
            m_150109_().m_36006_(old.m_150109_());
            m_21153_(old.m_21223_());
            f_36078_ = old.f_36078_;
            f_36079_ = old.f_36079_;
            f_36080_ = old.f_36080_;
        }
        m_143403_(old.gameType);
        messages.addAll(old.messages);
        CompoundTag oldData = old.getPersistentData();
        if (oldData.m_128441_(PERSISTED_NBT_TAG)) {
            getPersistentData().m_128365_(PERSISTED_NBT_TAG, oldData.m_128423_(PERSISTED_NBT_TAG).copy());
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old, !keepEverything));
    }

    @Override
    public String toString() {
        return "ServerPlayer['" + m_36316_().getName() + "'/" + m_19879_() + "]";
    }
}
