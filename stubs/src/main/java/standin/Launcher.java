// Stand-in for the game's launcher: does Forge's part of the start in Forge's order, then runs a player's commands.
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calnotia.aylelrpgdecorations.DecorationsStandIn;
import com.calnotia.aylelrpgleveling.LevelingStandIn;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.I18nTable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvents;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Starts the mod as Forge would (mods.toml, the @Mod class, its automatic subscribers, registry
 * events, common setup, client setup), creates the integrated server, logs a player in and ticks
 * the world; then each {@link #run(String)} does one thing a player does, and returns what it shows.
 */
public final class Launcher {
    private static final String HELP = String.join("\n",
            "give <item id> [count]      put an item in the inventory",
            "select <0-8>                select a hotbar slot",
            "use                         use the held item in the air",
            "use <x> <y> <z> [face]      use the held item on a block face (default: up)",
            "interact <entity id>        right-click an entity with the held item",
            "attack <entity id>          hit an entity",
            "sneak [off]                 hold (or let go of) the sneak key",
            "spawn <entity id> [x y z]   spawn a mob (default: 3 blocks east)",
            "break <x> <y> <z>           break a block",
            "key <V|N|...|code>          press a key",
            "click <x> <y> [button]      click the open screen",
            "scroll <x> <y> <delta>      turn the mouse wheel over the open screen",
            "type <text>                 type text into the focused field",
            "close                       close the screen",
            "window <width> <height>     resize the window (GUI-scaled size; starts at 427 240)",
            "walk <dx> <dz>              walk that many blocks east (x) and south (z)",
            "wait <ticks>                let the world tick",
            "relog                       log out and back in",
            "die                         die and respawn",
            "dimension <overworld|the_nether|the_end>",
            "look                        what the player sees");

    private final String modId;
    private final MinecraftServer server;
    private ServerPlayer player;
    private int chatShown;

    private Launcher(String modId, MinecraftServer server) {
        this.modId = modId;
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Launcher game = start();
        System.out.println("Ready. Type 'help' for the commands.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            System.out.println(game.run(line));
        }
        game.server.stop();
    }

    /** Loads the mod, starts the server and logs the player in. */
    public static Launcher start() throws Exception {
        String modId = readModId();
        log("Loading mod {} (sister mods loaded: {})", modId, System.getProperty("standin.mods", "none"));
        Class<?> modClass = findModClass(modId);
        // The mod's lang file, read through the class loader (exec:java and Surefire hide it from the class path scan).
        I18nTable.loadNamespace(modId);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Sister mods set as loaded start first (this mod's mods.toml orders it after them).
        if (ModList.get().isLoaded("aylelrpgleveling")) LevelingStandIn.start();
        if (ModList.get().isLoaded("aylelrpgdecorations")) DecorationsStandIn.start(modBus);
        modClass.getDeclaredConstructor().newInstance();
        List<Class<?>> subscribers = AutomaticEventSubscriber.inject(modId, modClass);
        log("Built {}; {} event subscriber classes", modClass.getSimpleName(), subscribers.size());

        RegisterEvents.fireAll(modBus);
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new SpawnPlacementRegisterEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());
        ParallelDispatchEvent.runEnqueuedWork();
        log("Registered: {} items of {}, {} entity types of {}", countOf(ForgeRegistries.ITEMS.getKeys(), modId),
                modId, countOf(ForgeRegistries.ENTITY_TYPES.getKeys(), modId), modId);

        modBus.post(new RegisterKeyMappingsEvent(Minecraft.m_91087_().f_91066_));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new FMLClientSetupEvent());
        ParallelDispatchEvent.runEnqueuedWork();

        Path gameDir = FMLPaths.GAMEDIR.get();
        MinecraftServer server = new MinecraftServer(gameDir);
        ServerLifecycleHooks.setCurrentServer(server);
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        log("Server started; configs in {}", FMLPaths.CONFIGDIR.get().resolve(modId));

        Launcher game = new Launcher(modId, server);
        game.login();
        game.tick(20);
        return game;
    }

    /** Runs one player command and returns what it printed. */
    public String run(String line) {
        String[] a = line.trim().split("\\s+");
        String cmd = a[0].toLowerCase(Locale.ROOT);
        try {
            return switch (cmd) {
                case "help" -> HELP;
                case "look" -> look();
                case "give" -> give(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
                case "select" -> select(Integer.parseInt(a[1]));
                case "use" -> a.length >= 4 ? useOn(pos(a, 1), a.length > 4 ? Direction.valueOf(a[4].toUpperCase(Locale.ROOT)) : Direction.UP) : use();
                case "interact" -> interact(entity(a[1]));
                case "attack" -> attack(entity(a[1]));
                case "sneak" -> sneak(a.length < 2 || !a[1].equalsIgnoreCase("off"));
                case "spawn" -> spawn(a[1], a.length >= 5 ? pos(a, 2) : null);
                case "break" -> breakBlock(pos(a, 1));
                case "key" -> key(a[1]);
                case "click" -> click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
                case "scroll" -> scroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                case "type" -> type(line.trim().substring(a[0].length()).trim());
                case "close" -> close();
                case "window" -> window(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                case "walk" -> walk(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                case "wait" -> { tick(Integer.parseInt(a[1])); yield "Waited " + a[1] + " ticks."; }
                case "relog" -> relog();
                case "die" -> die();
                case "dimension" -> dimension(a[1]);
                default -> "Unknown command '" + cmd + "'. Type 'help'.";
            };
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            return "Bad arguments for '" + cmd + "': " + e.getMessage();
        }
    }

    public ServerPlayer player() {
        return player;
    }

    public MinecraftServer server() {
        return server;
    }

    // ---------------------------------------------------------------- the start

    /** The launcher's own log lines go to standard output with the rest of what it prints. */
    private static void log(String format, Object... args) {
        System.out.println("[start] " + String.format(format.replace("{}", "%s"), args));
    }

    private static String readModId() throws Exception {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            if (in == null) throw new IllegalStateException("META-INF/mods.toml not found");
            String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only the first modId line of the file is taken, where Forge reads each mod entry in
            // mods.toml.
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            if (!m.find()) throw new IllegalStateException("mods.toml names no modId");
            return m.group(1);
        }
    }

    private static Class<?> findModClass(String modId) throws Exception {
        URL toml = Launcher.class.getClassLoader().getResource("META-INF/mods.toml");
        Path root = Path.of(toml.toURI()).getParent().getParent();
        String pkg = "com.calnotia." + modId;
        // Only classes under com.calnotia.<modId> are checked for the @Mod annotation; Forge finds
        // it by scanning every class of the mod file.
        for (String name : AutomaticEventSubscriber.classNamesUnder(root, pkg)) {
            Class<?> cls = Class.forName(name, false, Launcher.class.getClassLoader());
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) return cls;
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class under " + pkg);
    }

    private static long countOf(Iterable<ResourceLocation> keys, String namespace) {
        long n = 0;
        for (ResourceLocation key : keys) if (key.m_135827_().equals(namespace)) n++;
        return n;
    }

    private void login() {
        player = server.login("Player");
        joinClient();
    }

    /** The client joins the player's level with a client player of its own (at login, respawn and dimension change). */
    private void joinClient() {
        Minecraft mc = Minecraft.m_91087_();
        mc.viewLevel(player.m_9236_());
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, player);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Server and client tick one after the other on this one thread; in the game the
            // integrated server ticks on a thread of its own, so the two never run in lockstep
            // like this.
            server.tickServer();
            Minecraft.m_91087_().tick();
        }
    }

    // ---------------------------------------------------------------- the commands

    private String give(String id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id.contains(":") ? id : "minecraft:" + id));
        if (item == null) return "No item " + id + ".";
        ItemStack stack = new ItemStack(item, count);
        Component name = stack.m_41786_();
        player.m_150109_().m_36054_(stack);
        tick(1);
        return "Given " + count + " x " + name.getString() + ".";
    }

    private String select(int slot) {
        // The client selects the slot and tells the server.
        Minecraft.m_91087_().f_91074_.m_150109_().f_35977_ = slot;
        player.m_150109_().f_35977_ = slot;
        return "Selected slot " + slot + ": " + describe(player.m_21205_());
    }

    private String use() {
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) return "Nothing in hand.";
        String used = describe(held);
        // The client runs the use first with its own player and copy of the stack (a screen may open there), then the server does.
        LocalPlayer client = Minecraft.m_91087_().f_91074_;
        client.m_21205_().m_41682_(Minecraft.m_91087_().f_91073_, client, InteractionHand.MAIN_HAND);
        InteractionResultHolder<ItemStack> result = held.m_41682_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        player.m_21008_(InteractionHand.MAIN_HAND, result.m_19095_());
        tick(1);
        return "Used " + used + ": " + result.m_19089_() + "." + newChat() + screenLine();
    }

    private String useOn(BlockPos pos, Direction face) {
        ItemStack held = player.m_21205_();
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
        // As in the game: the block answers first (not while sneaking with something in hand), then the held item.
        var state = player.m_9236_().m_8055_(pos);
        // Only the main hand counts here; in the game a sneaking player also skips the block's
        // answer when the off hand holds something.
        if (!player.m_6144_() || held.m_41619_()) {
            var blockResult = state.m_60664_(player.m_9236_(), player, InteractionHand.MAIN_HAND, hit);
            if (blockResult.m_19077_()) {
                tick(1);
                return "Used " + state + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + ": "
                        + blockResult + "." + newChat() + screenLine();
            }
        }
        if (held.m_41619_()) return "Nothing in hand.";
        String used = describe(held);
        var result = held.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        tick(1);
        return "Used " + used + " on " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + ": " + result + "." + newChat();
    }

    private String interact(Entity target) {
        var result = player.m_36157_(target, InteractionHand.MAIN_HAND);
        tick(1);
        return "Interacted with " + name(target) + ": " + result + "." + newChat() + screenLine();
    }

    private String attack(Entity target) {
        player.m_5706_(target);
        tick(1);
        String health = target instanceof LivingEntity living ? " (" + hp(living) + ")" : "";
        return "Attacked " + name(target) + health + "." + newChat();
    }

    private String sneak(boolean down) {
        player.setShiftKeyDown(down);
        return down ? "Sneaking." : "Not sneaking.";
    }

    private String spawn(String id, BlockPos at) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id.contains(":") ? id : "minecraft:" + id));
        if (type == null) return "No entity type " + id + ".";
        ServerLevel level = (ServerLevel) player.m_9236_();
        Entity entity = type.m_20615_(level);
        if (entity == null) return "Can't spawn " + id + ".";
        Vec3 p = at != null ? Vec3.m_82539_(at) : player.m_20182_().m_82520_(3, 0, 0);
        entity.m_7678_(p.f_82479_, p.f_82480_, p.f_82481_, 0f, 0f);
        if (entity instanceof Mob mob) mob.m_6518_(level, level.m_6436_(mob.m_20183_()), net.minecraft.world.entity.MobSpawnType.COMMAND, null, null);
        if (!level.m_7967_(entity)) return "The spawn of " + id + " was refused.";
        tick(1);
        return "Spawned " + name(entity) + " #" + entity.m_19879_() + ".";
    }

    private String breakBlock(BlockPos pos) {
        Level level = player.m_9236_();
        String before = level.m_8055_(pos).toString();
        boolean broken = player.breakBlock(pos);
        tick(1);
        return (broken ? "Broke " : "Could not break ") + before + "." + newChat();
    }

    private String key(String key) {
        int code = key.matches("\\d+") ? Integer.parseInt(key) : InputConstants.keyCodeOf(key);
        Minecraft.m_91087_().pressKey(code);
        tick(1);
        return "Pressed " + key + "." + newChat() + screenLine();
    }

    private String click(double x, double y, int button) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ == null) return "No screen is open.";
        boolean handled = mc.clickScreen(x, y, button);
        tick(1);
        return (handled ? "Clicked " : "Nothing to click at ") + (int) x + " " + (int) y + "." + newChat() + screenLine();
    }

    private String scroll(double x, double y, double delta) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ == null) return "No screen is open.";
        mc.scrollScreen(x, y, delta);
        return "Scrolled." + screenLine();
    }

    private String type(String text) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ == null) return "No screen is open.";
        mc.typeText(text);
        return "Typed \"" + text + "\".";
    }

    private String close() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ == null) return "No screen is open.";
        mc.closeScreen();
        tick(1);
        return "Closed the screen." + newChat();
    }

    /** Walks in a straight line at walking speed (about 4.3 blocks a second), the world ticking at each step. */
    private String walk(double dx, double dz) {
        Vec3 from = player.m_20182_();
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dz * dz) / 0.2158));
        for (int i = 1; i <= steps; i++) {
            // The position is set outright at each step and keeps the starting height, with no
            // collision or gravity as in the game, so a wall or a drop on the way is passed
            // straight through.
            player.m_6034_(from.f_82479_ + dx * i / steps, from.f_82480_, from.f_82481_ + dz * i / steps);
            tick(1);
        }
        Vec3 p = player.m_20182_();
        return String.format(Locale.ROOT, "Walked to %.1f %.1f %.1f.", p.f_82479_, p.f_82480_, p.f_82481_) + newChat();
    }

    private String window(int width, int height) {
        Minecraft.m_91087_().resizeWindow(width, height);
        return "Window is " + width + " x " + height + "." + screenLine();
    }

    private String relog() {
        Minecraft.m_91087_().m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        server.logout(player);
        tick(1);
        chatShown = 0;
        login();
        tick(20);
        return "Logged out and back in." + newChat();
    }

    private String die() {
        player.m_6469_(player.m_269291_().m_269341_(), Float.MAX_VALUE);
        tick(1);
        // Respawn follows at once; there is no death screen waiting for the player to press
        // respawn, as there is in the game.
        player = server.respawn(player);
        chatShown = 0;
        joinClient();
        tick(20);
        return "Died and respawned." + newChat();
    }

    private String dimension(String name) {
        ResourceKey<Level> key = switch (name) {
            case "overworld" -> Level.f_46428_;
            case "the_nether", "nether" -> Level.f_46429_;
            case "the_end", "end" -> Level.f_46430_;
            default -> throw new IllegalArgumentException("no dimension " + name);
        };
        server.changeDimension(player, key);
        joinClient();
        tick(20);
        return "Now in " + name + "." + newChat();
    }

    // ---------------------------------------------------------------- what the player sees

    private String look() {
        StringBuilder out = new StringBuilder();
        Level level = player.m_9236_();
        Vec3 p = player.m_20182_();
        out.append(String.format(Locale.ROOT, "Player %s in %s at %.1f %.1f %.1f, %s, level %d (%d xp)%n",
                player.m_7755_().getString(), level.m_46472_().m_135782_(), p.f_82479_, p.f_82480_, p.f_82481_,
                hp(player), player.f_36078_, player.f_36079_));
        for (MobEffectInstance effect : player.m_21220_()) {
            out.append("  effect ").append(Component.m_237115_(effect.m_19544_().m_19481_()).getString()).append(" ").append(effect.m_19557_() / 20).append("s\n");
        }
        out.append("Inventory (selected ").append(player.m_150109_().f_35977_).append("):\n");
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            ItemStack stack = inv.f_35974_.get(i);
            if (!stack.m_41619_()) out.append("  [").append(i).append("] ").append(describe(stack)).append('\n');
        }
        ItemStack held = player.m_21205_();
        if (!held.m_41619_()) {
            // The tooltip as drawn over the held stack, with the border colours the tooltip event settled on.
            GuiGraphics tooltip = new GuiGraphics();
            tooltip.m_280153_(Minecraft.m_91087_().f_91062_, held, 0, 0);
            List<String> border = new ArrayList<>();
            for (GuiGraphics.Drawn d : tooltip.drawn()) {
                if (GuiGraphics.TOOLTIP_BORDER.equals(d.text())) border.add(String.format("#%08X", d.color()));
            }
            out.append("Held item tooltip (border ").append(String.join(" to ", new java.util.LinkedHashSet<>(border))).append("):\n");
            for (GuiGraphics.Drawn d : tooltip.drawn()) {
                if (d.kind() == GuiGraphics.Kind.TOOLTIP) out.append("  ").append(d.text()).append('\n');
            }
        }
        StringBuilder blocks = new StringBuilder();
        for (var placed : level.placedBlocks().entrySet()) {
            BlockPos at = placed.getKey();
            if (placed.getValue().m_60795_() || at.distSqr(player.m_20183_()) > 16 * 16) continue;
            blocks.append("  ").append(placed.getValue()).append(" at ").append(at.m_123341_()).append(' ')
                    .append(at.m_123342_()).append(' ').append(at.m_123343_()).append('\n');
        }
        if (blocks.length() > 0) out.append("Blocks:\n").append(blocks);
        out.append("Nearby:\n");
        for (Entity e : level.m_45933_(player, new AABB(player.m_20183_()).m_82400_(32))) {
            out.append("  #").append(e.m_19879_()).append(' ').append(name(e));
            out.append(" [").append(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())).append(']');
            if (e instanceof LivingEntity living) out.append(' ').append(hp(living));
            out.append(String.format(Locale.ROOT, " at %.1f %.1f %.1f", e.m_20185_(), e.m_20186_(), e.m_20189_()));
            if (e instanceof Mob mob && mob.m_5448_() != null) out.append(" -> target ").append(name(mob.m_5448_()));
            out.append('\n');
        }
        String chat = newChat();
        if (!chat.isEmpty()) out.append("Chat:").append(chat).append('\n');
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) {
            out.append("Screen ").append(mc.f_91080_.getClass().getSimpleName()).append(":\n");
            appendTexts(out, mc.renderScreen(0, 0));
        }
        out.append("HUD:\n");
        appendTexts(out, mc.renderHud());
        return out.toString().stripTrailing();
    }

    private static void appendTexts(StringBuilder out, GuiGraphics graphics) {
        if (graphics == null) return;
        for (GuiGraphics.Drawn d : graphics.drawn()) {
            if (d.kind() == GuiGraphics.Kind.RECT || d.text() == null || d.text().isBlank()) continue;
            out.append("  (").append(d.x()).append(',').append(d.y()).append(") ");
            if (d.kind() == GuiGraphics.Kind.ITEM) out.append("item ");
            out.append(d.text()).append('\n');
        }
    }

    private String screenLine() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91080_ == null ? "" : "\nScreen open: " + mc.f_91080_.getClass().getSimpleName();
    }

    /** Chat and action-bar lines the player got since they were last shown. */
    private String newChat() {
        List<String> lines = new ArrayList<>();
        List<Component> all = player.receivedMessages();
        for (int i = chatShown; i < all.size(); i++) lines.add("\n  " + all.get(i).getString());
        chatShown = all.size();
        return String.join("", lines);
    }

    private Entity entity(String id) {
        int n = Integer.parseInt(id.replace("#", ""));
        Entity e = player.m_9236_().m_6815_(n);
        if (e == null) throw new IllegalArgumentException("no entity #" + n + " here");
        return e;
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static String describe(ItemStack stack) {
        return stack.m_41619_() ? "empty" : stack.m_41613_() + " x " + stack.m_41786_().getString();
    }

    private static String name(Entity e) {
        return e.m_5446_().getString();
    }

    private static String hp(LivingEntity e) {
        return String.format(Locale.ROOT, "%.1f/%.1f hp", e.m_21223_(), e.m_21233_());
    }
}
