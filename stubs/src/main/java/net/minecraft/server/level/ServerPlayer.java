// Stand-in for Minecraft's ServerPlayer: the server's player; keeps the chat, system and action-bar messages it
// receives for the launcher to print, and has a connection stub instead of a network link.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private GameType gameType = GameType.SURVIVAL;
    private int containerCounter;
    private int permissionLevel;
    private final List<ReceivedMessage> messages = new ArrayList<>();

    /** One message the player received. */
    public record ReceivedMessage(Kind kind, Component text) {
        public enum Kind { CHAT, SYSTEM, ACTION_BAR }

        @Override
        public String toString() {
            return "[" + kind + "] " + text.getString();
        }
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
        this.gameType.m_46398_(m_150110_());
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

    /** hasPermissions: the permission level given to this player (see setPermissionLevel). */
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** Internal: sets the player's operator permission level (0-4). */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    /** Internal: the player's game mode. */
    public GameType gameType() {
        return gameType;
    }

    @Override
    public void m_213846_(Component message) {
        m_240418_(message, false);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        m_240418_(message, actionBar);
    }

    /** sendSystemMessage(message, overlay): overlay messages go to the action bar. */
    public void m_240418_(Component message, boolean overlay) {
        messages.add(new ReceivedMessage(overlay ? ReceivedMessage.Kind.ACTION_BAR : ReceivedMessage.Kind.SYSTEM, message));
    }

    /** Internal: a chat line from another player or the server. */
    public void receiveChat(Component message) {
        messages.add(new ReceivedMessage(ReceivedMessage.Kind.CHAT, message));
    }

    /** Internal: the text of every message received so far (chat, system and action bar), in order. */
    public List<Component> receivedMessages() {
        List<Component> out = new ArrayList<>();
        for (ReceivedMessage message : messages) {
            out.add(message.text());
        }
        return out;
    }

    /** Internal: every message received so far with its kind. */
    public List<ReceivedMessage> receivedMessageRecords() {
        return messages;
    }

    /** Internal: the messages received since the last call, removed from the list. */
    public List<ReceivedMessage> drainMessages() {
        List<ReceivedMessage> out = new ArrayList<>(messages);
        messages.clear();
        return out;
    }

    @Override
    public List<String> chatLines() {
        List<String> out = new ArrayList<>();
        for (ReceivedMessage message : messages) {
            out.add(message.toString());
        }
        return out;
    }

    /** Forge's nextContainerCounter: the id of the next menu opened for this player (1..100). */
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) {
            m_6915_();
        }
    }

    /* ------------------------------------------------------------------ what the launcher's commands do */

    /** Internal: uses the held item in the air (Item.use); the hand gets the resulting stack. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_()) {
            return InteractionResult.PASS;
        }
        int countBefore = stack.m_41613_();
        InteractionResultHolder<ItemStack> result = stack.m_41682_(m_9236_(), this, hand);
        ItemStack after = result.m_19095_();
        if (after != stack || after.m_41613_() != countBefore) {
            m_21008_(hand, after.m_41619_() ? ItemStack.f_41583_ : after);
        }
        return result.m_19089_();
    }

    /** Internal: uses the held item on a block face (Item.useOn). */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos, Direction face) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_()) {
            return InteractionResult.PASS;
        }
        Vec3 hit = new Vec3(pos.m_123341_() + 0.5 + face.getStepX() * 0.5, pos.m_123342_() + 0.5 + face.getStepY() * 0.5,
                pos.m_123343_() + 0.5 + face.getStepZ() * 0.5);
        UseOnContext context = new UseOnContext(this, hand, new BlockHitResult(hit, face, pos, false));
        InteractionResult result = stack.m_41661_(context);
        if (stack.m_41619_()) {
            m_21008_(hand, ItemStack.f_41583_);
        }
        return result;
    }

    /** Internal: breaks a block as this player: drops (unless creative) then air. */
    public boolean breakBlock(BlockPos pos) {
        ServerLevel level = m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        level.m_46796_(2001, pos, 0);
        boolean removed = level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
        if (removed && !m_7500_()) {
            for (ItemStack drop : Block.dropsOf(state, level, pos, blockEntity, this, m_21205_())) {
                level.dropItem(pos, drop);
            }
        }
        return removed;
    }

    /** restoreFrom: copies what survives a respawn, then posts PlayerEvent.Clone. */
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
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.player.PlayerEvent.Clone(this, old, !keepEverything));
    }

    @Override
    public String toString() {
        return "ServerPlayer['" + m_36316_().getName() + "'/" + m_19879_() + "]";
    }
}
