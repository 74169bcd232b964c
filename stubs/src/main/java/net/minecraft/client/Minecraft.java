// Stand-in for Minecraft's Minecraft (the client): the player, the level view, the open screen, font, options and HUD, plus the input and frame entry points the launcher drives.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {

    /** GUI-scaled window size at the start (854 x 480 at GUI scale 2). */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static final Minecraft INSTANCE = new Minecraft();

    /** The client's own player: the launcher makes one for the server's player at each login, respawn and dimension change. */
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final Gui f_91065_ = new Gui();
    public final GameRenderer f_91063_ = new GameRenderer();

    private final Map<ResourceLocation, Map<ResourceLocation, TextureAtlasSprite>> atlases = new HashMap<>();

    /** The window's GUI-scaled size (the player can resize the window). */
    private int guiWidth = GUI_WIDTH;
    private int guiHeight = GUI_HEIGHT;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** setScreen: the old screen is removed, the new one opened at the GUI size (null closes). */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        f_91080_ = screen;
        if (old != null && old != screen) {
            old.removed();
        }
        if (screen != null && f_91080_ == screen) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    /** getTextureAtlas: sprites of an atlas by name. */
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        Map<ResourceLocation, TextureAtlasSprite> sprites = atlases.computeIfAbsent(atlas, a -> new HashMap<>());
        return name -> sprites.computeIfAbsent(name, n -> new TextureAtlasSprite(atlas, n));
    }

    // ── Entry points for the launcher ──

    /** The client sees this server level (null: no level). */
    public void viewLevel(Level serverLevel) {
        f_91073_ = serverLevel == null ? null : new ClientLevel(serverLevel);
    }

    /** The window is resized to this GUI-scaled size; the open screen is laid out again for it. */
    public void resizeWindow(int width, int height) {
        guiWidth = width;
        guiHeight = height;
        if (f_91080_ != null) {
            f_91080_.init(this, width, height);
        }
    }

    /** One client tick: the packets from the server are handled and the containers synced, then the HUD and the open screen tick. */
    public void tick() {
        net.minecraftforge.network.simple.SimpleChannel.deliverToClient();
        if (f_91074_ != null) {
            f_91074_.syncFromServer();
        }
        f_91065_.tick();
        if (f_91080_ != null) {
            f_91080_.tick();
        }
    }

    /** Renders the open screen into a fresh frame and returns what was drawn (null without a screen). */
    public GuiGraphics renderScreen(int mouseX, int mouseY) {
        if (f_91080_ == null) {
            return null;
        }
        GuiGraphics graphics = new GuiGraphics();
        f_91080_.m_88315_(graphics, mouseX, mouseY, 0f);
        return graphics;
    }

    /** A mouse click on the open screen; a frame is drawn first so the screen's hit areas are laid out. */
    public boolean clickScreen(double x, double y, int button) {
        if (f_91080_ == null) {
            return false;
        }
        renderScreen((int) x, (int) y);
        return f_91080_ != null && f_91080_.m_6375_(x, y, button);
    }

    /** A mouse-wheel turn on the open screen (positive: up). */
    public boolean scrollScreen(double x, double y, double delta) {
        if (f_91080_ == null) {
            return false;
        }
        renderScreen((int) x, (int) y);
        return f_91080_ != null && f_91080_.m_6050_(x, y, delta);
    }

    /** Types text into the open screen's focused field, one character at a time. */
    public void typeText(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (f_91080_ == null) {
                return;
            }
            f_91080_.charTyped(text.charAt(i), 0);
        }
    }

    /**
     * A key press and release: with a screen open the key goes to the screen; otherwise the key
     * mappings bound to it get a click. Forge's InputEvent.Key is posted for the press and the
     * release, as the game does, so the mod's key handlers poll their mappings.
     */
    public boolean pressKey(int keyCode) {
        boolean handled;
        if (f_91080_ != null) {
            handled = f_91080_.m_7933_(keyCode, 0, 0);
        } else {
            handled = !KeyMapping.press(keyCode).isEmpty();
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 1));
        KeyMapping.release(keyCode);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 0));
        return handled;
    }

    /** Draws the in-game HUD into a fresh frame (overlay message, then Forge's RenderGuiEvent.Post) and returns what was drawn. */
    public GuiGraphics renderHud() {
        GuiGraphics graphics = new GuiGraphics();
        if (!f_91066_.f_92062_) {
            f_91065_.render(graphics, f_91062_, guiWidth, guiHeight);
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, 0f));
        }
        return graphics;
    }

    /** Closes the open screen as its own close action does. */
    public void closeScreen() {
        if (f_91080_ != null) {
            f_91080_.m_7379_();
        }
        if (f_91080_ != null) {
            m_91152_(null);
        }
    }
}
