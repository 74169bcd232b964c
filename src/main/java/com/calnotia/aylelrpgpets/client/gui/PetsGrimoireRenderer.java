/*
 * Draws and drives a two-page pet book on the client. Pages come in blocks per pet slot: a sheet
 * page with the portrait, level, XP and a major-stat spending panel; an optional gear page with a
 * body preview, six gear slots, seven soul receptacles and a recap; and a skill page. A host
 * screen calls onOpened, setScreenTransform, renderLeft, renderRight and renderOverlay, forwards
 * mouse clicks and scrolls, and re-reads getButtonSpecs when the runnable passed to
 * setRebuildRequester runs. Each frame reads the player's equipped card through a capability, but
 * the label and value text is rebuilt only when a hash signature of the card data changes. Player
 * choices become packets sent to the server, and the view follows once synced card data changes.
 */
package com.calnotia.aylelrpgpets.client.gui;

import com.calnotia.aylelrpgpets.api.card.IPetCard;
import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetData;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.client.PetSkillClientCache;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetCardSourcesCompat;
import com.calnotia.aylelrpgpets.item.ModPetItems;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.item.PetSoulItem;
import com.calnotia.aylelrpgpets.menu.PetCareListBuilder;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetEquip;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetGearChange;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetSkillToggle;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetStatSpend;
import com.calnotia.aylelrpgpets.network.PacketServerToClientSyncPetSoulRules;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;
import com.calnotia.aylelrpgpets.stats.PetAuraHealthBonusApplier;
import com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider;
import com.calnotia.aylelrpgpets.stats.PetStatsCalculator;
import com.calnotia.aylelrpgpets.stats.PetVanillaStatsReader;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;

import org.joml.Quaternionf;

/**
 * One shared instance holds all page, selection, hover and cache state, so nothing resets between
 * screen openings unless onOpened is called.
 */
@OnlyIn(Dist.CLIENT)
public class PetsGrimoireRenderer {

    /**
     * The only instance: the constructor is private, and all the mutable fields below belong to
     * this object.
     */
    public static final PetsGrimoireRenderer INSTANCE = new PetsGrimoireRenderer();

    // ── Layout (logical coords) ──────────────────────────────────────────────

    private static final int LEFT_W  = 220;
    /**
     * The portrait frame is square, so the 512-pixel texture is scaled by the same factor on both
     * axes: 160 / 512 = 0.3125.
     */
    private static final int PORT_W  = 160;
    private static final int PORT_H  = 160;

    /**
     * The spine width only feeds RIGHT_X1; WIN_H sets where the gear-recap footer is floored and
     * how low the gear picker may reach.
     */
    private static final int SPINE_W  = 12;
    private static final int RIGHT_W  = 210;
    private static final int WIN_H   = 490;

    private static final int RIGHT_X1 = LEFT_W + SPINE_W + RIGHT_W; // 442

    // ── Stat section ─────────────────────────────────────────────────────────

    private static final int PORT_TEX_SIZE = 512;
    /**
     * Offsets from the window top. Stat row i sits at STATS_Y + i * STAT_LINE_H, so with four
     * stats the rows start at 318, 331, 344 and 357, well above the Cancel/Confirm row at
     * CONFIRM_Y.
     */
    private static final int POINTS_Y = 305;
    private static final int STATS_Y = 318;
    private static final int STAT_LINE_H  = 13;
    private static final int CONFIRM_Y = 438;
    /**
     * The derived-stat list on the right page starts DERIVED_Y below the window top; header rows
     * advance by DERIVED_HEADER_H and value rows by DERIVED_LINE_H.
     */
    private static final int DERIVED_Y = 34;
    private static final int DERIVED_LINE_H = 9;
    private static final int DERIVED_HEADER_H = 11;
    /**
     * Side of the square "+" and "-" buttons, which also sets their x positions in
     * addStatSpinButtons.
     */
    private static final int SPIN_SIZE = 11;

    // ── Pet skill tab ──────────────────────────────────────────────────────

    private static final int SKILL_TOGGLE_Y = 190;

    // ── Grimoire tab icon ──────────────────────────────────────────────────

    public static final ResourceLocation TAB_ICON =
            new ResourceLocation("aylelrpgpets",
                    "textures/item/zombie_pet_card.png");
    public static final int TAB_ICON_SIZE = 128;

    // ── Colors ────────────────────────────────────────────────────────────────

    private static final int C_BORDER    = 0xFF8B6914;
    /**
     * Colors are ARGB ints. Each constant here has an opaque FF alpha byte except C_SLOT_HOVER
     * further down, which is a translucent white wash.
     */
    private static final int C_ORNAMENT  = 0xFFA07830;
    private static final int C_TITLE     = 0xFF4A2800;
    private static final int C_TEXT      = 0xFF3A2000;
    private static final int C_MUTED     = 0xFF8B7050;
    private static final int C_PORT_BG   = 0xFFC8A878;
    private static final int C_SEPARATOR = 0xFFC4A35A;
    private static final int C_GOLD      = 0xFFB8860B;
    private static final int C_GREEN     = 0xFF1A6B00;
    private static final int C_PENDING   = 0xFF1A6A2A;
    private static final int C_XP_BG     = 0xFFD9C9A0;
    private static final int C_XP_FILL   = 0xFFB8860B;

    /**
     * The dropdown background and hover colors are also used for the gear picker popup, so both
     * lists look alike.
     */
    private static final int C_DROPDOWN_BG    = 0xFFE8D9B0;
    private static final int C_DROPDOWN_HOVER = 0xFFD4B870;
    private static final int C_DROPDOWN_ACTIVE = 0xFFB8860B;

    // ── Stats ─────────────────────────────────────────────────────────────────

    private static final PetStatType[] STATS = PetStatType.values();

    // ── Pages per pet: sheet + skills, plus the gear page when enabled ───────

    private static final int PAGES_PER_PET = 2;

    /** Relative page within a pet block for the gear page. */
    private static final int PAGE_GEAR = 1;

    // ── Page + selection state ────────────────────────────────────────────────

    private int currentPage = 0;
    /**
     * While true, renderOverlay draws the dropdown, mouseClicked handles dropdown clicks, and the
     * stat "+"/"-" buttons are left out of getButtonSpecs. Page changes and picking an entry set
     * it back to false.
     */
    private boolean dropdownOpen = false;

    /** Card entries found in the player inventory. */
    private final List<CardEntry> cardEntries = new ArrayList<>();

    /** Dropdown geometry (logical, valid while open). */
    private int dropdownX, dropdownY, dropdownW, dropdownH;
    /**
     * Set by drawDropdown while rendering and read by mouseClicked, so a click acts on the entry
     * that was under the mouse in the last drawn frame; -1 means none.
     */
    private int hoveredEntry = -1;

    // ── Pending stat allocation (preview before confirming) ───────────────────

    private final EnumMap<PetStatType, Integer> pendingSpend = new EnumMap<>(PetStatType.class);

    // ── Button rebuild hook ───────────────────────────────────────────────────

    private Runnable rebuildRequester = null;

    // ── Position of the pet selector button (left-page coords) ────────────────

    /** These coordinates are set by drawPetLeftPage() and used by getButtonSpecs(). */
    private boolean buttonPosKnown = false;
    /**
     * The button's logical position; drawPetLeftPage sets it from the height of the content above
     * it.
     */
    private int buttonPosX = 0;
    private int buttonPosY = 0;

    // ── Draw geometry mirrored into mouse clicks (logical) ──────────────────

    private float screenDrawX = 0.0F;
    /**
     * Maps real mouse coordinates to logical book ones as (m - draw) / scale. For example, with
     * drawX 100, scale 2 and a click at x 300, the logical x is (300 - 100) / 2 = 100.
     */
    private float screenDrawY = 0.0F;
    private float screenScale = 1.0F;

    // ── Per-frame caches (rebuilt only when the equipped card/stats change) ─

    /** Reused map for each frame's total stats (avoids a map per render). */
    private final EnumMap<PetStatType, Integer> frameTotals = new EnumMap<>(PetStatType.class);

    /**
     * Integer.MIN_VALUE acts as "no cache yet", so the next refreshRenderCacheIfNeeded call
     * rebuilds; invalidateCache writes it back to force a rebuild.
     */
    private int cachedSignature = Integer.MIN_VALUE;
    /**
     * Parallel arrays indexed in STATS order. They stay empty until the first rebuild, and
     * drawMajorStatsLeft and drawMajorStatTooltip skip drawing while their length differs from
     * STATS.length.
     */
    private String[] cachedStatLabels = new String[0];
    private String[] cachedStatValues = new String[0];
    private boolean[] cachedStatBoosted = new boolean[0];
    /** Displayed total per major stat (for the stat tooltips). */
    private int[] cachedStatTotals = new int[0];
    /** Equipped-gear share of each major stat (for the stat tooltips). */
    private int[] cachedStatGear = new int[0];
    /** Summon type of the cached card (for the stat tooltips). */
    private EntityType<?> cachedStatsPetType = null;
    /** Left x and width of the stats block (for hover hit-testing). */
    private int hoverStatsRx = -1;
    /**
     * Width of the stats block. The hover area stops 32 pixels short of its right edge, where the
     * values and spinners sit.
     */
    private int hoverStatsBw = 0;
    /**
     * Derived rows for the right page; a null entry in cachedDerivedValues marks a group title
     * row.
     */
    private String[] cachedDerivedLabels = new String[0];
    private String[] cachedDerivedValues = new String[0];
    private boolean[] cachedDerivedPositive = new boolean[0];
    /**
     * Header strings for the right page's three resource columns; they are empty while the derived
     * data is not ready.
     */
    private String cachedHp = "";
    private String cachedMana = "";
    private String cachedEndurance = "";
    private String cachedPointsLine = "";

    /** Skill active state the toggle button was last built for (-1 = unknown).
     *  A change triggers a rebuild so the button shows the right label. */
    private int publishedSkillState = -1;

    // ── Cached "Pet Skills" tab content (rebuilt when card/tier/skill changes) ──

    private int cachedSkillSignature = Integer.MIN_VALUE;
    /**
     * Text of the skill page, rebuilt by refreshSkillCacheIfNeeded only when its own signature
     * changes.
     */
    private String cachedSkillName = "";
    private String cachedSkillLevel = "";
    private List<FormattedCharSequence> cachedSkillDescLines = new ArrayList<>();
    private String[] cachedSkillLabels = new String[0];
    private String[] cachedSkillValues = new String[0];

    // ── Cached "Gear" tab content (rebuilt when the card or its gear changes) ──

    private static final int GEAR_SLOT_SIZE = 22;
    /** Slot Y centers (relative to the window top). */
    private static final int[] GEAR_SLOT_CENTER_Y = {110, 150, 230, 268, 190, 190};
    /**
     * Slot order is head, chest, legs, feet, offhand, weapon. Head, chest and weapon sit on the
     * left at centre Y 110, 150 and 190; legs, feet and offhand sit on the right at 230, 268 and
     * 190.
     */
    private static final boolean[] GEAR_SLOT_ON_LEFT = {true, true, false, false, false, true};
    /**
     * Translation keys for the slot labels, in the same six-slot order as the arrays around them.
     */
    private static final String[] GEAR_SLOT_LABEL_KEYS = {
            "aylelrpgpets.grimoire.gear.slot.head", "aylelrpgpets.grimoire.gear.slot.chest",
            "aylelrpgpets.grimoire.gear.slot.legs", "aylelrpgpets.grimoire.gear.slot.feet",
            "aylelrpgpets.grimoire.gear.slot.offhand", "aylelrpgpets.grimoire.gear.slot.weapon"};
    /**
     * Placeholder sprites drawn faded in empty slots, one per slot in the same order. The weapon
     * entry is built from a plain item path instead of a constant.
     */
    private static final ResourceLocation[] GEAR_EMPTY_SPRITES = {
            InventoryMenu.f_39693_, InventoryMenu.f_39694_, InventoryMenu.f_39695_,
            InventoryMenu.f_39696_, InventoryMenu.f_39697_,
            new ResourceLocation("minecraft", "item/empty_slot_sword")};

    /** Default normalized (u, v) anchor per gear slot (head, chest, legs, feet,
     *  offhand, weapon) inside the model box; v = 1 is the feet line. Used when
     *  the card doesn't provide its own anchors. */
    private static final float[] DEFAULT_GEAR_ANCHORS = {
            0.5f, 0.12f, 0.5f, 0.36f, 0.56f, 0.70f,   // head, chest, legs
            0.56f, 0.97f, 0.72f, 0.50f, 0.28f, 0.50f  // feet, offhand, weapon
    };
    /** Model box width, top offset from the window top, and height (logical pixels). */
    private static final int GEAR_MODEL_W = 128;
    /**
     * The model box is 128 by 186, so its bottom, the shared foot line, is 88 + 186 = 274 below
     * the window top.
     */
    private static final int GEAR_MODEL_TOP = 88;
    private static final int GEAR_MODEL_H = 186;

    // ── Souls zone (bottom of the gear page) ─────────────────────────────────

    private static final int SOULS_Y = 296;
    /**
     * Seven boxes of 22 with gaps of 4 make a row 7 * 26 - 4 = 178 pixels wide.
     */
    private static final int SOUL_SIZE = 22;
    private static final int SOUL_GAP = 4;

    // ── Gear picker popup ────────────────────────────────────────────────────

    private static final int GEAR_PICKER_MAX_ROWS = 12;
    /**
     * At most 12 candidate rows of 18 pixels are visible, which is 216 pixels before the header
     * and the arrow rows.
     */
    private static final int GEAR_PICKER_ROW_H = 18;
    /** First visible row of the picker's candidate list. */
    private int gearPickerScroll = 0;
    /** -1 / 1 while the mouse hovers the "previous" / "more" arrow row, 0 otherwise. */
    private int hoveredGearArrow = 0;
    /**
     * Picker width. It also sets the text clip widths, for example (168 - 8) * 4 / 3 = 213
     * unscaled pixels for the header.
     */
    private static final int GEAR_PICKER_W = 168;
    private static final int C_SLOT_BG = 0xFFD9C497;
    private static final int C_SLOT_LOCKED = 0xFFC8B48A;
    private static final int C_SLOT_HOVER = 0x40FFFFFF;
    /**
     * Text color of the "Remove" picker entry; the dropdown's "No pet" entry uses the same red as
     * a literal.
     */
    private static final int C_REMOVE = 0xFFAA0000;

    /** Soul box rects (logical) + the open/locked flags of the last render. */
    private final int[] soulBoxX = new int[7];
    /**
     * Y of the soul row in the last gear-page render; -1 until then, and drawGearOverlay skips
     * soul tooltips while it is negative.
     */
    private int soulBoxY = -1;
    /**
     * Open flags from the last render, kept so the tooltips match the drawn padlocks without
     * asking the rules again.
     */
    private final boolean[] soulBoxOpen = new boolean[7];

    /** Cached soul contents, refreshed with the gear cache. */
    private PetCardItem.SoulOnCard[] cachedSouls = new PetCardItem.SoulOnCard[7];

    /** Slot rects (logical, left page) used for hover + the picker anchors. */
    private final int[] gearSlotX = new int[6];
    /**
     * Set by drawGearLeftPage each time it draws the slots. gearSlotsKnown gates hover and clicks,
     * so stale rectangles from a page without a card are not hit-tested.
     */
    private final int[] gearSlotY = new int[6];
    private boolean gearSlotsKnown = false;
    /**
     * Page x, width and window top from the last gear render; drawGearPicker clamps the popup
     * inside them.
     */
    private int gearPageX = 0;
    private int gearPageW = LEFT_W;
    private int gearWinY = 0;

    /**
     * Slot under the mouse in the last overlay pass, or -1.
     */
    private int hoveredGearSlot = -1;
    /** Slot whose picker popup is open (-1 = closed). */
    private int gearPickerSlot = -1;
    /**
     * Absolute index into gearEntries of the hovered row, not its visible position, so scrolling
     * needs no remapping at click time.
     */
    private int hoveredGearEntry = -1;
    /** Last seen snapshot revision of the leveling gear sources. */
    private int gearSourcesRevisionSeen = Integer.MIN_VALUE;
    /**
     * Candidates of the open picker, rebuilt by buildGearEntries; the popup position and height
     * below are set while it is drawn.
     */
    private final List<GearEntry> gearEntries = new ArrayList<>();
    private int gearPickerX, gearPickerY, gearPickerH;

    // ── Cached "Pet Gear" tab content (rebuilt when card/gear changes) ───────

    /** Preview entity per summon type. */
    private final Map<EntityType<?>, LivingEntity> gearPreviewEntities = new HashMap<>();

    /**
     * Gear-page cache: cachedGear and cachedSouls are the card's contents as of the last signature
     * change, and the slots, overlay, picker and recap all read them.
     */
    private int cachedGearSignature = Integer.MIN_VALUE;
    private ItemStack[] cachedGear = new ItemStack[0];
    private String[] cachedGearSlotLabels = new String[0];
    private List<FormattedCharSequence> cachedGearHintLines = new ArrayList<>();
    private List<FormattedCharSequence> cachedGearFooterLines = new ArrayList<>();

    /** Laid-out rows of the RIGHT recap page (rebuilt with the signature). */
    private final List<String[]> cachedGearRows = new ArrayList<>();

    /**
     * Private so that INSTANCE stays the only renderer.
     */
    private PetsGrimoireRenderer() {}

    // ── Button specs ──────────────────────────────────────────────────────────

    /**
     * Returns the list of buttons that should exist in the current page.
     */
    public List<ButtonSpec> getButtonSpecs() {
        // Button positions are logical book coordinates. The list is rebuilt whenever
        // requestRebuild runs, so each lambda reads live state when clicked instead of state
        // captured at build time.
        List<ButtonSpec> specs = new ArrayList<>();
        // May be an empty stack when no player, no capability or no card is present; the checks
        // below test for that.
        ItemStack stack = equippedStack();

        // The selector button exists only after drawPetLeftPage has recorded its position. On the
        // first sheet frame it is missing, and the rebuild requested by that draw adds it.
        if (isSheetPage() && buttonPosKnown) {
            specs.add(new ButtonSpec(buttonPosX, buttonPosY, 120, 14,
                    Component.m_237115_(dropdownOpen
                            ? "aylelrpgpets.grimoire.btn.close_dropdown"
                            : "aylelrpgpets.grimoire.btn.choose_pet"),
                    () -> {
                        dropdownOpen = !dropdownOpen;
                        if (dropdownOpen) refreshCardEntries();
                        requestRebuild();
                    }));
        }

        // Spinners are offered only on the sheet, with a card, with derived stats available, and
        // while the dropdown is not open.
        if (isSheetPage() && !stack.m_41619_()
                && PetDerivedStatsProvider.isAvailable() && !dropdownOpen) {
            addStatSpinButtons(specs, stack);
        }

        if (isSkillPage()) {
            // Records what the toggle button shows: -1 if no button was added, otherwise 1 or 0
            // for the skill's active state. drawSkillsLeftPage compares this with the live state
            // and asks for a rebuild when they differ.
            int specsBefore = specs.size();
            addSkillToggleButton(specs, stack);
            publishedSkillState = specs.size() == specsBefore ? -1
                    : (PetCardItem.isSkillActive(stack) ? 1 : 0);
        }

        // ── Page navigation ───────────────────────────────────────────────────
        int pages = getPageCount();
        // With a single page there is no navigation; zero slots (no player) gives zero pages and
        // no buttons either.
        if (pages > 1) {
            int navY = 468;
            // Each page change closes the dropdown and the picker and drops pending points,
            // because the confirm button sends to currentSlot(); points queued for slot 0 must not
            // be confirmed after moving to slot 1.
            if (currentPage > 0) {
                specs.add(new ButtonSpec(10, navY, 20, 14,
                        Component.m_237113_("<"),
                        () -> { currentPage--; dropdownOpen = false; closeGearPicker(); clearPending(); requestRebuild(); }));
            }
            if (currentPage < pages - 1) {
                // The forward arrow sits at 160 + 252 = 412, near the right page's edge, mirroring
                // the back arrow at 10.
                specs.add(new ButtonSpec(PORT_W + 252, navY, 20, 14,
                        Component.m_237113_(">"),
                        () -> { currentPage++; dropdownOpen = false; closeGearPicker(); clearPending(); requestRebuild(); }));
            }
        }

        return specs;
    }

    /**
     * "+" / "-" buttons next to each stat row plus Cancel/Confirm once a
     * spend is pending.
     */
    private void addStatSpinButtons(List<ButtonSpec> specs, ItemStack stack) {
        // Points left after pending spends, read once for this build: the "+" buttons appear only
        // while it is above zero.
        int remaining = availablePoints(stack);
        // Spinners are right-aligned on the page: plus at 220 - 10 - 11 = 199 and minus at 199 -
        // 11 - 2 = 186.
        int plusX = LEFT_W - 10 - SPIN_SIZE;
        int minusX = plusX - SPIN_SIZE - 2;
        for (int i = 0; i < STATS.length; i++) {
            PetStatType stat = STATS[i];
            // The same row offset as drawMajorStatsLeft, which adds winY when it draws the rows.
            int y = STATS_Y + i * STAT_LINE_H;
            if (remaining > 0) {
                specs.add(new ButtonSpec(plusX, y, SPIN_SIZE, SPIN_SIZE,
                        Component.m_237113_("+"), () -> {
                            // Re-check the LIVE card: a synced stat change while
                            // the spend panel is open must not overshoot the pool.
                            if (availablePoints(equippedStack()) <= 0) return;
                            // merge adds one to an existing count or starts it at 1, and the
                            // invalidated cache makes the next frame show the new total in the
                            // pending color.
                            pendingSpend.merge(stat, 1, Integer::sum);
                            invalidateCache();
                            requestRebuild();
                        }));
            }
            // A "-" appears only for stats that have points queued, so pending counts cannot go
            // below zero.
            if (pendingSpend.getOrDefault(stat, 0) > 0) {
                specs.add(new ButtonSpec(minusX, y, SPIN_SIZE, SPIN_SIZE,
                        Component.m_237113_("-"), () -> {
                            int current = pendingSpend.getOrDefault(stat, 0);
                            // At one point the key is removed rather than set to 0, because
                            // pendingSpend.isEmpty() decides whether Cancel and Confirm are
                            // offered.
                            if (current <= 1) pendingSpend.remove(stat);
                            else pendingSpend.put(stat, current - 1);
                            invalidateCache();
                            requestRebuild();
                        }));
            }
        }
        // Cancel and Confirm exist only while some stat has points queued.
        if (pendingSpend.isEmpty()) return;

        int btnW = 64;
        int pairW = btnW * 2 + 4;
        // The two 64-wide buttons and their 4-pixel gap are centred: pair width 132, cancel at
        // (220 - 132) / 2 = 44, confirm at 44 + 68 = 112.
        int cancelX = (LEFT_W - pairW) / 2;
        int validX = cancelX + btnW + 4;
        specs.add(new ButtonSpec(cancelX, CONFIRM_Y, btnW, 14,
                Component.m_237115_("aylelrpgpets.grimoire.btn.cancel_stats"), () -> { clearPending(); requestRebuild(); }));
        specs.add(new ButtonSpec(validX, CONFIRM_Y, btnW, 14,
                Component.m_237115_("aylelrpgpets.grimoire.btn.confirm_stats"), () -> {
                    // One request is sent per stat with a positive count; the local queue is then
                    // cleared, and the shown totals follow once the server syncs the card.
                    for (var e : pendingSpend.entrySet()) {
                        if (e.getValue() != null && e.getValue() > 0) {
                            PetNetworkChannel.CHANNEL.sendToServer(
                                    new PacketClientToServerRequestPetStatSpend(
                                            currentSlot(), e.getKey(), e.getValue()));
                        }
                    }
                    clearPending();
                    requestRebuild();
                }));
    }

    /** Activate/deactivate button of the "Pet Skills" page (pets with a skill only). */
    private void addSkillToggleButton(List<ButtonSpec> specs, ItemStack stack) {
        // The toggle is offered only for a living pet, with derived stats available, skill data
        // loaded, and a skill entry for this card id; any failed check adds no button.
        if (stack.m_41619_()) return;
        // Dead pets can't use their skill — no button to offer a doomed toggle.
        if (PetCardItem.isDead(stack)) return;
        if (!PetDerivedStatsProvider.isAvailable()) return;
        if (!PetSkillClientCache.isLoaded()) return;
        IPetCard card = equippedCard();
        if (card == null) return;
        if (PetSkillClientCache.get(card.getCardId()) == null) return;

        // Label of the OPPOSITE action.
        boolean on = PetCardItem.isSkillActive(stack);
        // Centred 120-wide button: (220 - 120) / 2 = 50.
        int btnW = 120;
        int btnX = (LEFT_W - btnW) / 2;
        specs.add(new ButtonSpec(btnX, SKILL_TOGGLE_Y, btnW, 14,
                Component.m_237115_(on
                        ? "aylelrpgpets.grimoire.skills.btn.deactivate"
                        : "aylelrpgpets.grimoire.skills.btn.activate"), () -> {
            // Reads the live state at click time instead of the captured flag, so a state synced
            // after the last rebuild still sends its inverse.
            boolean current = PetCardItem.isSkillActive(equippedStack());
            PetNetworkChannel.CHANNEL.sendToServer(
                    new PacketClientToServerRequestPetSkillToggle(currentSlot(), !current));
        }));
    }

    /**
     * Points the card offers minus everything queued, floored at 0. For example, 5 available with
     * 2 queued leaves 3; a synced drop to 1 available leaves 0, not -1.
     */
    private int availablePoints(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        int pending = 0;
        // Null counts are skipped when summing.
        for (Integer v : pendingSpend.values()) if (v != null) pending += v;
        return Math.max(0, PetStatsCalculator.getAvailableStatPoints(stack) - pending);
    }

    /**
     * Also invalidates the caches, because queued points are part of the displayed totals and of
     * the signature.
     */
    private void clearPending() {
        pendingSpend.clear();
        invalidateCache();
    }

    /** Forces a re-read of the equipped card + stats on the next frame. */
    private void invalidateCache() {
        // Both sheet and skill caches are reset; the gear cache keeps its own signature and is not
        // touched here.
        cachedSignature = Integer.MIN_VALUE;
        cachedSkillSignature = Integer.MIN_VALUE;
    }

    public void setRebuildRequester(Runnable requester) { this.rebuildRequester = requester; }

    private void requestRebuild() {
        // Does nothing until a host has registered a requester.
        if (rebuildRequester != null) rebuildRequester.run();
    }

    /** To call when the screen opens. */
    public void onOpened() {
        // Because the instance outlives each screen, every open starts on page 0 with no popup, no
        // pending points, and button and slot positions relearned from the first draw.
        dropdownOpen = false;
        hoveredEntry = -1;
        closeGearPicker();
        gearSlotsKnown = false;
        buttonPosKnown = false;
        currentPage  = 0;
        clearPending();
        // The dropdown list is filled once here and again each time the dropdown opens, not while
        // it stays open.
        refreshCardEntries();
    }

    /**
     * Gives the renderer the book's draw geometry (logical → real position of
     * this frame) so click handlers can test the slots without re-rendering.
     */
    public void setScreenTransform(float drawX, float drawY, float scale) {
        this.screenDrawX = drawX;
        this.screenDrawY = drawY;
        this.screenScale = scale;
    }

    private int getSlotCount() {
        Minecraft mc = Minecraft.m_91087_();
        // No player means zero slots, hence zero pages.
        if (mc.f_91074_ == null) return 0;
        return mc.f_91074_.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA)
                .map(PlayerPetData::getSlotCount).orElse(0);
    }

    /** Total pages = pet slots × pages per pet. */
    private int getPageCount() {
        // For example, 3 slots with the gear page enabled give 3 * 3 = 9 pages; without it, 3 * 2
        // = 6.
        return getSlotCount() * pagesPerPet();
    }

    // ── The gear page only exists when worn-gear rules are available ─────────
    private static boolean hasGearPage() { return PetDerivedStatsProvider.hasWornGearRules(); }
    /**
     * Two pages per pet, or three when worn-gear rules exist, in which case the gear page sits
     * between the sheet and the skills.
     */
    private static int pagesPerPet() { return PAGES_PER_PET + (hasGearPage() ? 1 : 0); }

    /**
     * Integer division maps a page to its pet slot: with three pages per pet, page 5 is slot 1.
     */
    private int currentSlot() { return currentPage / pagesPerPet(); }
    /** The skills page is the last page of each pet block. */
    private boolean isSkillPage() {
        int perPet = pagesPerPet();
        // The skill page is the last index of the block: 5 % 3 == 2 marks page 5 as slot 1's skill
        // page.
        return currentPage % perPet == perPet - 1;
    }
    private boolean isGearPage() {
        // Without gear rules, index 1 is the skill page, so the hasGearPage check keeps it from
        // also counting as the gear page.
        return hasGearPage() && currentPage % pagesPerPet() == PAGE_GEAR;
    }
    /**
     * Index 0 of each block is the sheet.
     */
    private boolean isSheetPage() { return currentPage % pagesPerPet() == 0; }

    private ItemStack equippedStack() {
        Minecraft mc = Minecraft.m_91087_();
        // The empty stack stands in for "nothing equipped", so callers test emptiness instead of
        // null.
        if (mc.f_91074_ == null) return ItemStack.f_41583_;
        return mc.f_91074_.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA)
                .map(d -> d.getEquippedPetCard(currentSlot()))
                .orElse(ItemStack.f_41583_);
    }

    private IPetCard equippedCard() {
        ItemStack stack = equippedStack();
        // Empty stack yields null; a non-empty stack whose card lookup fails also yields null.
        if (stack.m_41619_()) return null;
        return PetCardItem.getPetCard(stack);
    }

    /**
     * Lists all the PetCardItems in the player's main inventory, as well as
     * the empty option ("No pet").
     */
    private void refreshCardEntries() {
        // Each entry keeps the inventory index that mouseClicked sends in the equip request.
        cardEntries.clear();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Entry "No pet" — at the very top, only while a pet is equipped
        if (!equippedStack().m_41619_()) {
            // The "No pet" entry carries inventory slot -1, which is sent unchanged in the equip
            // packet when picked.
            cardEntries.add(new CardEntry(-1,
                    Component.m_237115_("aylelrpgpets.grimoire.dropdown.none").getString(),
                    0xFFAA0000));
        }

        // Only the main inventory list is scanned; entries keep their index in that list.
        NonNullList<ItemStack> items = mc.f_91074_.m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!(stack.m_41720_() instanceof PetCardItem)) continue;
            IPetCard card = PetCardItem.getPetCard(stack);
            // Card items whose card lookup yields null are left out.
            if (card == null) continue;
            int tier = PetCardItem.getCardLevel(stack);
            int color = PetTooltipStyle.getBorderColor(card.getRarity());
            String label = Component.m_237115_(card.getTranslationKey()).getString()
                    + " +" + tier;
            if (PetCardItem.hasCustomName(stack)) {
                label += " — " + PetCardItem.getCustomName(stack);
            }
            // Clipped to 155 pixels so it fits the 165-wide dropdown after its padding.
            String displayName = mc.f_91062_.m_92834_(label, 155);
            cardEntries.add(new CardEntry(i, displayName, color));
        }
    }

    // ── Left page (content specific to the current card) ─────────────────────

    /**
     * @param lx    x start of the left page
     * @param winY  top of the window
     * @param leftW page width
     * @param winH  window height
     */
    public void renderLeft(GuiGraphics g, int lx, int winY, int leftW, int winH) {
        // Reset every frame and set again only by drawMajorStatsLeft, so stat tooltips appear only
        // while the sheet's stats are actually painted.
        hoverStatsRx = -1; // re-armed by the sheet's section when it paints
        // Exactly one left-page layout is drawn per call; the skill check comes first, matching
        // isSkillPage's definition of the last page.
        if (isSkillPage()) { drawSkillsLeftPage(g, lx, winY, leftW, winH); return; }
        if (isGearPage()) { drawGearLeftPage(g, lx, winY, leftW); return; }
        drawPetLeftPage(g, lx, winY, leftW, winH);
    }

    /** Right page: nothing on the skills page, the recap on the gear page, stats otherwise. */
    public void renderRight(GuiGraphics g, int rx, int winY, int rightW, int winH) {
        // The skill page leaves the right page empty.
        if (isSkillPage()) return;
        if (isGearPage()) { drawGearRightPage(g, rx, winY, rightW); return; }
        // With derived stats the right page shows the leveling sheet, otherwise the entity's
        // vanilla attributes.
        if (PetDerivedStatsProvider.isAvailable()) {
            drawLevelingRightPage(g, rx, winY, rightW, winH);
        } else {
            drawVanillaRightPage(g, rx, winY, rightW, winH);
        }
    }

    /** Pet illustration, bars, bio — and the action button below, on "choose a pet". */
    private void drawPetLeftPage(GuiGraphics g, int lx, int winY, int leftW, int winH) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Horizontal centre of the page content, shifted 10 left of lx; for lx 20 and width 220 it
        // is 120. bw leaves 12 pixels each side.
        int cx = lx - 10 + leftW / 2;
        int bw = leftW - 24;
        int y  = winY + 10;

        ItemStack stack = equippedStack();
        IPetCard card   = equippedCard();

        // ── Horizontal title ──────────────────────────────────────────────────
        String title;
        int titleColor;
        if (card != null) {
            // Card level shown as "+N" after the name, in the rarity border color; without a card
            // the title is the red "no pet" text.
            int tier = PetCardItem.getCardLevel(stack);
            title = Component.m_237115_(card.getTranslationKey()).getString() + " +" + tier;
            titleColor = PetTooltipStyle.getBorderColor(card.getRarity());
        } else {
            title = Component.m_237115_("aylelrpgpets.grimoire.no_pet").getString();
            titleColor = 0xFFAA0000;
        }
        g.m_280056_(font, title, cx - font.m_92895_(title) / 2, y, titleColor, false);
        y += 13;

        if (card != null) {
            if (PetCardItem.hasCustomName(stack)) {
                String petName = Component.m_237110_("aylelrpgpets.grimoire.pet_name",
                        PetCardItem.getCustomName(stack)).getString();
                g.m_280056_(font, petName, cx - font.m_92895_(petName) / 2, y, C_TITLE, false);
                y += 12;
            }

            // A maxLevel of 0 or less never counts as maxed. Integer.MAX_VALUE shows "∞" and
            // counts as maxed only if the level reaches it.
            int petLevel = PetCardItem.getPetLevel(stack);
            int maxLevel = card.getMaxPetLevel(PetCardItem.getCardLevel(stack));
            boolean atMax = maxLevel > 0 && petLevel >= maxLevel;

            // ── Level ─────────────────────────────────────────────────────────
            String levelLine = Component.m_237110_("aylelrpgpets.grimoire.level",
                    String.valueOf(petLevel),
                    maxLevel == Integer.MAX_VALUE ? "∞" : String.valueOf(maxLevel)).getString();
            g.m_280056_(font, levelLine, cx - font.m_92895_(levelLine) / 2, y, C_TITLE, false);
            y += 13;

            // ── XP bar ────────────────────────────────────────────────────────
            // At max level the bar is full gold and the text tagged "MAX".
            long xpRequired = atMax ? 0 : xpRequiredForNextLevel(petLevel);
            long xpCurrent  = PetCardItem.getPetXP(stack);
            int barX = cx - bw / 2;
            g.m_280509_(barX, y, barX + bw, y + 5, C_XP_BG);
            // Fill fraction of the bar. For example, 30 of 120 XP gives 0.25, so a 196-wide bar
            // fills 49 pixels. A required value of 0 or less shows an empty bar instead of
            // dividing by zero.
            float progress = atMax ? 1f
                    : (xpRequired <= 0 ? 0f : Math.min(1f, (float) xpCurrent / xpRequired));
            if (progress > 0f) {
                g.m_280509_(barX, y, barX + (int)(bw * progress), y + 5, C_XP_FILL);
            }
            drawBorder(g, barX - 1, y - 1, bw + 2, 7);
            y += 11;

            String xpLine = atMax
                    ? Component.m_237115_("aylelrpgpets.grimoire.xp_max").getString()
                    : Component.m_237110_("aylelrpgpets.grimoire.xp",
                        String.valueOf(xpCurrent), String.valueOf(xpRequired)).getString();
            g.m_280056_(font, xpLine, cx - font.m_92895_(xpLine) / 2, y, C_MUTED, false);
            y += 13;
        }

        // ── Illustration (512×512 texture displayed in PORT_W×PORT_H) ───────
        int portX = cx - PORT_W / 2;
        g.m_280509_(portX, y, portX + PORT_W, y + PORT_H, C_PORT_BG);
        if (card != null) {
            var portrait = new ResourceLocation("aylelrpgpets",
                    "textures/gui/pet_portrait_" + card.getCardId() + ".png");
            float sx = (float) PORT_W / PORT_TEX_SIZE;
            float sy = (float) PORT_H / PORT_TEX_SIZE;
            // The pose stack is pushed, moved to the frame and scaled by 160/512 so the full
            // 512-pixel texture lands in the 160-pixel frame, then popped so later draws are
            // unscaled.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(portX, y, 0f);
            g.m_280168_().m_85841_(sx, sy, 1f);
            g.m_280163_(portrait, 0, 0, 0f, 0f, PORT_TEX_SIZE, PORT_TEX_SIZE, PORT_TEX_SIZE, PORT_TEX_SIZE);
            g.m_280168_().m_85849_();
        } else {
            // Without a card a centred "?" fills the frame.
            String q = "?";
            g.m_280056_(font, q, portX + PORT_W / 2 - font.m_92895_(q) / 2,
                    y + PORT_H / 2 - 4, C_MUTED, false);
        }
        drawBorder(g, portX, y, PORT_W, PORT_H);
        drawCorners(g, portX, y, PORT_W, PORT_H);
        y += PORT_H + 6;

        // ── Book-specific RP info ───────────────────────────────────────
        if (card != null) {
            String collection = Component.m_237110_("aylelrpgpets.grimoire.collection_number",
                    String.format("%03d", card.getCollectionNumber())).getString();
            g.m_280056_(font, collection, cx - font.m_92895_(collection) / 2, y, C_GOLD, false);
            y += 12;

            // Kill counter (always shown: 0 for a pet that hasn't fought)
            String kills = Component.m_237110_("aylelrpgpets.grimoire.kills",
                    String.valueOf(PetCardItem.getKills(stack))).getString();
            g.m_280056_(font, kills, cx - font.m_92895_(kills) / 2, y, C_MUTED, false);
            y += 11;

            String playerKills = Component.m_237110_("aylelrpgpets.grimoire.player_kills",
                    String.valueOf(PetCardItem.getPlayerKills(stack))).getString();
            g.m_280056_(font, playerKills, cx - font.m_92895_(playerKills) / 2, y, C_MUTED, false);
            y += 12;

            // The separator starts at lx, not at the centred text column.
            g.m_280509_(lx, y, lx + bw, y + 1, C_SEPARATOR);
            y += 6;
            // The RP description is only shown without leveling.
            if (!PetDerivedStatsProvider.isAvailable()) {
                for (String rpKey : card.getRpDescriptionKeys()) {
                    for (FormattedCharSequence line : font.m_92923_(Component.m_237115_(rpKey), bw)) {
                        g.m_280649_(font, line, cx - bw / 2, y, C_MUTED, false);
                        y += 10;
                    }
                }
            }
        } else {
            String hint = Component.m_237115_("aylelrpgpets.grimoire.equip_hint").getString();
            for (FormattedCharSequence line : font.m_92923_(Component.m_237113_(hint), bw)) {
                g.m_280649_(font, line, cx - bw / 2, y, C_MUTED, false);
                y += 10;
            }
        }

        // ── "Choose a pet" button position (taken in account by getButtonSpecs) ───
        int btnX = 50;
        int btnY = y + 6;
        // A rebuild is asked for only when the position moves, so a stable layout does not rebuild
        // buttons every frame.
        if (!buttonPosKnown || buttonPosX != btnX || buttonPosY != btnY) {
            buttonPosX    = btnX;
            buttonPosY    = btnY;
            buttonPosKnown = true;
            requestRebuild();
        }

        // The spending panel is drawn at fixed offsets from the window top, independent of the y
        // reached above.
        if (card != null && PetDerivedStatsProvider.isAvailable()) {
            drawMajorStatsLeft(g, font, stack, lx, winY, bw, cx);
        }
    }

    /** Points line + the major stats, with room for the +/- spinners. */
    private void drawMajorStatsLeft(GuiGraphics g, Font font, ItemStack stack,
                                    int lx, int winY, int bw, int cx) {
        // Ready once the derived-stat data (and, for an active skill, the skill
        // data) has arrived.
        boolean ready = PetDerivedStatsProvider.isReadyForDisplay()
                && (!PetCardItem.isSkillActive(stack)
                || PetSkillClientCache.isLoaded());
        refreshRenderCacheIfNeeded(stack, ready);
        // Skipped while the cache was never built, which is the case when the card lookup failed
        // in the refresh.
        if (cachedStatLabels.length != STATS.length) return;

        g.m_280056_(font, cachedPointsLine,
                cx - font.m_92895_(cachedPointsLine) / 2, winY + POINTS_Y, C_TITLE, false);

        // Values are right-aligned 32 pixels before the block's right edge, leaving the gap where
        // the "+" and "-" buttons sit.
        int valueRight = lx + bw - 32;
        for (int i = 0; i < STATS.length; i++) {
            int y = winY + STATS_Y + i * STAT_LINE_H;
            g.m_280056_(font, cachedStatLabels[i], lx, y + 1, C_TEXT, false);
            String value = cachedStatValues[i];
            // Pending color takes priority, then green for gear or soul bonuses, then gold for
            // plain values.
            int color = pendingSpend.getOrDefault(STATS[i], 0) > 0 ? C_PENDING
                    : (i < cachedStatBoosted.length && cachedStatBoosted[i]) ? C_GREEN : C_GOLD;
            g.m_280056_(font, value, valueRight - font.m_92895_(value), y + 1, color, false);
        }
        // Hover hit-test anchors for the stat tooltips (drawMajorStatTooltip).
        hoverStatsRx = lx;
        hoverStatsBw = bw;
    }

    /** Right page without leveling: the pet's vanilla attributes. */
    private void drawVanillaRightPage(GuiGraphics g, int rx, int winY, int rightW, int winH) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Same centring and margins as the leveling page; bw is the right width minus 20.
        int rcx = rx - 10 + rightW / 2;
        int bw  = rightW - 20;
        int y   = winY + 10;

        String title = Component.m_237115_("aylelrpgpets.grimoire.section.stats").getString();
        g.m_280056_(font, title, rcx - font.m_92895_(title) / 2, y, C_TITLE, false);
        y += 14;
        g.m_280509_(rx, y, rx + bw, y + 1, C_SEPARATOR);
        y += 8;

        IPetCard card = equippedCard();
        if (card == null) {
            String msg = Component.m_237115_("aylelrpgpets.grimoire.stats.no_pet").getString();
            g.m_280056_(font, msg, rcx - font.m_92895_(msg) / 2, y + 20, C_MUTED, false);
            return;
        }

        // Values come from the summoned entity's vanilla attributes, not from the pet's spent
        // stats.
        PetVanillaStatsReader.PetVanillaStats stats = PetVanillaStatsReader.read(card);
        y = drawStatLine(g, font, rx, y, bw, "aylelrpgpets.grimoire.stat.health", stats.maxHealth());
        y = drawStatLine(g, font, rx, y, bw, "aylelrpgpets.grimoire.stat.damage", stats.attackDamage());
        y = drawStatLine(g, font, rx, y, bw, "aylelrpgpets.grimoire.stat.armor", stats.armor());
        y = drawStatLine(g, font, rx, y, bw, "aylelrpgpets.grimoire.stat.toughness", stats.armorToughness());
        y = drawStatLine(g, font, rx, y, bw, "aylelrpgpets.grimoire.stat.speed", stats.movementSpeed());

        y += 6;
        g.m_280509_(rx, y, rx + bw, y + 1, C_SEPARATOR);
        y += 10;
        String skillsMsg = Component.m_237115_("aylelrpgpets.grimoire.skills.needs_leveling").getString();
        for (FormattedCharSequence line : font.m_92923_(Component.m_237113_(skillsMsg), bw)) {
            g.m_280649_(font, line, rcx - bw / 2, y, C_MUTED, false);
            y += 10;
        }
    }

    private int drawStatLine(GuiGraphics g, Font font, int rx, int y, int bw, String labelKey, double value) {
        String label = Component.m_237115_(labelKey).getString();
        // Two decimals, so 0.3 speed shows as "0.30". Each line advances y by 12 and returns it
        // for chaining.
        String text = String.format("%.2f", value);
        g.m_280056_(font, label, rx + 4, y, C_TEXT, false);
        g.m_280056_(font, text, rx + bw - 4 - font.m_92895_(text), y, C_GOLD, false);
        return y + 12;
    }

    /** Right page with leveling: HP/mana/endurance header + the derived stat rows. */
    private void drawLevelingRightPage(GuiGraphics g, int rx, int winY, int rightW, int winH) {
        Font font = Minecraft.m_91087_().f_91062_;
        int rcx = rx - 10 + rightW / 2;
        int bw  = rightW - 20;

        ItemStack stack = equippedStack();
        // With no card, or a card that does not resolve, only the message is shown and the caches
        // are not refreshed.
        if (stack.m_41619_() || PetCardItem.getPetCard(stack) == null) {
            String msg = Component.m_237115_("aylelrpgpets.grimoire.stats.no_pet").getString();
            g.m_280056_(font, msg, rcx - font.m_92895_(msg) / 2, winY + 40, C_MUTED, false);
            return;
        }

        boolean ready = PetDerivedStatsProvider.isReadyForDisplay()
                && (!PetCardItem.isSkillActive(stack) || PetSkillClientCache.isLoaded());
        // Shared with the sheet's left page, so whichever page draws first in a frame does the
        // rebuild and the other finds the signature unchanged.
        refreshRenderCacheIfNeeded(stack, ready);

        if (ready) {
            // Three equal columns across bw. With bw 190 the third is 63, and the centres fall at
            // rx+35, rx+98 and rx+161.
            int third = bw / 3;
            drawCentered(g, font, cachedHp, rx + 4 + third / 2, winY + 10, C_GOLD);
            drawCentered(g, font, cachedMana, rx + 4 + third + third / 2, winY + 10, C_GOLD);
            drawCentered(g, font, cachedEndurance, rx + 4 + third * 2 + third / 2, winY + 10, C_GOLD);
        }

        int y = winY + DERIVED_Y;
        g.m_280509_(rx, y - 6, rx + bw, y - 5, C_SEPARATOR);
        // The separator is drawn before the loading test, so the page keeps its outline while data
        // is pending.
        if (!ready) {
            String loading = Component.m_237115_("aylelrpgpets.grimoire.stats.loading").getString();
            g.m_280056_(font, loading, rcx - font.m_92895_(loading) / 2, y + 6, C_MUTED, false);
            return;
        }

        for (int i = 0; i < cachedDerivedLabels.length; i++) {
            String value = cachedDerivedValues[i];
            // Group title rows are centred and taller; value rows are left label, right value,
            // green when positive.
            if (value == null) {
                // Group title row
                String title = cachedDerivedLabels[i];
                g.m_280056_(font, title, rcx - font.m_92895_(title) / 2, y + 2, C_TITLE, false);
                y += DERIVED_HEADER_H;
            } else {
                g.m_280056_(font, cachedDerivedLabels[i], rx + 4, y, C_TEXT, false);
                g.m_280056_(font, value, rx + bw - 4 - font.m_92895_(value), y,
                        cachedDerivedPositive[i] ? C_GREEN : C_MUTED, false);
                y += DERIVED_LINE_H;
            }
        }
    }

    /** Recomputes (only when the equipped card/derived stats change) the caches of both pages. */
    private void refreshRenderCacheIfNeeded(ItemStack stack, boolean ready) {
        // Without a resolvable card the caches keep their previous contents.
        IPetCard definition = PetCardItem.getPetCard(stack);
        if (definition == null) return;

        int tier = PetCardItem.getCardLevel(stack);
        Map<PetStatType, Integer> base = definition.getBaseStats(tier);
        // Polynomial hash over tier, card id, readiness, gear tag, active skill object and every
        // stat total. A change in any of them gives a new signature and a rebuild.
        int signature = tier * 31 + definition.getCardId().hashCode();
        signature = signature * 31 + (ready ? 1 : 0);
        signature = signature * 31 + gearSignatureOf(stack);
        // A dead pet or an inactive skill counts as no skill, so its bonuses leave both the
        // signature and the derived stats.
        PetSkillClientCache.SkillInfo activeSkill = PetCardItem.isSkillActive(stack) && !PetCardItem.isDead(stack)
                ? PetSkillClientCache.get(definition.getCardId()) : null;
        // identityHashCode changes when the client cache hands out a new SkillInfo object, even if
        // its id is the same.
        signature = signature * 31 + (activeSkill == null ? 0 : System.identityHashCode(activeSkill));
        for (PetStatType stat : STATS) {
            // Displayed base total = base + spent + soul + pending. Gear bonuses are added later,
            // so frameTotals stays the input the derived-stat provider expects.
            int total = base.getOrDefault(stat, 0) + PetCardItem.getSpentStat(stack, stat)
                    + PetCardItem.getSoulBonus(stack, stat) + pendingSpend.getOrDefault(stat, 0);
            // frameTotals is filled before the signature check, so it is current even when the
            // cache is reused.
            frameTotals.put(stat, total);
            signature = signature * 31 + total;
        }
        if (signature == cachedSignature) return;
        cachedSignature = signature;

        // The arrays are allocated once and then overwritten in place on each rebuild.
        if (cachedStatLabels.length != STATS.length) {
            cachedStatLabels = new String[STATS.length];
            cachedStatValues = new String[STATS.length];
            cachedStatBoosted = new boolean[STATS.length];
            cachedStatTotals = new int[STATS.length];
            cachedStatGear = new int[STATS.length];
        }
        cachedStatsPetType = definition.getSummonEntityType();

        // Only gear the pet's level allows counts, both for the major bonuses and for the derived
        // stats below.
        ItemStack[] usableGear = PetDerivedStatsProvider.usableGear(
                PetCardItem.getGear(stack), PetCardItem.getPetLevel(stack));
        Map<PetStatType, Integer> gearMajors = PetDerivedStatsProvider.getGearMajorBonuses(usableGear);
        for (int i = 0; i < STATS.length; i++) {
            PetStatType stat = STATS[i];
            int gearBonus = gearMajors.getOrDefault(stat, 0);
            cachedStatLabels[i] = Component.m_237115_(stat.getTranslationKey()).getString();
            // For example, a total of 11 with +2 from gear shows "13", and the row turns green
            // because gear plus soul is above zero.
            cachedStatValues[i] = String.valueOf(frameTotals.get(stat) + gearBonus);
            cachedStatTotals[i] = frameTotals.get(stat) + gearBonus;
            cachedStatGear[i] = gearBonus;
            cachedStatBoosted[i] = gearBonus + PetCardItem.getSoulBonus(stack, stat) > 0;
        }
        // The points line subtracts queued points, so it drops as "+" is pressed.
        cachedPointsLine = Component.m_237110_("aylelrpgpets.grimoire.stat_points",
                String.valueOf(availablePoints(stack))).getString();

        // While not ready the major stats are still cached and shown; only the resources and
        // derived rows are cleared, and the right page shows its loading text.
        if (!ready) {
            cachedEndurance = "";
            cachedMana = "";
            cachedHp = "";
            cachedDerivedLabels = new String[0];
            cachedDerivedValues = new String[0];
            cachedDerivedPositive = new boolean[0];
            return;
        }

        // Skill percentages are taken at the level that this card tier gives the skill.
        Map<String, Double> skillPercent = activeSkill == null ? null
                : activeSkill.derivedPercentAt(PetSkillClientCache.getSkillLevelForTier(activeSkill, tier));
        Map<String, Double> derived = PetDerivedStatsProvider.getDerivedStats(
                frameTotals, skillPercent, usableGear, definition.getSummonEntityType());
        float auraHpPercent = activeSkill == null ? 0f
                : activeSkill.hpPercentAt(PetSkillClientCache.getSkillLevelForTier(activeSkill, tier));

        // HP is base health plus the derived max-HP bonus, then the skill's aura percent is
        // applied; fmt0 rounds to a whole number.
        cachedHp = Component.m_237110_("aylelrpgpets.grimoire.resource.hp",
                fmt0(PetAuraHealthBonusApplier.maxHealthWithAura(PetDerivedStatsProvider.getBaseHealth()
                        + derived.getOrDefault("hp_max", 0d), auraHpPercent))).getString();
        cachedMana = Component.m_237110_("aylelrpgpets.grimoire.resource.mana",
                fmt0(PetDerivedStatsProvider.getBaseMana()
                        + derived.getOrDefault("mana_max", 0d))).getString();
        cachedEndurance = Component.m_237110_("aylelrpgpets.grimoire.resource.endurance",
                fmt0(PetDerivedStatsProvider.getBaseEndurance()
                        + derived.getOrDefault("endurance", 0d))).getString();

        // Rows grouped by section; a null value marks a group title row.
        List<PetDerivedStatsProvider.DerivedStatLine> rows = PetDerivedStatsProvider.getDisplayRows();
        EntityType<?> petType = definition.getSummonEntityType();
        List<String> labels = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<Boolean> positives = new ArrayList<>();
        // A title row is inserted whenever the group changes. Groups A, A, B yield title A, two
        // rows, title B, one row. A group with no title key gets no header.
        String lastGroup = null;
        for (PetDerivedStatsProvider.DerivedStatLine row : rows) {
            if (!row.group().equals(lastGroup)) {
                String titleKey = PetDerivedStatsProvider.getGroupTitleKey(row.group());
                if (titleKey != null) {
                    labels.add(Component.m_237115_(titleKey).getString());
                    values.add(null);
                    positives.add(Boolean.FALSE);
                    // An automatic damage line follows the title when the provider returns a
                    // number and a label key exists; NaN means none for this group.
                    double autoDamage = PetDerivedStatsProvider.getAutoDamage(petType, row.group(), derived);
                    String autoLabelKey = PetDerivedStatsProvider.getAutoDamageLabelKey();
                    if (!Double.isNaN(autoDamage) && autoLabelKey != null) {
                        labels.add(Component.m_237115_(autoLabelKey).getString());
                        values.add(String.format(PetDerivedStatsProvider.getAutoDamageFormat(), autoDamage));
                        positives.add(autoDamage > 0);
                    }
                }
            }
            lastGroup = row.group();
            labels.add(Component.m_237115_(row.translationKey()).getString());
            double rawValue = derived.getOrDefault(row.statName(), 0d);
            String realValue = PetDerivedStatsProvider.formatDerivedValue(petType, row.statName(), rawValue);
            // The provider's own formatting wins; a null result falls back to the row's format
            // string.
            values.add(realValue != null ? realValue : String.format(row.format(), rawValue));
            // Attack speed is always colored as positive, whatever its value; other rows are green
            // only above zero.
            positives.add("attack_speed".equals(row.statName()) || rawValue > 0);
        }
        cachedDerivedLabels = labels.toArray(new String[0]);
        cachedDerivedValues = values.toArray(new String[0]);
        cachedDerivedPositive = new boolean[positives.size()];
        for (int i = 0; i < cachedDerivedPositive.length; i++) {
            cachedDerivedPositive[i] = positives.get(i);
        }
    }

    // ── Pet gear page (worn gear + soul stones) ─────────────────────────────

    /**
     * Left page of the gear tab: pet title, live body preview and the 6 gear
     * slots (left: head, chest, weapon; right: legs, feet, offhand) with leader
     * lines to the body, then the souls row.
     */
    private void drawGearLeftPage(GuiGraphics g, int lx, int winY, int leftW) {
        // Gear content starts 10 pixels left of lx, like the other left pages.
        Font font = Minecraft.m_91087_().f_91062_;
        int px = lx - 10;
        int cx = px + leftW / 2;

        int y = winY + 10;
        // Saved for drawGearPicker, which clamps the popup to this page.
        gearPageX = px;
        gearPageW = leftW;
        gearWinY = winY;

        ItemStack stack = equippedStack();
        IPetCard card = equippedCard();

        drawCentered(g, font, Component.m_237115_("aylelrpgpets.grimoire.gear.title").getString(),
                cx, y, C_TITLE);
        y += 12;
        g.m_280509_(cx - 70, y, cx + 70, y + 1, C_ORNAMENT);
        g.m_280509_(cx - 70, y + 2, cx + 70, y + 3, C_ORNAMENT);
        y += 7;

        // Clearing the flag makes the overlay and clicks ignore slot rectangles left over from an
        // earlier card.
        if (card == null) {
            gearSlotsKnown = false;
            drawCentered(g, font,
                    Component.m_237115_("aylelrpgpets.grimoire.no_pet").getString(), cx, y + 20, 0xFFAA0000);
            return;
        }
        refreshGearCacheIfNeeded(stack, card);

        drawCentered(g, font,
                Component.m_237115_(card.getTranslationKey()).getString() + " +" + PetCardItem.getCardLevel(stack),
                cx, y, PetTooltipStyle.getBorderColor(card.getRarity()));

        // ── 3D body: live entity preview, feet pinned at a fixed Y; the size
        //    fit comes from this entity's bounding box so each mob keeps its
        //    own proportions. The yaw is view-only (card.getGearViewYaw()). ──
        int boxX = cx - GEAR_MODEL_W / 2;
        // Every mob stands on the same foot line; only modelH changes with the entity's shape.
        int footY = winY + GEAR_MODEL_TOP + GEAR_MODEL_H; // shared foot line
        float modelH = GEAR_MODEL_H;
        LivingEntity preview = gearPreviewEntity(card);
        if (preview != null) {
            // Bounding sizes are floored at 0.1 so tiny or zero boxes cannot blow up the scale.
            float bbW = Math.max(0.1f, preview.m_20205_());
            float bbH = Math.max(0.1f, preview.m_20206_());
            // Whole body centered horizontally, capped by the ~128px width.
            float scale = Math.min(GEAR_MODEL_H / bbH, GEAR_MODEL_W / (bbW * 1.1f))
                    * card.getGearViewScale();
            modelH = scale * bbH;
            // The renderer takes a whole-number scale, rounded and at least 1, while modelH keeps
            // the unrounded value for the anchors.
            renderGearPreview(g, preview, cx, footY, Math.max(1, Math.round(scale)),
                    card.getGearViewYaw());
        }

        // ── Slots + dotted leader lines to the anchor points (normalized UV) ──
        g.m_280168_().m_85836_();
        // Everything up to the matching pop at the end of this method is lifted 200 in depth, so
        // slots, leader lines and labels draw over the 3D preview.
        g.m_280168_().m_252880_(0f, 0f, 200f);
        float[] anchors = card.getGearAnchors();
        // The card's anchors need 12 floats (u and v for six slots); a missing or shorter array
        // falls back to the defaults.
        if (anchors == null || anchors.length < DEFAULT_GEAR_ANCHORS.length) {
            anchors = DEFAULT_GEAR_ANCHORS;
        }
        for (int i = 0; i < 6; i++) {
            boolean left = GEAR_SLOT_ON_LEFT[i];
            // Left slots sit 10 pixels inside the page edge; right slots end 10 pixels inside the
            // other edge.
            int sx = left ? px + 10 : px + leftW - 10 - GEAR_SLOT_SIZE;
            int sy = winY + GEAR_SLOT_CENTER_Y[i] - GEAR_SLOT_SIZE / 2;
            gearSlotX[i] = sx;
            gearSlotY[i] = sy;
            // Anchor → screen: U over the model width, V over the height built
            // from the entity's real proportions.
            float ax = boxX + anchors[i * 2] * GEAR_MODEL_W;
            // v is measured up from the feet: the default head anchor (0.5, 0.12) lands 64 pixels
            // into the box and 0.88 * modelH above the foot line.
            float ay = footY - (1f - anchors[i * 2 + 1]) * modelH;
            // The leader starts one pixel outside the slot's inner edge, at its vertical centre.
            int edgeX = left ? sx + GEAR_SLOT_SIZE + 1 : sx - 2;
            int edgeY = sy + GEAR_SLOT_SIZE / 2;
            // Leader: exit the slot horizontally, then head straight for the
            // body point — two dotted segments.
            int elbowX = left ? edgeX + 8 : edgeX - 8;
            drawGearDottedLine(g, edgeX, edgeY, elbowX, edgeY);
            drawGearDottedLine(g, elbowX, edgeY, ax, ay);
            int dx0 = Math.round(ax);
            int dy0 = Math.round(ay);
            // Anchor marker: a dark 5-by-5 square with a 3-by-3 gold centre, both centred on the
            // rounded point.
            g.m_280509_(dx0 - 2, dy0 - 2, dx0 + 3, dy0 + 3, C_TITLE);
            g.m_280509_(dx0 - 1, dy0 - 1, dx0 + 2, dy0 + 2, C_GOLD);
        }
        gearSlotsKnown = true;

        TextureAtlasSpriteHelper sprites = TextureAtlasSpriteHelper.INSTANCE;
        for (int i = 0; i < 6; i++) {
            int sx = gearSlotX[i];
            int sy = gearSlotY[i];
            g.m_280509_(sx, sy, sx + GEAR_SLOT_SIZE, sy + GEAR_SLOT_SIZE, C_SLOT_BG);
            drawBorder(g, sx, sy, GEAR_SLOT_SIZE, GEAR_SLOT_SIZE);
            // Guards against a gear array shorter than six by treating missing slots as empty.
            ItemStack piece = i < cachedGear.length ? cachedGear[i] : ItemStack.f_41583_;
            if (!piece.m_41619_()) {
                g.m_280480_(piece, sx + 3, sy + 3);
                g.m_280370_(font, piece, sx + 3, sy + 3);
            } else {
                sprites.blitFaded(g, GEAR_EMPTY_SPRITES[i], sx + 3, sy + 3);
            }
            // Label under the slot, aligned on the slot's outer edge.
            String label = i < cachedGearSlotLabels.length ? cachedGearSlotLabels[i] : "";
            // The label is drawn at 0.75 scale, so its scaled width is used to right-align it
            // under right-side slots.
            float labelW = font.m_92895_(label) * 0.75f;
            float labelX = GEAR_SLOT_ON_LEFT[i] ? sx : sx + GEAR_SLOT_SIZE - labelW;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(labelX, sy + GEAR_SLOT_SIZE + 2, 0f);
            g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
            g.m_280056_(font, label, 0, 0, C_MUTED, false);
            g.m_280168_().m_85849_();
        }
        // ── Souls zone at the bottom of the page ─────────────────────────────
        int soulsY = winY + SOULS_Y;
        String soulsTitle = tr("aylelrpgpets.grimoire.gear.souls");
        int titleW = font.m_92895_(soulsTitle);
        // Two separator lines flank the title, each ending 6 pixels from its text and 16 pixels in
        // from the page edges.
        g.m_280509_(px + 16, soulsY + 4, cx - titleW / 2 - 6, soulsY + 5, C_SEPARATOR);
        g.m_280509_(cx + titleW / 2 + 6, soulsY + 4, px + leftW - 16, soulsY + 5, C_SEPARATOR);
        drawCentered(g, font, soulsTitle, cx, soulsY, C_TITLE);
        // Open/locked state of every box follows the synced receptacle rules
        // and the player's notoriety level.
        int notoriety = PacketServerToClientSyncPetSoulRules.clientNotorietyLevel();
        boolean rulesKnown = PacketServerToClientSyncPetSoulRules.isReceived();
        List<Integer> unlockLevels = PacketServerToClientSyncPetSoulRules.receptacleLevels();
        int rowW = 7 * (SOUL_SIZE + SOUL_GAP) - SOUL_GAP;
        // The 178-pixel row is centred: it starts 89 pixels left of cx.
        int rowX = cx - rowW / 2;
        int rowY = soulsY + 14;
        soulBoxY = rowY;
        for (int i = 0; i < 7; i++) {
            // Box rects are kept for the hover tooltips.
            int bx = rowX + i * (SOUL_SIZE + SOUL_GAP);
            soulBoxX[i] = bx;
            PetCardItem.SoulOnCard soul = cachedSouls[i];
            boolean open = PacketServerToClientSyncPetSoulRules.isReceptacleOpen(i, notoriety);
            soulBoxOpen[i] = open;
            // Only a closed, empty box gets the locked fill; a soul left in a closed box still
            // shows the normal background.
            drawRoundedBox(g, bx, rowY, SOUL_SIZE,
                    C_BORDER, (!open && soul == null) ? C_SLOT_LOCKED : C_SLOT_BG);
            String under;
            // Label precedence: a held soul shows its points; unknown rules show "…"; an open box
            // shows "empty"; otherwise the unlock level, or "closed" when the list has no level
            // for this box.
            if (soul != null) {
                PetSoulItem soulItem = ModPetItems.soulOf(soul.speciesId());
                if (soulItem != null) {
                    // Boxes are 22 pixels and item icons 16, so a 3-pixel inset centres the icon.
                    g.m_280480_(new ItemStack(soulItem), bx + 3, rowY + 3); // 16px, centered
                }
                under = Component.m_237110_("aylelrpgpets.grimoire.gear.soul.points",
                        String.valueOf(soul.points())).getString();
            } else if (!rulesKnown) {
                under = "…";
            } else if (open) {
                // Free receptacle: a faint well
                g.m_280509_(bx + 8, rowY + 6, bx + 14, rowY + 16, 0x55FFFFFF);
                under = tr("aylelrpgpets.grimoire.gear.soul.empty");
            } else {
                // Padlock = receptacle still locked
                int lx0 = bx + 8;
                g.m_280509_(lx0, rowY + 5, lx0 + 6, rowY + 6, C_MUTED); // shackle top
                g.m_280509_(lx0 - 1, rowY + 6, lx0, rowY + 10, C_MUTED); // sides
                g.m_280509_(lx0 + 6, rowY + 6, lx0 + 7, rowY + 10, C_MUTED);
                g.m_280509_(lx0 - 2, rowY + 10, lx0 + 8, rowY + 17, C_MUTED); // body
                g.m_280509_(lx0 + 2, rowY + 12, lx0 + 4, rowY + 15, C_TITLE); // keyhole
                under = i < unlockLevels.size()
                        ? Component.m_237110_("aylelrpgpets.grimoire.gear.soul.locked",
                                unlockLevels.get(i)).getString()
                        : tr("aylelrpgpets.grimoire.gear.soul.closed");
            }
            // Label under each box, centered on the box (drawn at 0.75 scale).
            g.m_280168_().m_85836_();
            // Half of the 0.75-scaled width is 0.375 of the raw width, which centres the label
            // under the 22-pixel box.
            g.m_280168_().m_252880_(bx + SOUL_SIZE / 2f - font.m_92895_(under) * 0.375f,
                    rowY + SOUL_SIZE + 3, 0f);
            g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
            g.m_280056_(font, under, 0, 0, (!open && soul == null) ? C_MUTED : C_TEXT, false);
            g.m_280168_().m_85849_();
        }
        // Hint lines are centred below the labels, 10 pixels apart.
        int hintY = rowY + SOUL_SIZE + 18;
        for (FormattedCharSequence line : cachedGearHintLines) {
            g.m_280649_(font, line, cx - font.m_92724_(line) / 2, hintY, C_MUTED, false);
            hintY += 10;
        }
        // Pops the depth lift pushed before the slots; the early return for a missing card happens
        // before that push.
        g.m_280168_().m_85849_();
    }

    /**
     * RIGHT page of the gear tab: the recap of what the worn gear and souls
     * give the pet, with the contributors on the line below each entry.
     */
    private void drawGearRightPage(GuiGraphics g, int rx, int winY, int rightW) {
        Font font = Minecraft.m_91087_().f_91062_;
        int rcx = rx - 10 + rightW / 2;
        int bw = rightW - 20;
        int y = winY + 10;

        drawCentered(g, font, tr("aylelrpgpets.grimoire.gear.recap.title"), rcx, y, C_TITLE);
        y += 14;
        g.m_280509_(rx, y, rx + bw, y + 1, C_SEPARATOR);
        y += 8;

        ItemStack stack = equippedStack();
        IPetCard card = equippedCard();
        if (card == null) {
            drawCentered(g, font, tr("aylelrpgpets.grimoire.stats.no_pet"), rcx, y + 20, C_MUTED);
            return;
        }
        // Shares the cache with the left page, so the recap rows stay in step with the shown
        // slots.
        refreshGearCacheIfNeeded(stack, card);
        // The rows are built only once data is ready, so the loading text is shown instead of an
        // empty recap.
        if (!PetDerivedStatsProvider.isReadyForDisplay()) {
            drawCentered(g, font, tr("aylelrpgpets.grimoire.stats.loading"), rcx, y + 6, C_MUTED);
            return;
        }

        for (String[] row : cachedGearRows) {
            // Row kinds from rebuildGearRecap: "H" header, "R" value row, "S" armor-reduction
            // line, anything else ("E") a muted empty note.
            switch (row[0]) {
                case "H" -> {
                    y += 4;
                    g.m_280056_(font, row[1], rx + 2, y, C_TITLE, false);
                    int lineX = rx + 6 + font.m_92895_(row[1]);
                    // The header's rule runs from 6 pixels after its text to the page's right
                    // edge.
                    g.m_280509_(lineX, y + 4, rx + bw, y + 5, C_SEPARATOR);
                    y += 12;
                }
                case "R" -> {
                    g.m_280056_(font, row[1], rx + 4, y, C_TEXT, false);
                    g.m_280056_(font, row[2], rx + bw - 4 - font.m_92895_(row[2]), y, C_GREEN, false);
                    y += 9;
                    if (!row[3].isEmpty()) {
                        // Sources are drawn at 0.75 scale, so the clip width is divided by 0.75:
                        // (190 - 10) / 0.75 = 240 unscaled pixels.
                        int srcW = (int) ((bw - 10) / 0.75f);
                        drawSmall(g, font, font.m_92834_(row[3], srcW), rx + 6, y, C_MUTED);
                        y += 8;
                    }
                    y += 2;
                }
                case "S" -> {
                    // Defense reduction — the effect the raw armor value hides
                    int sw = (int) ((bw - 10) / 0.75f);
                    drawSmall(g, font, font.m_92834_(row[1], sw), rx + 6, y - 1, C_TEXT);
                    y += 9;
                }
                default -> {
                    int ew = (int) ((bw - 6) / 0.75f);
                    drawSmall(g, font, font.m_92834_(row[1], ew), rx + 4, y, C_MUTED);
                    y += 10;
                }
            }
        }

        // Footer note, kept near the window bottom
        int footerY = Math.max(y + 10, winY + WIN_H - 90);
        for (FormattedCharSequence line : cachedGearFooterLines) {
            g.m_280649_(font, line, rcx - font.m_92724_(line) / 2, footerY, C_MUTED, false);
            footerY += 10;
        }
    }

    // ── Pet skills page ───────────────────────────────────────────────────────

    /** "Pet Skills" page: the equipped pet's skill, or why it can't be shown. */
    private void drawSkillsLeftPage(GuiGraphics g, int lx, int winY, int leftW, int winH) {
        Font font = Minecraft.m_91087_().f_91062_;
        int cx = lx - 10 + leftW / 2;
        int bw = leftW - 24;
        int y = winY + 12;

        y = drawSkillsHeader(g, font, cx, y, bw);

        ItemStack stack = equippedStack();
        IPetCard card = equippedCard();
        // Checks run in order (no pet, no leveling, skill data not loaded, no skill for this
        // card), and the first failure shows its wrapped message and stops.
        if (stack.m_41619_() || card == null) {
            drawWrapped(g, font, "aylelrpgpets.grimoire.skills.no_pet", cx, y + 10, bw, C_MUTED);
            return;
        }
        if (!PetDerivedStatsProvider.isAvailable()) {
            drawWrapped(g, font, "aylelrpgpets.grimoire.skills.needs_leveling", cx, y + 10, bw, C_MUTED);
            return;
        }
        if (!PetSkillClientCache.isLoaded()) {
            drawWrapped(g, font, "aylelrpgpets.grimoire.stats.loading", cx, y + 10, bw, C_MUTED);
            return;
        }
        PetSkillClientCache.SkillInfo info = PetSkillClientCache.get(card.getCardId());
        if (info == null) {
            drawWrapped(g, font, "aylelrpgpets.grimoire.skills.none", cx, y + 10, bw, C_MUTED);
            return;
        }
        refreshSkillCacheIfNeeded(stack, card, info, font, bw);
        // Dead is -1, matching the "no button" value that getButtonSpecs records, so a death or
        // revival also triggers a rebuild.
        int actualState = PetCardItem.isDead(stack) ? -1
                : (PetCardItem.isSkillActive(stack) ? 1 : 0);
        // Catches server-synced changes of the skill state, so the toggle's label flips without
        // any click here.
        if (publishedSkillState != actualState) {
            publishedSkillState = actualState;
            requestRebuild();
        }
        drawSkillEntry(g, font, lx, cx, y, bw);
    }

    /** Title + ornament of the skills tab; returns the Y of the entry below. */
    private int drawSkillsHeader(GuiGraphics g, Font font, int cx, int y, int bw) {
        String title = Component.m_237115_("aylelrpgpets.grimoire.section.skills").getString();
        // Extra gap so the title, scaled from its centre, does not touch the margin above.
        y += 5; // breathing gap so the scaled title never touches the margin
        float titleScale = 1.5f; // bigger title: the section opener of the page
        int titleW = font.m_92895_(title);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, y, 0f);          // scale from the title's center
        g.m_280168_().m_85841_(titleScale, titleScale, 1f);
        g.m_280056_(font, title, -titleW / 2, 0, C_TITLE, false);
        g.m_280168_().m_85849_();
        // Advances past the scaled line: a line height of 9 times 1.5 gives 13, plus 9 spacing.
        y += (int) (font.f_92710_ * titleScale) + 9;
        g.m_280509_(cx - bw / 2, y, cx + bw / 2, y + 1, C_SEPARATOR);
        return y + 14;
    }

    /** Draws the cached skill entry: name + level, description, bonus lines. */
    private int drawSkillEntry(GuiGraphics g, Font font, int lx, int cx, int y, int bw) {
        String name = "✦ " + cachedSkillName;
        g.m_280056_(font, name, lx + 2, y, C_GOLD, false);
        // Drawn twice, one pixel apart, to thicken the name.
        g.m_280056_(font, name, lx + 2 + 1, y, C_GOLD, false); // soft overstrike
        // The level text is right-aligned 2 pixels inside bw, mirroring the name's 2-pixel left
        // inset.
        g.m_280056_(font, cachedSkillLevel,
                lx - 2 + bw - font.m_92895_(cachedSkillLevel), y, C_MUTED, false);
        y += 12;
        g.m_280509_(lx + 2, y, lx - 2 + bw, y + 1, C_SEPARATOR);
        y += 7;

        for (FormattedCharSequence line : cachedSkillDescLines) {
            g.m_280649_(font, line, lx + 4, y, C_MUTED, false);
            y += 10;
        }
        y += 5;

        // Each bonus row pairs a left label with a right-aligned gold value, 11 pixels apart.
        for (int i = 0; i < cachedSkillLabels.length; i++) {
            g.m_280056_(font, cachedSkillLabels[i], lx + 4, y, C_TEXT, false);
            g.m_280056_(font, cachedSkillValues[i],
                    lx - 4 + bw - font.m_92895_(cachedSkillValues[i]), y, C_GOLD, false);
            y += 11;
        }
        return y + 4;
    }

    /** Rebuilds the cached skills-tab content when card/tier/skill change. */
    private void refreshSkillCacheIfNeeded(ItemStack stack, IPetCard card,
                                           PetSkillClientCache.SkillInfo info,
                                           Font font, int bw) {
        int tier = PetCardItem.getCardLevel(stack);
        // The hash covers card id, tier, skill id and the identity of the SkillInfo object, so a
        // fresh skill data sync rebuilds the text even when the ids match.
        int signature = card.getCardId().hashCode();
        signature = signature * 31 + tier;
        signature = signature * 31 + info.skillId.hashCode();
        signature = signature * 31 + System.identityHashCode(info); // changes with each new skill info
        if (signature == cachedSkillSignature) return;
        cachedSkillSignature = signature;

        // The level depends on the card tier; name and description keys are derived from the skill
        // id.
        int level = PetSkillClientCache.getSkillLevelForTier(info, tier);
        String base = "aylelrpgpets.skill." + info.skillId;
        cachedSkillName = Component.m_237115_(base + ".name").getString();
        cachedSkillLevel = Component.m_237110_("aylelrpgpets.grimoire.skills.level",
                String.valueOf(level), String.valueOf(info.maxLevel)).getString();
        // Wrapped at bw - 8 to match the 4-pixel indent on each side used when drawing.
        cachedSkillDescLines = new ArrayList<>(font.m_92923_(Component.m_237115_(base + ".desc"), bw - 8));
        float hp = info.hpPercentAt(level);
        float drain = info.drainAt(level);
        Map<String, Double> derivedBonus = info.derivedPercentAt(level);

        // Per-skill resource used to pay the cost.
        String resourceLabel = Component.m_237115_(info.usesMana
                ? "aylelrpgpets.grimoire.skills.resource.mana"
                : "aylelrpgpets.grimoire.skills.resource.endurance").getString();

        List<String> labels = new ArrayList<>(4);
        List<String> values = new ArrayList<>(4);
        // Health bonus row only when positive; 12.5 shows as "+12.5 %".
        if (hp > 0f) {
            labels.add(Component.m_237115_("aylelrpgpets.grimoire.skills.bonus_hp").getString());
            values.add(String.format("+%.1f %%", hp));
        }
        if (!derivedBonus.isEmpty()) {
            // One row per bonused derived stat, ordered and labeled like the
            // derived stat rows of the sheet.
            for (PetDerivedStatsProvider.DerivedStatLine row : PetDerivedStatsProvider.getDisplayRows()) {
                Double percent = derivedBonus.get(row.statName());
                if (percent == null) continue; // not bonused by the skill → no row
                labels.add(Component.m_237115_(row.translationKey()).getString());
                values.add(String.format("+%.1f %%", percent));
            }
        }
        // Cost and resource rows are always present, so even a skill without bonuses lists two
        // rows; a drain of 0.5 shows "0.50 / s".
        labels.add(Component.m_237115_("aylelrpgpets.grimoire.skills.cost").getString());
        values.add(String.format("%.2f / s", drain));
        labels.add(Component.m_237115_("aylelrpgpets.grimoire.skills.resource").getString());
        values.add(resourceLabel);
        cachedSkillLabels = labels.toArray(new String[0]);
        cachedSkillValues = values.toArray(new String[0]);
    }

    /** Centered wrapped text (empty states of the skills tab). */
    private void drawWrapped(GuiGraphics g, Font font, String key, int cx, int y, int bw, int color) {
        // Each wrapped line starts at the left edge of the bw block rather than being centred one
        // by one.
        for (FormattedCharSequence line : font.m_92923_(Component.m_237115_(key), bw)) {
            g.m_280649_(font, line, cx - bw / 2, y, color, false);
            y += 10;
        }
    }

    /** Rebuilds the gear tab's cached gear, souls, texts and recap when the signature changes. */
    private void refreshGearCacheIfNeeded(ItemStack stack, IPetCard card) {
        Font font = Minecraft.m_91087_().f_91062_;
        int tier = PetCardItem.getCardLevel(stack);
        boolean ready = PetDerivedStatsProvider.isReadyForDisplay();
        // Readiness, spent stats and the soul rules arrival are part of the
        // signature so the view refreshes when any of them changes.
        int spent = PetCardItem.getTotalSpentStats(stack);
        int signature = card.getCardId().hashCode() * 31 + tier;
        signature = signature * 31 + gearSignatureOf(stack);
        signature = signature * 31 + spent;
        signature = signature * 31 + (ready ? 1 : 0);
        // Arrival of the soul rules is included so the boxes switch from "…" to their real state.
        signature = signature * 31 + (PacketServerToClientSyncPetSoulRules.isReceived() ? 1 : 0);
        if (signature == cachedGearSignature) return;
        cachedGearSignature = signature;

        // Slots, overlay tooltips, the picker's "Remove" entry and the recap all read this array.
        cachedGear = PetCardItem.getGear(stack);
        cachedSouls = PetCardItem.getSouls(stack);
        cachedGearSlotLabels = new String[6];
        for (int i = 0; i < 6; i++) {
            cachedGearSlotLabels[i] = Component.m_237115_(GEAR_SLOT_LABEL_KEYS[i]).getString();
        }
        // Hint and footer text are wrapped to 180 pixels here rather than per frame.
        cachedGearHintLines = font.m_92923_(
                Component.m_237115_("aylelrpgpets.grimoire.gear.hint"), 180);
        cachedGearFooterLines = font.m_92923_(
                Component.m_237115_("aylelrpgpets.grimoire.gear.recap.footer"), 180);
        rebuildGearRecap(stack, ready);
    }

    /**
     * Rebuilds the right-page recap rows {kind, label, value, sources}:
     * H = section header, R = total + its sources, S = effect line under a
     * row, E = empty state of a section.
     */
    private void rebuildGearRecap(ItemStack stack, boolean ready) {
        cachedGearRows.clear();
        // While not ready the rows list stays empty; the right page shows its loading text
        // instead.
        if (!ready) return;

        ItemStack[] usableGear = PetDerivedStatsProvider.usableGear(
                cachedGear, PetCardItem.getPetLevel(stack));
        Map<String, Double> total = PetDerivedStatsProvider.getGearFlatContribution(usableGear);
        // Each piece's share is found by running the same calculation on an array holding only
        // that piece, with empty stacks everywhere else.
        Map<String, Double>[] perPiece = new Map[6];
        Map<PetStatType, Integer>[] perPieceMajors = new Map[6];
        String[] pieceNames = new String[6];
        for (int i = 0; i < 6; i++) {
            ItemStack piece = usableGear[i];
            if (piece.m_41619_()) continue;
            ItemStack[] single = new ItemStack[6];
            Arrays.fill(single, ItemStack.f_41583_);
            single[i] = piece;
            perPiece[i] = PetDerivedStatsProvider.getGearFlatContribution(single);
            perPieceMajors[i] = PetDerivedStatsProvider.getGearMajorBonuses(single);
            pieceNames[i] = piece.m_41786_().getString();
        }
        // Full sheet values, used for the armor → reduction lines.
        Map<String, Double> sheet = PetDerivedStatsProvider.getDerivedStats(
                PetStatsCalculator.getTotalStats(stack), null, usableGear);

        // ── DEFENSES: armor lines + the reduction they mean ──────────────────
        cachedGearRows.add(new String[]{"H", tr("aylelrpgpets.grimoire.gear.recap.defense"), "", ""});
        boolean anyDefense = false;
        for (String key : new String[]{"physical_armor", "magic_armor"}) {
            double value = total.getOrDefault(key, 0d);
            // Values under 0.05 would print as 0.0 and are treated as absent.
            if (value < 0.05) continue;
            anyDefense = true;
            String sources = sourcesOf(key, value, perPiece, pieceNames);
            double sheetArmor = sheet.getOrDefault(key, 0d);
            double reduction = PetDerivedStatsProvider.getArmorReductionPercent(sheetArmor);
            // A NaN reduction means no effect line, so only the "R" row is added.
            String reductionText = Double.isNaN(reduction) ? ""
                    : Component.m_237110_(
                            "physical_armor".equals(key)
                                    ? "aylelrpgpets.grimoire.gear.recap.reduction_physical"
                                    : "aylelrpgpets.grimoire.gear.recap.reduction_magical",
                            fmt1(sheetArmor), fmt0(reduction)).getString();
            cachedGearRows.add(new String[]{"R", tr("aylelrpgpets.grimoire.gear.recap." + key),
                    "+" + fmt1(value), sources});
            if (!reductionText.isEmpty()) {
                cachedGearRows.add(new String[]{"S", reductionText, "", ""});
            }
        }
        // Each section gets an "E" note when none of its keys produced a row, so no header stands
        // alone.
        if (!anyDefense) {
            cachedGearRows.add(new String[]{"E", tr("aylelrpgpets.grimoire.gear.recap.none_defense"), "", ""});
        }

        // ── ATTACK ──────────────────────────────────────────────────────────
        cachedGearRows.add(new String[]{"H", tr("aylelrpgpets.grimoire.gear.recap.attack"), "", ""});
        boolean anyAttack = false;
        for (String key : new String[]{"physical_damage", "magic_damage",
                "armor_pen_physical", "armor_pen_magical"}) {
            double value = total.getOrDefault(key, 0d);
            if (value < 0.05) continue;
            anyAttack = true;
            cachedGearRows.add(new String[]{"R", tr("aylelrpgpets.grimoire.gear.recap." + key),
                    "+" + fmt1(value), sourcesOf(key, value, perPiece, pieceNames)});
        }
        if (!anyAttack) {
            cachedGearRows.add(new String[]{"E", tr("aylelrpgpets.grimoire.gear.recap.none_attack"), "", ""});
        }

        // ── PET STATS (gear major bonuses + souls) ──────────────────────────
        cachedGearRows.add(new String[]{"H", tr("aylelrpgpets.grimoire.gear.recap.stats"), "", ""});
        Map<PetStatType, Integer> majors = PetDerivedStatsProvider.getGearMajorBonuses(usableGear);
        boolean anyStat = false;
        for (PetStatType stat : STATS) {
            // Soul bonuses join the gear's major bonuses here; a negative total is kept and shown
            // without a plus sign.
            int value = majors.getOrDefault(stat, 0) + PetCardItem.getSoulBonus(stack, stat);
            if (value == 0) continue;
            anyStat = true;
            StringBuilder sources = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                if (perPieceMajors[i] == null) continue;
                int part = perPieceMajors[i].getOrDefault(stat, 0);
                if (part == 0) continue;
                if (sources.length() > 0) sources.append(" · ");
                // A negative share prints with its own minus sign: -2 gives "Name -2", +3 gives
                // "Name +3".
                sources.append(pieceNames[i]).append(part > 0 ? " +" : " ").append(part);
            }
            for (PetCardItem.SoulOnCard soul : cachedSouls) {
                // Empty boxes and souls that give nothing to this stat are skipped.
                int soulPart = soul == null ? 0 : soul.pointsFor(stat);
                if (soulPart == 0) continue;
                if (sources.length() > 0) sources.append(" · ");
                sources.append(soulNameOf(soul.speciesId())).append(" +").append(soulPart);
            }
            cachedGearRows.add(new String[]{"R", tr(stat.getTranslationKey()),
                    (value > 0 ? "+" : "") + value, sources.toString()});
        }
        if (!anyStat) {
            cachedGearRows.add(new String[]{"E", tr("aylelrpgpets.grimoire.gear.recap.none_stats"), "", ""});
        }
    }

    /** Per-piece sources of a gear value + an aggregate line for enchantments. */
    private static String sourcesOf(String key, double total,
                                    Map<String, Double>[] perPiece, String[] names) {
        // Pieces below 0.05 are left out of both the text and the running sum.
        StringBuilder text = new StringBuilder();
        double sum = 0;
        for (int i = 0; i < perPiece.length; i++) {
            if (perPiece[i] == null) continue;
            double part = perPiece[i].getOrDefault(key, 0d);
            if (part < 0.05) continue;
            sum += part;
            if (text.length() > 0) text.append(" · ");
            text.append(names[i]).append(" +").append(fmt1(part));
        }
        // Whatever the named pieces do not explain is shown as enchantments: a total of 5.0 with
        // pieces adding up to 3.0 adds "+2" for enchantments.
        double rest = total - sum;
        if (rest >= 0.05) {
            if (text.length() > 0) text.append(" · ");
            text.append(tr("aylelrpgpets.grimoire.gear.recap.enchantments"))
                    .append(" +").append(fmt1(rest));
        }
        return text.toString();
    }

    private static String tr(String key) {
        // Shorthand for the translated string of a key.
        return Component.m_237115_(key).getString();
    }

    /** 1 decimal, trimming a trailing ".0" (armor values are often whole). */
    private static String fmt1(double value) {
        // Rounds to tenths first: 2.96 becomes 3.0 and prints as "3", while 2.34 becomes 2.3 and
        // prints as "2.3".
        double rounded = Math.round(value * 10d) / 10d;
        return rounded == Math.rint(rounded)
                ? String.valueOf((long) rounded)
                : String.format("%.1f", rounded);
    }

    /** Live entity for the body preview (cached per type, tied to the client level). */
    private LivingEntity gearPreviewEntity(IPetCard card) {
        // No summon type or no client level means no preview, and the page then draws only slots
        // and markers.
        EntityType<?> type = card.getSummonEntityType();
        Minecraft mc = Minecraft.m_91087_();
        if (type == null || mc.f_91073_ == null) return null;
        LivingEntity entity = gearPreviewEntities.get(type);
        // A cached entity is reused only while it belongs to the current client level; after a
        // level change a new one is created and replaces it.
        if (entity == null || entity.m_9236_() != mc.f_91073_) {
            // Types whose created entity is not a LivingEntity are not cached and yield no
            // preview.
            if (type.m_20615_(mc.f_91073_) instanceof LivingEntity living) {
                living.m_20340_(false);
                entity = living;
                gearPreviewEntities.put(type, entity);
            } else {
                return null;
            }
        }
        return entity;
    }

    /**
     * Draws the preview entity through the inventory's entity renderer: flipped
     * upright, tilted 10° toward the camera, turned by the given view yaw, feet
     * at footY.
     */
    private static void renderGearPreview(GuiGraphics g, LivingEntity entity,
                                          int x, int footY, int scale, float yaw) {
        // Rotating 180° about Z flips the model upright; 0.17453292 rad is 10° about X.
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf camera = new Quaternionf().rotateX(0.17453292f);
        pose.mul(camera);
        // Body, head and rotation fields, current and previous, are all set to the same yaw, so
        // interpolation between frames draws a still pose. Adding 180 makes a view yaw of 0 face
        // the screen.
        float bodyYaw = 180f + yaw;
        entity.f_20883_ = bodyYaw;
        entity.f_20884_ = bodyYaw;
        entity.m_146922_(bodyYaw);
        entity.f_19859_ = bodyYaw;
        entity.m_146926_(0f);
        entity.f_19860_ = 0f;
        entity.f_20885_ = bodyYaw;
        entity.f_20886_ = bodyYaw;
        InventoryScreen.m_280432_(g, x, footY, scale, pose, camera, entity);
    }

    /** 1px dots every 2 steps between two points (gear leader lines). */
    private static void drawGearDottedLine(GuiGraphics g, float x0, float y0, float x1, float y1) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        // One step per pixel along the longer axis, with a dot every second step. From (0,0) to
        // (10,4) that is 10 steps and 6 dots. Equal end points draw nothing.
        int steps = (int) Math.max(Math.abs(dx), Math.abs(dy));
        if (steps <= 0) return;
        for (int i = 0; i <= steps; i += 2) {
            int px = Math.round(x0 + dx * i / steps);
            int py = Math.round(y0 + dy * i / steps);
            g.m_280509_(px, py, px + 1, py + 1, C_GOLD);
        }
    }

    /** Square box with stepped rounded corners: border, then fill inset by 1px. */
    private static void drawRoundedBox(GuiGraphics g, int x, int y, int size, int border, int fill) {
        // Two overlapping bars and two 1-pixel-inset rectangles build the border's stepped
        // corners; the fill repeats the pattern one pixel further in.
        g.m_280509_(x + 3, y, x + size - 3, y + size, border);
        g.m_280509_(x, y + 3, x + size, y + size - 3, border);
        g.m_280509_(x + 1, y + 2, x + size - 1, y + size - 2, border);
        g.m_280509_(x + 2, y + 1, x + size - 2, y + size - 1, border);
        g.m_280509_(x + 3, y + 1, x + size - 3, y + size - 1, fill);
        g.m_280509_(x + 1, y + 3, x + size - 1, y + size - 3, fill);
        g.m_280509_(x + 2, y + 2, x + size - 2, y + size - 2, fill);
    }

    /** Tooltip over the major stat rows of the sheet page. */
    private void drawMajorStatTooltip(GuiGraphics g, int winY, int lmx, int lmy) {
        // Needs both a painted stats block this frame and a built cache.
        if (hoverStatsRx < 0 || cachedStatTotals.length != STATS.length) return;
        // x must fall in [rx, rx + bw - 32), the same band as the labels and values before the
        // spinner gap.
        if (lmx < hoverStatsRx || lmx >= hoverStatsRx + hoverStatsBw - 32) return;
        for (int i = 0; i < STATS.length; i++) {
            int y = winY + STATS_Y + i * STAT_LINE_H;
            // Rows are STAT_LINE_H tall from STATS_Y, matching drawMajorStatsLeft. Only the first
            // matching row is handled; an empty tooltip list draws nothing but still ends the
            // scan.
            if (lmy < y || lmy >= y + STAT_LINE_H) continue;
            List<Component> lines = PetDerivedStatsProvider.getMajorStatTooltip(
                    STATS[i].name(), cachedStatTotals[i],
                    cachedStatGear[i], cachedStatsPetType);
            if (!lines.isEmpty()) {
                g.m_280666_(Minecraft.m_91087_().f_91062_, lines, lmx, lmy);
            }
            return;
        }
    }

    /** Hash of the card's gear, souls and pet level (0 without tag). */
    private static int gearSignatureOf(ItemStack stack) {
        // No tag hashes to 0. Otherwise the gear tag, the souls tag and the pet level are
        // combined, so equipping a piece, adding a soul or levelling up changes the signature.
        if (stack == null || !stack.m_41782_()) return 0;
        return Objects.hash(stack.m_41783_().m_128423_("petCardGear"),
                stack.m_41783_().m_128423_("petCardSouls"),
                PetCardItem.getPetLevel(stack));
    }

    private static long xpRequiredForNextLevel(int level) {
        return PetDerivedStatsProvider.getXpRequiredForNextLevel(level);
    }

    private static String fmt0(double value) {
        // Rounds to whole numbers, for example 19.6 to "20".
        return String.format("%.0f", value);
    }

    private void drawCentered(GuiGraphics g, Font font,
                              String text, int cx, int y, int color) {
        // Null or empty text is skipped, so cleared cache strings draw nothing.
        if (text == null || text.isEmpty()) return;
        g.m_280056_(font, text, cx - font.m_92895_(text) / 2, y, color, false);
    }

    // ── Dropdown (overlay to render on top) ──────────────────────────────────

    public void renderOverlay(GuiGraphics g, int winY, int leftW, int lmx, int lmy) {
        // Gear page first, then the open dropdown, then stat tooltips; only one overlay is drawn
        // per frame.
        if (isGearPage()) { drawGearOverlay(g, lmx, lmy); return; }
        if (dropdownOpen) { drawDropdown(g, winY, leftW, lmx, lmy); return; }
        drawMajorStatTooltip(g, winY, lmx, lmy);
    }

    private void drawDropdown(GuiGraphics g, int winY, int leftW, int lmx, int lmy) {
        Font font = Minecraft.m_91087_().f_91062_;

        // Centred on half the page width only, without lx, in the same logical space as the
        // selector button.
        int cx = leftW / 2;
        int entryH = 14;
        int padding = 4;
        dropdownW = 165;
        dropdownX = cx - dropdownW / 2;
        // The dropdown opens below the "Choose a pet" button (position known here).
        dropdownY = buttonPosY + 16;
        // Three entries give 3 * 14 + 8 = 50 pixels; an empty list keeps room for one message
        // line.
        dropdownH = cardEntries.isEmpty()
                ? entryH + padding * 2
                : cardEntries.size() * entryH + padding * 2;

        // Background
        g.m_280509_(dropdownX, dropdownY,
                dropdownX + dropdownW, dropdownY + dropdownH,
                C_DROPDOWN_BG);
        drawBorder(g, dropdownX, dropdownY, dropdownW, dropdownH);

        // Reset before the scan, so a mouse outside the entries leaves no stale hover for
        // mouseClicked.
        hoveredEntry = -1;
        if (cardEntries.isEmpty()) {
            String msg = Component.m_237115_("aylelrpgpets.grimoire.dropdown.empty").getString();
            g.m_280056_(font, msg, dropdownX + padding, dropdownY + padding + 3, C_MUTED, false);
            return;
        }

        for (int i = 0; i < cardEntries.size(); i++) {
            CardEntry entry = cardEntries.get(i);
            int ey = dropdownY + padding + i * entryH;
            // Bounds are inclusive, so on a shared edge pixel the later entry wins because the
            // loop overwrites hoveredEntry.
            boolean isHovered = lmx >= dropdownX && lmx <= dropdownX + dropdownW
                    && lmy >= ey && lmy <= ey + entryH;

            if (isHovered) {
                hoveredEntry = i;
                g.m_280509_(dropdownX + 1, ey, dropdownX + dropdownW - 1, ey + entryH, C_DROPDOWN_HOVER);
            }

            // Name in the rarity color
            g.m_280056_(font,"  " + entry.displayName(), dropdownX + padding, ey + 3, entry.color(), false);
        }
    }

    // ── Gear picker (popup listing the candidates for a slot) ────────────────

    private void closeGearPicker() {
        // Clears the candidates as well, so a reopened picker rebuilds them for its own slot.
        gearPickerSlot = -1;
        hoveredGearEntry = -1;
        gearEntries.clear();
    }

    /** Re-scans the inventory (+ leveling's stored gear) for a slot. */
    private void buildGearEntries(int slot) {
        // Entry order is "Remove" (only if the slot holds a piece), then matching main-inventory
        // items in slot order, then stored items from the leveling sources.
        gearEntries.clear();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        ItemStack current = slot < cachedGear.length ? cachedGear[slot] : ItemStack.f_41583_;
        if (!current.m_41619_()) {
            gearEntries.add(new GearEntry(-1, current,
                    tr("aylelrpgpets.grimoire.gear.picker.remove"), 0xFFAA0000, null, -1, null));
        }
        NonNullList<ItemStack> items = mc.f_91074_.m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!PacketClientToServerRequestPetGearChange.fitsGearSlot(stack, slot)) continue;
            // A styled name supplies the rarity bar color with FF alpha added; an unstyled name
            // falls back to the text color.
            TextColor color = stack.m_41786_().m_7383_().m_131135_();
            gearEntries.add(new GearEntry(i, stack,
                    mc.f_91062_.m_92834_(stack.m_41786_().getString(), 138),
                    color == null ? C_TEXT : (0xFF000000 | color.m_131265_()), null, -1, null));
        }
        // Gear stored in leveling's sources that fits this slot (snapshot bridge).
        if (ModList.get().isLoaded("aylelrpgleveling")) {
            for (PetCareListBuilder.StoredCard stored : LevelingPetCardSourcesCompat.storedGearOnClient()) {
                ItemStack stack = stored.stack();
                if (!PacketClientToServerRequestPetGearChange.fitsGearSlot(stack, slot)) continue;
                TextColor color = stack.m_41786_().m_7383_().m_131135_();
                gearEntries.add(new GearEntry(-2, stack,
                        mc.f_91062_.m_92834_(stack.m_41786_().getString(), 138),
                        color == null ? C_TEXT : (0xFF000000 | color.m_131265_()),
                        stored.sourceId(), stored.slot(), stored.label().getString()));
            }
        }
    }

    private void drawGearPicker(GuiGraphics g, Font font, int lmx, int lmy) {
        int slot = gearPickerSlot;
        // The stored-gear snapshot arrives asynchronously: re-scan whenever
        // its revision moves.
        if (ModList.get().isLoaded("aylelrpgleveling")) {
            int revision = LevelingPetCardSourcesCompat.gearSnapshotRevision();
            if (revision != gearSourcesRevisionSeen) {
                gearSourcesRevisionSeen = revision;
                buildGearEntries(slot);
            }
        }
        int total = gearEntries.size();
        // Clamps the scroll to [0, total - 12]. With 20 candidates it stays within 0..8; with 12
        // or fewer it is 0.
        gearPickerScroll = Math.max(0, Math.min(gearPickerScroll, total - GEAR_PICKER_MAX_ROWS));
        int first = gearPickerScroll;
        int shown = Math.min(total - first, GEAR_PICKER_MAX_ROWS);
        int above = first;
        // Rows hidden above and below set whether each arrow row is drawn.
        int below = total - first - shown;

        int headerH = 14;
        int arrowH = 10;
        // With 20 candidates at scroll 0: 12 rows of 18 plus one 10-pixel "more" row give 226, and
        // the popup is 14 + 226 + 6 = 246 tall. An empty list keeps one row of height.
        int rowsH = Math.max(1, shown) * GEAR_PICKER_ROW_H
                + (above > 0 ? arrowH : 0) + (below > 0 ? arrowH : 0);
        gearPickerH = headerH + rowsH + 6;

        // Card to the inner side of the slot, clamped to the left page.
        boolean left = GEAR_SLOT_ON_LEFT[slot];
        // The popup opens on the inner side of the slot and is clamped to stay 4 pixels inside the
        // page.
        int x = left ? gearSlotX[slot] + GEAR_SLOT_SIZE + 4
                : gearSlotX[slot] - 4 - GEAR_PICKER_W;
        x = Math.max(gearPageX + 4, Math.min(x, gearPageX + gearPageW - 4 - GEAR_PICKER_W));
        int y = gearSlotY[slot] - 2;
        int maxBottom = gearWinY + WIN_H - 30;
        // If it would pass 30 pixels above the window bottom it moves up, but not above 20 pixels
        // below the window top.
        if (y + gearPickerH > maxBottom) y = Math.max(gearWinY + 20, maxBottom - gearPickerH);
        gearPickerX = x;
        gearPickerY = y;

        g.m_280509_(x, y, x + GEAR_PICKER_W, y + gearPickerH, C_DROPDOWN_BG);
        drawBorder(g, x, y, GEAR_PICKER_W, gearPickerH);
        String header = Component.m_237110_("aylelrpgpets.grimoire.gear.picker.title",
                slot < cachedGearSlotLabels.length ? cachedGearSlotLabels[slot] : "").getString();
        // (168 - 8) * 4 / 3 = 213 unscaled pixels, which become 160 on screen at 0.75 scale.
        drawSmall(g, font, font.m_92834_(header, (GEAR_PICKER_W - 8) * 4 / 3), x + 4, y + 4, C_TITLE);

        // Hover state is recomputed from scratch each frame; gearMouseClicked reads the values set
        // here.
        hoveredGearEntry = -1;
        hoveredGearArrow = 0;
        boolean inPicker = lmx >= x && lmx < x + GEAR_PICKER_W;
        int rowsY = y + headerH;
        if (above > 0) {
            if (inPicker && lmy >= rowsY && lmy < rowsY + arrowH) {
                hoveredGearArrow = -1;
                g.m_280509_(x + 1, rowsY, x + GEAR_PICKER_W - 1, rowsY + arrowH, C_DROPDOWN_HOVER);
            }
            drawSmall(g, font, Component.m_237110_(
                    "aylelrpgpets.grimoire.gear.picker.previous", above).getString(), x + 6, rowsY + 1, C_MUTED);
            rowsY += arrowH;
        }
        if (gearEntries.isEmpty()) {
            drawSmall(g, font, font.m_92834_(tr("aylelrpgpets.grimoire.gear.picker.empty"),
                    (GEAR_PICKER_W - 8) * 4 / 3), x + 4, rowsY + 5, C_MUTED);
            return;
        }
        ItemStack hoveredStack = ItemStack.f_41583_;
        for (int i = 0; i < shown; i++) {
            GearEntry entry = gearEntries.get(first + i);
            int ry = rowsY + i * GEAR_PICKER_ROW_H;
            boolean isHovered = inPicker && lmy >= ry && lmy < ry + GEAR_PICKER_ROW_H;
            if (isHovered) {
                hoveredGearEntry = first + i;
                g.m_280509_(x + 1, ry, x + GEAR_PICKER_W - 1, ry + GEAR_PICKER_ROW_H, C_DROPDOWN_HOVER);
                // Item tooltips are shown for real items only; the "Remove" entry (slot -1) gets
                // none.
                if (entry.inventorySlot() != -1) hoveredStack = entry.stack();
            }
            // Thin bar in the item's rarity color
            g.m_280509_(x + 2, ry + 2, x + 4, ry + GEAR_PICKER_ROW_H - 2, entry.rarityColor());
            g.m_280480_(entry.stack(), x + 6, ry + 1);
            int textColor = entry.inventorySlot() == -1 ? C_REMOVE : C_TEXT;
            // Inventory entries draw one vertically centred line; stored entries draw the name
            // higher with their source label in small text below.
            if (entry.sourceId() == null) {
                g.m_280056_(font, entry.label(), x + 26, ry + 5, textColor, false);
            } else {
                // Stored item: name + its source label below
                g.m_280056_(font, entry.label(), x + 26, ry + 1, textColor, false);
                drawSmall(g, font, font.m_92834_(entry.sourceLabel(), (GEAR_PICKER_W - 30) * 4 / 3),
                        x + 26, ry + 10, C_MUTED);
            }
        }
        if (below > 0) {
            int ay = rowsY + shown * GEAR_PICKER_ROW_H;
            if (inPicker && lmy >= ay && lmy < ay + arrowH) {
                hoveredGearArrow = 1;
                g.m_280509_(x + 1, ay, x + GEAR_PICKER_W - 1, ay + arrowH, C_DROPDOWN_HOVER);
            }
            drawSmall(g, font, Component.m_237110_(
                    "aylelrpgpets.grimoire.gear.picker.more", below).getString(), x + 6, ay + 1, C_MUTED);
        }
        // Drawn last so the tooltip covers the popup.
        if (!hoveredStack.m_41619_()) g.m_280153_(font, hoveredStack, lmx, lmy);
    }

    /** Text at 0.75 scale. */
    private static void drawSmall(GuiGraphics g, Font font, String text, int x, int y, int color) {
        // Scales about the given corner, so callers clip text to width / 0.75 to get the on-screen
        // width they want.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0f);
        g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
        g.m_280056_(font, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /** Gear page overlay: the open picker, or the hover highlight + tooltips of slots and soul boxes. */
    private static String soulNameOf(String speciesId) {
        // Falls back to the raw species id when no soul item is registered for it.
        PetSoulItem item = ModPetItems.soulOf(speciesId);
        return item == null ? speciesId : Component.m_237115_(item.m_5524_()).getString();
    }

    private void drawGearOverlay(GuiGraphics g, int lmx, int lmy) {
        Font font = Minecraft.m_91087_().f_91062_;
        hoveredGearSlot = -1;
        // Nothing is hovered or drawn until the gear page has laid out its slots with a card.
        if (!gearSlotsKnown) return;
        // Lift above the items rendered on the page
        g.m_280168_().m_85836_();
        // Lifted to depth 400, above the page's 200, so highlights and tooltips cover item icons;
        // each exit pops this push first.
        g.m_280168_().m_252880_(0f, 0f, 400f);
        // An open picker takes the whole overlay: no slot highlights or soul tooltips under it.
        if (gearPickerSlot >= 0) {
            drawGearPicker(g, font, lmx, lmy);
            g.m_280168_().m_85849_();
            return;
        }
        for (int i = 0; i < 6; i++) {
            int sx = gearSlotX[i];
            int sy = gearSlotY[i];
            if (lmx < sx || lmx >= sx + GEAR_SLOT_SIZE || lmy < sy || lmy >= sy + GEAR_SLOT_SIZE) continue;
            hoveredGearSlot = i;
            g.m_280509_(sx + 1, sy + 1, sx + GEAR_SLOT_SIZE - 1, sy + GEAR_SLOT_SIZE - 1, C_SLOT_HOVER);
            ItemStack piece = i < cachedGear.length ? cachedGear[i] : ItemStack.f_41583_;
            // A filled slot shows the item tooltip; an empty one shows the slot's name.
            if (!piece.m_41619_()) {
                g.m_280153_(font, piece, lmx, lmy);
            } else if (i < cachedGearSlotLabels.length) {
                g.m_280557_(font, Component.m_237113_(cachedGearSlotLabels[i]), lmx, lmy);
            }
            g.m_280168_().m_85849_();
            return;
        }
        // Hover tooltip over the soul boxes (what each filled box buffs)
        if (soulBoxY >= 0 && lmy >= soulBoxY && lmy < soulBoxY + SOUL_SIZE) {
            for (int i = 0; i < 7; i++) {
                if (lmx < soulBoxX[i] || lmx >= soulBoxX[i] + SOUL_SIZE) continue;
                PetCardItem.SoulOnCard soul = cachedSouls[i];
                List<Component> lines = new ArrayList<>();
                // A filled box lists the soul and its green bonus line. An empty box mirrors the
                // page label (free, unlocking at a level, or closed), and shows nothing until the
                // rules have arrived.
                if (soul != null) {
                    lines.add(Component.m_237113_(soulNameOf(soul.speciesId())));
                    lines.add(Component.m_237110_(
                            "aylelrpgpets.grimoire.gear.soul.bonus",
                            PetSoulItem.bonusLine("aylelrpgpets.soul.bonus_part", soul.bonuses()))
                            .m_130940_(ChatFormatting.GREEN));
                } else if (PacketServerToClientSyncPetSoulRules.isReceived()) {
                    // Mirror the receptacle rules: free, or unlocking at a level
                    List<Integer> unlockLevels = PacketServerToClientSyncPetSoulRules.receptacleLevels();
                    if (soulBoxOpen[i]) {
                        lines.add(Component.m_237115_("aylelrpgpets.grimoire.gear.soul.free_tip"));
                    } else if (i < unlockLevels.size()) {
                        lines.add(Component.m_237110_(
                                "aylelrpgpets.grimoire.gear.soul.locked_tip", unlockLevels.get(i)));
                    } else {
                        lines.add(Component.m_237115_("aylelrpgpets.grimoire.gear.soul.closed_tip"));
                    }
                }
                if (!lines.isEmpty()) g.m_280666_(font, lines, lmx, lmy);
                break;
            }
        }
        g.m_280168_().m_85849_();
    }

    /** Opens the picker of a gear slot, requesting leveling's stored gear first. */
    private void openGearPicker(int slot) {
        // Scroll and hover start fresh on each open.
        hoveredGearEntry = -1;
        hoveredGearArrow = 0;
        gearPickerScroll = 0;
        gearPickerSlot = slot;
        if (ModList.get().isLoaded("aylelrpgleveling")) {
            // The revision is read right after the request, so when the answer bumps it,
            // drawGearPicker notices and rescans.
            LevelingPetCardSourcesCompat.requestGearSnapshot();
            gearSourcesRevisionSeen = LevelingPetCardSourcesCompat.gearSnapshotRevision();
        }
        // Candidates are listed at once from the inventory; stored items join when the snapshot
        // arrives.
        buildGearEntries(slot);
    }

    /** Scroll inside the gear picker. */
    public boolean mouseScrolled(double mx, double my, double delta) {
        // Consumes the scroll only on the gear page with a picker open; the new value is clamped
        // on the next draw.
        if (!isGearPage() || gearPickerSlot < 0 || delta == 0) return false;
        // Wheel up moves to earlier rows, one row per event.
        gearPickerScroll += delta > 0 ? -1 : 1; // wheel up scrolls the list up
        return true;
    }

    public boolean mouseClicked(double mx, double my, int button) {
        // Coordinates brought back into the logical system of the book (current animation frame)
        double lmx = (mx - screenDrawX) / screenScale;
        double lmy = (my - screenDrawY) / screenScale;
        // Gear clicks compute their own logical coordinates from the raw position.
        if (isGearPage()) return gearMouseClicked(mx, my);
        if (!dropdownOpen) return false;

        // Uses the hover recorded in the last drawn frame. The chosen slot, -1 for "No pet", goes
        // to the server and the dropdown closes.
        if (hoveredEntry >= 0 && hoveredEntry < cardEntries.size()) {
            CardEntry entry = cardEntries.get(hoveredEntry);
            PetNetworkChannel.CHANNEL.sendToServer(new PacketClientToServerRequestPetEquip(currentSlot(), entry.inventorySlot()));
            dropdownOpen = false;
            clearPending();
            requestRebuild();
            return true;
        }

        // Click outside the dropdown: just close it
        if (lmx < dropdownX || lmx > dropdownX + dropdownW
                || lmy < dropdownY || lmy > dropdownY + dropdownH) {
            dropdownOpen = false;
            requestRebuild();
            return true;
        }

        return false;
    }

    /** Gear page clicks: picker arrows/confirm/dismiss, or opening a slot's picker. */
    private boolean gearMouseClicked(double mx, double my) {
        double lmx = (mx - screenDrawX) / screenScale;
        double lmy = (my - screenDrawY) / screenScale;

        if (gearPickerSlot >= 0) {
            // Arrow rows scroll the list instead of picking
            if (hoveredGearArrow != 0) {
                // An arrow click pages by 11 rows, keeping one row in view. From 0 it jumps to 11,
                // and the next draw clamps that to total - 12.
                gearPickerScroll += hoveredGearArrow * (GEAR_PICKER_MAX_ROWS - 1);
                return true;
            }
            if (hoveredGearEntry >= 0 && hoveredGearEntry < gearEntries.size()) {
                GearEntry entry = gearEntries.get(hoveredGearEntry);
                // Inventory entries, including "Remove" with slot -1, send the inventory-slot
                // request; stored entries send the source id and source slot.
                PetNetworkChannel.CHANNEL.sendToServer(entry.sourceId() == null
                        ? new PacketClientToServerRequestPetGearChange(currentSlot(), gearPickerSlot, entry.inventorySlot())
                        : new PacketClientToServerRequestPetGearChange(
                                currentSlot(), gearPickerSlot, entry.sourceId(), entry.sourceSlot()));
            }
            // Any click while the picker is open ends with it closed, whether or not an entry was
            // picked.
            closeGearPicker();
            return true; // any other click closes the picker
        }
        // Slot clicks need a laid-out page and an equipped card.
        if (!gearSlotsKnown || equippedStack().m_41619_()) return false;

        for (int i = 0; i < 6; i++) {
            int sx = gearSlotX[i];
            int sy = gearSlotY[i];
            // Hit-tests the rectangles recorded by the last gear-page render, converted to logical
            // coordinates.
            if (lmx >= sx && lmx < sx + GEAR_SLOT_SIZE && lmy >= sy && lmy < sy + GEAR_SLOT_SIZE) {
                openGearPicker(i);
                return true;
            }
        }
        return false;
    }

    private void drawBorder(GuiGraphics g, int x, int y, int w, int h) {
        // A 1-pixel frame drawn inside the given rectangle, so it covers the rectangle's outer
        // edge pixels.
        g.m_280509_(x, y, x + w, y + 1, C_BORDER);
        g.m_280509_(x, y + h - 1, x + w, y + h, C_BORDER);
        g.m_280509_(x, y, x + 1, y + h, C_BORDER);
        g.m_280509_(x + w - 1, y, x + w, y + h, C_BORDER);
    }

    /** Small L-shaped ornaments inside the four corners of a frame. */
    private void drawCorners(GuiGraphics g, int x, int y, int w, int h) {
        // Each corner gets a 6-pixel horizontal and vertical bar, inset 3 pixels from the frame
        // edge.
        int s = 6;
        int c = C_ORNAMENT;
        g.m_280509_(x + 3, y + 3, x + 3 + s, y + 4, c);
        g.m_280509_(x + 3, y + 3, x + 4, y + 3 + s, c);
        g.m_280509_(x + w - 3 - s, y + 3, x + w - 3, y + 4, c);
        g.m_280509_(x + w - 4, y + 3, x + w - 3, y + 3 + s, c);
        g.m_280509_(x + 3, y + h - 4, x + 3 + s, y + h - 3, c);
        g.m_280509_(x + 3, y + h - s - 3, x + 4, y + h - 3, c);
        g.m_280509_(x + w - 3 - s, y + h - 4, x + w - 3, y + h - 3, c);
        g.m_280509_(x + w - 4, y + h - s - 3, x + w - 3, y + h - 3, c);
    }

    /** A button to place at logical book coordinates. */
    public record ButtonSpec(int logicalX, int logicalY, int w, int h,
                              Component label, Runnable action) {}

    /**
     * The inventory slot is -1 for the "No pet" entry and a main-inventory index otherwise; color
     * is ARGB.
     */
    private record CardEntry(int inventorySlot, String displayName, int color) {}

    /** Candidate of a gear picker popup.
     *  @param inventorySlot -1 "Remove" entry / -2 stored item from a leveling source */
    private record GearEntry(int inventorySlot, ItemStack stack, String label, int rarityColor,
                             String sourceId, int sourceSlot, String sourceLabel) {}

    /** Faded render of a placeholder sprite (empty gear slots). */
    private static final class TextureAtlasSpriteHelper {
        /**
         * One shared helper instance.
         */
        static final TextureAtlasSpriteHelper INSTANCE = new TextureAtlasSpriteHelper();

        void blitFaded(GuiGraphics g, ResourceLocation spriteId, int x, int y) {
            TextureAtlasSprite sprite =
                    Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_)
                            .apply(spriteId);
            // The shader color is set to 45% alpha for the placeholder and reset to opaque right
            // after, otherwise every later draw in the frame would stay faded.
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1f, 1f, 1f, 0.45f);
            g.m_280159_(x, y, 0, 16, 16, sprite);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }
}
