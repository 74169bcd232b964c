// Stand-in for Forge's NetworkHooks: opens a menu on the server and its screen on the client, passing extra data as bytes.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    private static int containerCounter;

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        containerCounter = containerCounter % 100 + 1;
        int windowId = containerCounter;
        AbstractContainerMenu serverMenu = containerSupplier.m_7208_(windowId, player.m_150109_(), player);
        if (serverMenu == null) return;
        player.f_36096_ = serverMenu;

        ByteBuf raw = Unpooled.buffer();
        extraDataWriter.accept(new FriendlyByteBuf(raw));
        byte[] bytes = new byte[raw.readableBytes()];
        raw.getBytes(raw.readerIndex(), bytes);

        // client side: the menu type rebuilds its copy from the bytes over the client player's inventory, then its registered screen opens
        Player client = Minecraft.m_91087_().f_91074_;
        Inventory inventory = client.m_150109_();
        MenuType<?> type = serverMenu.m_6772_();
        AbstractContainerMenu clientMenu;
        if (type.supplier() instanceof IContainerFactory<?> factory) {
            clientMenu = factory.create(windowId, inventory, new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes)));
        } else {
            clientMenu = type.m_39985_(windowId, inventory);
        }
        client.f_36096_ = clientMenu;
        MenuScreens.openScreen(type, clientMenu, inventory, containerSupplier.m_5446_());
    }

    private NetworkHooks() {
    }
}
