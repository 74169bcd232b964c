package com.calnotia.aylelrpgpets.client.gui;

import com.calnotia.aylelrpgpets.api.card.IPetCard;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.card.PetCardRegistry;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetCardSourcesCompat;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetMasterNotorietyClientCompat;
import com.calnotia.aylelrpgpets.config.PetNamingConfigLoader;
import com.calnotia.aylelrpgpets.data.PetRankingData;
import com.calnotia.aylelrpgpets.fusion.PetCardFusionManager;
import com.calnotia.aylelrpgpets.item.ModPetItems;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.item.PetSoulItem;
import com.calnotia.aylelrpgpets.menu.PetCareListBuilder;
import com.calnotia.aylelrpgpets.menu.PetMasterMenu;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetCare;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetFusion;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetRanking;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetRename;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetSoulAction;
import com.calnotia.aylelrpgpets.network.PacketServerToClientSyncPetSoulRules;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.IntFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Pet Master screen (480×320): title bar, portrait on the left, content area in the
 * middle, button sidebar on the right and a footer with the NPC name.
 *
 * <b>UI mode system</b> — the content area is driven by {@link Mode}:
 * <ul>
 *   <li>{@code DIALOGUE} — paginated greeting text.</li>
 *   <li>{@code FUSION}   — two-card fusion interface.</li>
 *   <li>{@code SOULS}    — soul extraction / binding / unbinding.</li>
 *   <li>{@code NOTORIETY} — notoriety page (Leveling only).</li>
 *   <li>{@code HEAL}     — per-card heal/revive list.</li>
 *   <li>{@code RENAME}   — per-card rename list + text field.</li>
 *   <li>{@code RANKING}  — read-only, paginated leaderboards.</li>
 *   <li>{@code RUMOR}    — a random rumor line.</li>
 * </ul>
 * All actions are sent to the server as requests; the screen only displays client-side data.
 */
public class PetMasterScreen extends AbstractContainerScreen<PetMasterMenu> {

    // ── UI modes ──────────────────────────────────────────────────────────

    private enum Mode { DIALOGUE, FUSION, SOULS, NOTORIETY, HEAL, RENAME, RANKING, RUMOR }

    // ── Notoriety layout ──────────────────────────────────────────────────

    /** Notoriety button position in the sidebar; {@code y = -1} when hidden (Leveling absent). */
    private int btnNotorietyX = 0;
    private int btnNotorietyY = -1;

    // ── State ─────────────────────────────────────────────────────────────

    private Mode currentMode = Mode.DIALOGUE;

    // ── Dimensions ────────────────────────────────────────────────────────

    private static final int SIDEBAR_W    = 120;
    private static final int PORTRAIT_W   =  60;
    private static final int CONTENT_X    = PORTRAIT_W + 5;
    /**
     * Content spans 65..350 px from the left edge, and the sidebar border is drawn at 359.
     */
    private static final int CONTENT_W    = 285;
    private static final int TITLEBAR_H   = 16;
    private static final int FOOTER_H     = 14;
    private static final int BTN_W        = 110;
    private static final int BTN_H        = 16;
    /** Taller sidebar button (two text lines). */
    private static final int BTN_H_TALL   = 26;
    /** Width of the paging arrows. */
    private static final int ARROW_W      = 14;

    // ── Colors ────────────────────────────────────────────────────────────

    private static final int C_BG_OUTER    = -660265;
    private static final int C_PORTRAIT_BG = -3626888;
    private static final int C_TITLEBAR    = -1518160;
    private static final int C_SIDEBAR     = -857904;
    private static final int C_FOOTER      = -1518160;
    private static final int C_BORDER_ACC  = -7640812;
    private static final int C_BORDER_DARK = -9750006;
    private static final int C_BTN_BG      = -2836358;
    private static final int C_BTN_HOVER   = -1520502;
    private static final int C_BTN_BORDER  = -7640812;
    private static final int C_BTN_ACTIVE  = -3628976;
    private static final int C_TEXT_TITLE  = -11917312;
    private static final int C_TEXT_MAIN   = -12967936;
    private static final int C_TEXT_GOLD   = -6260688;
    private static final int C_TEXT_MUTED  = -7638960;
    private static final int C_RED         = -7667712;
    private static final int C_GOLD_VAL    = -9745920;
    private static final int C_SEP         = -3890342;

    // ── Pet Care layout ───────────────────────────────────────────────────

    /**
     * Sentinel for "no card selected". {@code Integer.MIN_VALUE} cannot be a real slot
     * (negative values encode equipped cards).
     */
    private static final int NO_SELECTION = Integer.MIN_VALUE;

    /** Selected care handle, sentinel {@link #NO_SELECTION}. */
    private int selectedSlot = NO_SELECTION;

    /** Y origin of the heal list lines, computed during rendering (hit-test in {@code mouseClicked}). */
    private int listRenderY = 0;
    /** Scroll offset of the heal list (index of the first displayed entry). */
    private int careScroll = 0;
    /** Number of displayed heal-list rows (for scrolling and hit-testing). */
    private int careListVisible = 0;

    /** "Heal"/"Revive" button coordinates — -1 = hidden. */
    private int btnCareX = 0;
    private int btnCareY = -1;

    /** Feedback message (lang key) displayed after an action. */
    private String careMessageKey = "";
    /** True between sending a request and its response — feedback line shown as pending. */
    private boolean careMessagePending = false;
    /** Feedback message's success/error color (green/red). */
    private boolean careMessageSuccess = false;

    // ── Pet Rename ────────────────────────────────────────────────────────

    /** Name text field; {@code null} before init. */
    private EditBox nameField = null;
    /** Selected handle for the rename, sentinel {@link #NO_SELECTION}. */
    private int renameSelectedSlot = NO_SELECTION;
    /** Y origin of the rename list lines (hit-test in {@code mouseClicked}). */
    private int renameListRenderY = 0;
    /** Rename action button coordinates (-1 = hidden). */
    private int btnRenameActionX = 0;
    private int btnRenameActionY = -1;
    /**
     * A rename list entry: inventory index for a free card, {@code -1 - i} for a card
     * equipped in slot {@code i}, or a stored-card handle.
     */
    private record RenameEntry(int cardSlot, String displayName) {}
    /** Rename list (equipped cards first, then inventory, then stored cards). */
    private final List<RenameEntry> renameEntries = new ArrayList<>();
    /** Scroll offset of the rename list (index of the first displayed entry). */
    private int renameScroll = 0;
    /** Number of displayed rename-list rows (for scrolling and hit-testing). */
    private int renameListVisible = 0;

    // ── Card fusion ───────────────────────────────────────────────────────

    /** The card that receives the fusion, and the sacrificed card. */
    private int fusionPrincipalSlot = NO_SELECTION;
    private int fusionSacrificeSlot = NO_SELECTION;
    /** Handles of the {@link PetCardItem}s eligible for fusion (refreshed in FUSION mode). */
    private final List<Integer> fusionEntries = new ArrayList<>();
    /** Handles compatible with the chosen principal card ({@link PetCardFusionManager#canFuse}). */
    private final List<Integer> fusionCandidates = new ArrayList<>();

    // ── Stored cards (Leveling) as handles ────────────────────────────────

    /**
     * Handle base of a stored card: {@code STORED_HANDLE_BASE + key index},
     * where the index points to {@link #storedHandleSourceIds} + slot.
     */
    private static final int STORED_HANDLE_BASE = 100_000;
    /** Map index → sourceId/slot, to resolve a handle back. */
    private final List<String> storedHandleSourceIds = new ArrayList<>();
    private final List<Integer> storedHandleSlots    = new ArrayList<>();
    private final Map<String, Integer> storedHandleByKey = new HashMap<>();
    /** Stored cards and souls by "sourceId#slot", refreshed by {@link #pollStoredCards()}. */
    private final Map<String, PetCareListBuilder.StoredCard> storedCardByKey = new HashMap<>();
    /** Cached stored cards, in snapshot order. */
    private final List<PetCareListBuilder.StoredCard> storedCards = new ArrayList<>();
    /** Snapshot revision last consumed by {@link #pollStoredCards()}. */
    private int storedSnapshotRevision = Integer.MIN_VALUE;

    // ── Fusion list layout ────────────────────────────────────────────────

    /** Y origin of the fusion list lines (hit-test in {@code mouseClicked}). */
    private int fusionListRenderY = 0;
    /** Scroll offset (index of the first displayed entry). */
    private int fusionScroll = 0;
    /** Number of displayed fusion-list rows (for scrolling and hit-testing). */
    private int fusionListVisible = 0;
    /** Width of the displayed fusion rows. */
    private int fusionListW = 0;
    /** "Fuse!" button coordinates in FUSION mode (-1 = hidden). */
    private int btnFuseActionX = 0;
    private int btnFuseActionY = -1;
    /** "< Back" button X in FUSION mode. */
    private int fusionBackX = 0;

    // ── Soul transplantation ──────────────────────────────────────────────

    /** Sub-modes of the souls hub (one tab each). */
    private enum SoulTab { EXTRACT, BIND, UNBIND }
    private SoulTab soulTab = SoulTab.EXTRACT;
    /** Selected card handle (-1 = equipped card). */
    private int soulCardSlot = NO_SELECTION;
    /** Target receptacle [0..6] ({@code -1} = none). */
    private int soulReceptacle = -1;
    /** Selected soul handle. */
    private int soulItemSlot = NO_SELECTION;
    /** Handles shown in the card picker. */
    private final List<Integer> soulCardEntries = new ArrayList<>();
    /** Handles shown in the soul picker. */
    private final List<Integer> soulItemEntries = new ArrayList<>();
    /** Stored soul items from the Leveling sources. */
    private final List<PetCareListBuilder.StoredCard> storedSouls = new ArrayList<>();
    /** Scroll offset (in rows) of the visible list. */
    private int soulScroll = 0;
    /** Hit-test geometry, computed each frame during rendering. */
    private int soulTabY = -1;
    private int soulListY = 0;
    private int soulListRows = 0;
    /** Which list is displayed: cards or souls. */
    private boolean soulListIsCards = true;
    /** Y of the selected-card summary line (click = change card). */
    private int soulSelectedLineY = -1;
    private final int[] soulReceptacleX = new int[7];
    private int soulReceptacleY = -1;
    /** Action button coordinates (-1 = hidden). */
    private int btnSoulActionX = 0;
    private int btnSoulActionY = -1;
    /** Tooltip of the hovered receptacle, {@code null} when none. */
    private List<Component> soulTooltip = null;
    /** Receptacle cell size. */
    private static final int SOUL_BOX = 22;
    /** Horizontal gap between cells. */
    private static final int SOUL_BOX_GAP = 10;
    /** Background of a locked receptacle. */
    private static final int C_SLOT_LOCKED = -3623798;
    private static final int C_GREEN = -14001638;

    // ── Trainer Ranking (read-only) ───────────────────────────────────────

    /** Current leaderboard view key. */
    private String rankingViewKey = "general";
    /** View cycle order (keys), as sent by the server. */
    private List<String> rankingViewKeys = new ArrayList<>();
    /** Page entries received from the server. */
    private List<PetRankingData.PetRankingEntry> rankingEntries = new ArrayList<>();
    /** Requested (= displayed) page, 0-based. */
    private int rankingPage = 0;
    /** Page total of the current view (>= 1). */
    private int rankingTotalPages = 1;
    /** Total entries of the current view. */
    private int rankingTotal = 0;
    /** {@code false} = request in progress / no data received → "Loading…". */
    private boolean rankingLoaded = false;
    /** Scroll offset in rows. */
    private int rankingScroll = 0;
    /** Max visible rows (recomputed each frame). */
    private int rankingMaxVisible = 0;
    /** Y origin of the first list line. */
    private int rankingListY = 0;
    /** Y origin of the pagination strip. */
    private int rankingPageNavY = 0;

    // ── Button coordinates ────────────────────────────────────────────────

    private int btnFusionX, btnFusionY;
    private int btnSoulsX,  btnSoulsY;
    private int btnHealX,   btnHealY;
    private int btnRenameX, btnRenameY;
    private int btnRankingX, btnRankingY;
    private int btnRumorX,  btnRumorY;
    private int btnCloseX,  btnCloseY;
    private int btnBackX,   btnBackY;
    /** Y of the notoriety gauge in the sidebar (above the Fusion button). */
    private int notorietyGaugeY;

    // ── Text content ──────────────────────────────────────────────────────

    /** Number of base greetings ({@code greeting.base.1..GREETING_BASE_COUNT}). */
    private static final int GREETING_BASE_COUNT = 3;
    /** Number of rumors ({@code rumor.1..RUMOR_COUNT}). */
    private static final int RUMOR_COUNT = 7;

    /** Current dialogue content: one page per line. */
    private List<String> dialogPages  = List.of("");
    private int          dialogPage   = 0;

    /** Last rumor number — excluded from the next draw. */
    private int lastRumor = -1;

    /** Rumor text shown in RUMOR mode. */
    private String rumorText = "";

    // ── Portrait entity ───────────────────────────────────────────────────

    /** Pet Master entity rendered in the portrait. {@code null} if not found. */
    private LivingEntity petMasterEntity = null;

    /** Lang keys prefix of the screen: {@code gui.aylelrpgpets.pet_master.<key>}. */
    private static final String KEY_PREFIX = "gui.aylelrpgpets.pet_master.";

    /** Translated line of the screen's lang keys. */
    private static String t(String key) {
        // Translated at each call, so the text follows the language in use when drawn.
        return Component.m_237115_(KEY_PREFIX + key).getString();
    }

    // ── Constructor ───────────────────────────────────────────────────────

    public PetMasterScreen(PetMasterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_        = 480;
        this.f_97727_        = 320;
        this.f_97731_ = 10000;  // inventory label pushed off-screen

        // Greeting: an explicit milestone from the menu wins; otherwise a random pick among
        // the base greetings and the greetings of every unlocked milestone (multiples of 5).
        String greetingKey;
        // A milestone of 0 or below means the menu asks for no explicit greeting.
        if (menu.getGreetingMilestone() > 0) {
            greetingKey = "greeting.milestone." + menu.getGreetingMilestone();
        } else {
            List<String> pool = new ArrayList<>();
            for (int i = 1; i <= GREETING_BASE_COUNT; i++) pool.add("greeting.base." + i);
            // Example: unlocked milestone 12 adds milestones 5 and 10 to the three base greetings,
            // 5 candidates in all. Below 5 only the base greetings remain, so the pool is never
            // empty.
            for (int m = 5; m <= menu.getUnlockedMilestone(); m += 5) {
                pool.add("greeting.milestone." + m);
            }
            greetingKey = pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
        }
        // Each newline in the translated greeting starts a new page. A single-line greeting gives
        // one page and no "Next" button.
        this.dialogPages = List.of(t(greetingKey).split("\n"));
    }

    // ── Init ──────────────────────────────────────────────────────────────

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // A snapshot is requested at every init. pollStoredCards picks up the result once the
        // revision changes.
        if (PetCareListBuilder.isLevelingLoaded()) {
            LevelingPetCardSourcesCompat.requestSnapshot();
        }

        // Buttons start 5 px into the 120 px sidebar and, at 110 px wide, end 5 px before the
        // right edge.
        int sidebarX = this.f_97735_ + this.f_97726_ - SIDEBAR_W;
        int btnX     = sidebarX + 5;
        int btnStartY = this.f_97736_ + TITLEBAR_H + 10;
        int gap       = 8;

        // The notoriety gauge sits at the top of the column; buttons shift below it
        // (no shift when Leveling is absent).
        this.notorietyGaugeY = this.f_97736_ + TITLEBAR_H + 8;
        // With Leveling, all buttons move down by the gauge height plus 6 px.
        int gaugeShift = this.f_97732_.isLevelingPresent()
                ? LevelingPetMasterNotorietyClientCompat.gaugeHeight() + 6 : 0;
        // Example without Leveling: tall buttons are 26 px with an 8 px gap. Fusion, Souls, Heal,
        // Rename, Ranking and Rumors start at top + 26, 60, 94, 128, 162 and 196.
        this.btnFusionX = btnX;
        this.btnFusionY = btnStartY + gaugeShift;
        this.btnSoulsX = btnX;
        this.btnSoulsY = this.btnFusionY + BTN_H_TALL + gap;
        // Notoriety button present only when Leveling is present.
        int notorietyExtra = this.f_97732_.isLevelingPresent() ? (BTN_H + gap) : 0;
        this.btnNotorietyX  = btnX;
        this.btnNotorietyY = this.f_97732_.isLevelingPresent()
                ? (this.btnSoulsY + BTN_H_TALL + gap) : -1;
        this.btnHealX   = btnX;
        // notorietyExtra moves Heal and everything below by 16 + 8 = 24 px, room for the
        // single-height notoriety button.
        this.btnHealY   = this.btnSoulsY + BTN_H_TALL + gap + notorietyExtra;
        this.btnRenameX = btnX;
        this.btnRenameY = this.btnHealY + BTN_H_TALL + gap;
        this.btnRankingX = btnX;
        this.btnRankingY = this.btnRenameY + BTN_H_TALL + gap;
        this.btnRumorX  = btnX;
        this.btnRumorY  = this.btnRankingY + BTN_H_TALL + gap;
        this.btnCloseX  = btnX;
        // Close is anchored to the bottom, not the column: 320 - 14 - 16 - 8 puts it at top + 282.
        this.btnCloseY  = this.f_97736_ + this.f_97727_ - FOOTER_H - BTN_H - gap;

        // The offset 87 = (285 - 110) / 2 centres "< Back" in the content area, at left + 152, top
        // + 278. In FUSION "< Back" moves to left + 93 and "Fuse!" to left + 211. The ranking
        // strip lands at top + 258.
        this.btnBackX = this.f_97735_ + CONTENT_X + 87;
        this.btnBackY = this.f_97736_ + this.f_97727_ - FOOTER_H - BTN_H - 12;
        // Fusion mode: "Back" and "Fuse" side by side.
        this.fusionBackX = this.f_97735_ + CONTENT_X + 28;
        this.btnFuseActionX = fusionBackX + BTN_W + 8;

        // Ranking pagination strip just above the "< Back" button.
        this.rankingPageNavY = this.btnBackY - BTN_H - 4;

        // Reset selections (a stale slot from a previous init must not remain applied).
        this.selectedSlot = NO_SELECTION;
        this.renameSelectedSlot = NO_SELECTION;
        this.fusionPrincipalSlot = NO_SELECTION;
        this.fusionSacrificeSlot = NO_SELECTION;
        resetSoulSelection();

        // Rename field: recreated at init (keeping its text), hidden until RENAME mode shows it.
        String previousText = (nameField == null) ? "" : nameField.m_94155_();
        int fieldW = CONTENT_W - 20;    // 265
        // Y is 0 here; renderRename moves the field under the list every frame.
        nameField = new EditBox(this.f_96547_,
            this.f_97735_ + CONTENT_X + 10, 0, fieldW, BTN_H,
            Component.m_237115_("gui.aylelrpgpets.pet_master.rename.field"));
        // The field refuses input beyond the configured name length.
        nameField.m_94199_(PetNamingConfigLoader.getMaxNameLength());
        nameField.m_94182_(false);                          // border drawn by the screen
        nameField.m_94202_(C_BG_OUTER);
        nameField.m_94205_(C_TEXT_MUTED);
        nameField.m_94144_(previousText);
        this.m_7787_(nameField);
        nameField.f_93624_ = false;

        // Portrait entity: a non-player living entity around the NPC position, matching the
        // NPC UUID when one is known.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            BlockPos  npcPos  = this.f_97732_.getNpcPos();
            UUID npcUuid = this.f_97732_.getNpcUuid();
            // The box is 5 blocks on X and Z and 4 high, from one block below the NPC position to
            // three above.
            AABB searchBox = new AABB(
                npcPos.m_123341_() - 2, npcPos.m_123342_() - 1, npcPos.m_123343_() - 2,
                npcPos.m_123341_() + 3, npcPos.m_123342_() + 3, npcPos.m_123343_() + 3
            );
            // Players never match. Without a known UUID any other living entity in the box
            // matches, and the first one found is used.
            List<LivingEntity> found = level.m_6443_(
                LivingEntity.class, searchBox,
                e -> !(e instanceof Player)
                    && (npcUuid == null || npcUuid.equals(e.m_20148_()))
            );
            // With no match the portrait stays empty; nothing else on the screen depends on it.
            if (!found.isEmpty()) {
                this.petMasterEntity = found.get(0);
            }
        }
    }

    // ── Input ─────────────────────────────────────────────────────────────

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ESC (256): from a sub-mode, back to DIALOGUE; from DIALOGUE, close the menu.
        if (keyCode == 256) {
            // ESC from a sub-mode clears the rename and soul state and the feedback message but
            // keeps the menu open. Only ESC from DIALOGUE closes it.
            if (currentMode != Mode.DIALOGUE) {
                currentMode = Mode.DIALOGUE;
                renameSelectedSlot = NO_SELECTION;
                careMessageKey = "";
                resetSoulSelection();
                if (nameField != null) nameField.m_94144_("");
                return true;
            }
            this.m_7379_();
            return true;
        }
        if (currentMode == Mode.RENAME && nameField != null
                && nameField.f_93624_ && nameField.m_93696_()) {
            // Focused field takes the keys; the screen only gets what the field didn't use.
            return nameField.m_7933_(keyCode, scanCode, modifiers)
                || nameField.m_94204_()
                || super.m_7933_(keyCode, scanCode, modifiers);
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (currentMode == Mode.RANKING) {
            // One row per wheel event, whatever the delta size; a positive delta scrolls up.
            rankingScroll -= (int) Math.signum(delta);
            // Ranking knows rankingMaxVisible from the last frame, so it clamps both ends at once.
            clampRankingScroll();
            return true;
        }
        if (currentMode == Mode.SOULS) {
            // Only the lower bound is applied here. renderSoulList applies the upper bound on the
            // next frame, when the visible row count is known.
            soulScroll = Math.max(0, soulScroll - (int) Math.signum(delta));
            return true;
        }
        if (currentMode == Mode.FUSION) {
            // Only the lower bound is applied here; renderFusion clamps the upper bound against
            // the rows it can show.
            fusionScroll = Math.max(0, fusionScroll - (int) Math.signum(delta));
            return true;
        }
        if (currentMode == Mode.HEAL) {
            // Only the lower bound is applied here; renderHeal clamps the upper bound.
            careScroll = Math.max(0, careScroll - (int) Math.signum(delta));
            return true;
        }
        if (currentMode == Mode.RENAME) {
            // Only the lower bound is applied here; renderRename clamps the upper bound.
            renameScroll = Math.max(0, renameScroll - (int) Math.signum(delta));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Sidebar buttons are checked before any mode-specific area so they work from every mode.
        // Clicking the active mode's button again returns to DIALOGUE.
        if (isOverTall(mouseX, mouseY, btnFusionX, btnFusionY)) {
            currentMode = currentMode == Mode.FUSION ? Mode.DIALOGUE : Mode.FUSION;
            if (currentMode == Mode.FUSION) {
                refreshFusionEntries();
                fusionPrincipalSlot = NO_SELECTION;
                fusionSacrificeSlot = NO_SELECTION;
                fusionScroll = 0;
                careMessageKey = "";
            }
            return true;
        }
        if (isOverTall(mouseX, mouseY, btnSoulsX, btnSoulsY)) {
            currentMode = currentMode == Mode.SOULS ? Mode.DIALOGUE : Mode.SOULS;
            if (currentMode == Mode.SOULS) {
                soulTab = SoulTab.EXTRACT;
                resetSoulSelection();
                refreshSoulEntries();
                careMessageKey = "";
            }
            return true;
        }
        // y = -1 marks the button as absent, so without Leveling it has no click area.
        if (btnNotorietyY >= 0 && isOver(mouseX, mouseY, btnNotorietyX, btnNotorietyY)) {
            if (currentMode == Mode.NOTORIETY) {
                currentMode = Mode.DIALOGUE;
            } else {
                currentMode = Mode.NOTORIETY;
                LevelingPetMasterNotorietyClientCompat.openPage();
            }
            return true;
        }
        if (currentMode == Mode.NOTORIETY) {
            if (isOver(mouseX, mouseY, btnBackX, btnBackY)) {
                currentMode = Mode.DIALOGUE;
                return true;
            }
            // The notoriety page gets the click only after "< Back", so Back wins where they
            // overlap.
            if (LevelingPetMasterNotorietyClientCompat.clickPage(mouseX, mouseY)) {
                return true;
            }
        }
        if (isOverTall(mouseX, mouseY, btnHealX, btnHealY)) {
            currentMode = (currentMode == Mode.HEAL) ? Mode.DIALOGUE : Mode.HEAL;
            careScroll = 0;
            return true;
        }
        if (isOverTall(mouseX, mouseY, btnRenameX, btnRenameY)) {
            currentMode = (currentMode == Mode.RENAME) ? Mode.DIALOGUE : Mode.RENAME;
            if (currentMode == Mode.RENAME) {
                refreshRenameEntries();
                renameScroll = 0;
                renameSelectedSlot = NO_SELECTION;
                careMessageKey = "";
                if (nameField != null) {
                    nameField.m_94144_("");
                }
            }
            return true;
        }
        if (isOverTall(mouseX, mouseY, btnRankingX, btnRankingY)) {
            currentMode = (currentMode == Mode.RANKING) ? Mode.DIALOGUE : Mode.RANKING;
            // Without Leveling no request is sent; renderRanking then shows the locked text
            // instead of "Loading…".
            if (currentMode == Mode.RANKING && this.f_97732_.isLevelingPresent()) {
                requestRanking("general", 0);
            }
            return true;
        }
        // Rumors — random draw that never repeats the previous rumor.
        if (isOver(mouseX, mouseY, btnRumorX, btnRumorY)) {
            ThreadLocalRandom rnd = ThreadLocalRandom.current();
            int pick;
            // Example with RUMOR_COUNT 7 and lastRumor 3: nextInt(6) + 1 gives 1..6, and values
            // 3..6 shift up to 4..7. The result is one of 1, 2, 4, 5, 6 or 7 with equal odds, and
            // never 3.
            if (lastRumor < 1) {
                pick = rnd.nextInt(RUMOR_COUNT) + 1;          // 1..RUMOR_COUNT
            } else {
                pick = rnd.nextInt(RUMOR_COUNT - 1) + 1;      // 1..RUMOR_COUNT-1
                if (pick >= lastRumor) pick++;                 // skip lastRumor
            }
            lastRumor = pick;
            rumorText = t("rumor." + pick);
            currentMode = Mode.RUMOR;
            return true;
        }
        // In DIALOGUE the "Back" position holds the "Next" button.
        if (currentMode == Mode.DIALOGUE && dialogPage < dialogPages.size() - 1
            && isOver(mouseX, mouseY, btnBackX, btnBackY)) {
            dialogPage++;
            return true;
        }
        // Close is tested before the mode-specific areas, so its position always closes the menu.
        if (isOver(mouseX, mouseY, btnCloseX, btnCloseY)) {
            this.m_7379_();
            return true;
        }
        // "< Back" in sub-modes = back to DIALOGUE.
        if (currentMode != Mode.DIALOGUE && isOver(mouseX, mouseY, backX(), btnBackY)) {
            // Leaving a sub-mode clears every selection and the fusion scroll, so nothing stale
            // applies when a mode is reopened.
            currentMode = Mode.DIALOGUE;
            selectedSlot = NO_SELECTION;
            renameSelectedSlot = NO_SELECTION;
            fusionPrincipalSlot = NO_SELECTION;
            fusionSacrificeSlot = NO_SELECTION;
            fusionScroll = 0;
            careMessageKey = "";
            resetSoulSelection();
            if (nameField != null) nameField.m_94144_("");
            return true;
        }
        // Souls clicks that hit nothing return false and fall through to the remaining checks, and
        // finally to super.
        if (currentMode == Mode.SOULS && mouseClickedSouls(mouseX, mouseY)) return true;
        // FUSION clicks: select two cards, then fuse (the server revalidates everything).
        if (currentMode == Mode.FUSION && this.f_97732_.isFusionAvailable()) {
            if (btnFuseActionY >= 0 && canFuseSelected()
                    && isOver(mouseX, mouseY, btnFuseActionX, btnFuseActionY)) {
                // Local handles go out with an empty source id and their inventory index. Stored
                // handles go out with their source id and their slot within that source.
                PetNetworkChannel.CHANNEL.sendToServer(new PacketClientToServerRequestPetFusion(
                    sourceIdOf(fusionPrincipalSlot), slotInSourceOf(fusionPrincipalSlot),
                    sourceIdOf(fusionSacrificeSlot), slotInSourceOf(fusionSacrificeSlot)));
                // The selection clears as soon as the request leaves. The server's answer arrives
                // through setCareMessage, which rebuilds the list from the new inventory.
                fusionPrincipalSlot = NO_SELECTION;
                fusionSacrificeSlot = NO_SELECTION;
                fusionCandidates.clear();
                careMessageKey = "gui.aylelrpgpets.pet_master.fusion.pending";
                careMessagePending = true;
                return true;
            }
            // The visible window and row width come from the last renderFusion call. Rows are 16
            // px tall and 18 px apart.
            int cx = this.f_97735_ + CONTENT_X;
            int y = fusionListRenderY;
            // Only the visible window of the list is clickable.
            int end = Math.min(fusionScroll + fusionListVisible, fusionEntries.size());
            for (int i = fusionScroll; i < end; i++) {
                if (mouseX >= cx && mouseX <= cx + fusionListW
                        && mouseY >= y && mouseY <= y + BTN_H) {
                    onFusionCardClicked(fusionEntries.get(i));
                    return true;
                }
                y += BTN_H + 2;
            }
        }
        // RANKING clicks: view cycle + prev/next pages.
        if (currentMode == Mode.RANKING && rankingLoaded) {
            int cx = this.f_97735_ + CONTENT_X;
            int cy = this.f_97736_ + TITLEBAR_H + 10;
            int bw = CONTENT_W;
            if (rankingViewKeys.size() > 1) {
                if (isOverArrow(mouseX, mouseY, cx, cy)) {
                    cycleRankingView(-1);
                    return true;
                }
                if (isOverArrow(mouseX, mouseY, cx + bw - ARROW_W, cy)) {
                    cycleRankingView(+1);
                    return true;
                }
            }
            if (rankingTotalPages > 1) {
                if (rankingPage > 0 && isOverArrow(mouseX, mouseY, cx, rankingPageNavY)) {
                    requestRanking(rankingViewKey, rankingPage - 1);
                    return true;
                }
                if (rankingPage < rankingTotalPages - 1
                        && isOverArrow(mouseX, mouseY, cx + bw - ARROW_W, rankingPageNavY)) {
                    requestRanking(rankingViewKey, rankingPage + 1);
                    return true;
                }
            }
        }
        // "Heal"/"Revive" click on the selected entry.
        if (currentMode == Mode.HEAL && btnCareY >= 0 && findEntry(selectedSlot) != null
                && isOver(mouseX, mouseY, btnCareX, btnCareY)) {
            PetMasterMenu.CareEntry sel = findEntry(selectedSlot);
            // The entry's own source id and slot are sent, not the screen handle, so a stored card
            // reaches the server as (source, slot).
            PetNetworkChannel.CHANNEL.sendToServer(
                new PacketClientToServerRequestPetCare(sel.sourceId(), sel.inventorySlot()));
            return true;
        }

        // "Rename" click (source + local slot of the handle, plus the typed name).
        if (currentMode == Mode.RENAME && btnRenameActionY >= 0
                && findRenameEntry(renameSelectedSlot) != null && nameField != null
                && isOver(mouseX, mouseY, btnRenameActionX, btnRenameActionY)) {
            // The typed text is sent as is; its length is bounded by the field limit from
            // PetNamingConfigLoader.
            PetNetworkChannel.CHANNEL.sendToServer(
                new PacketClientToServerRequestPetRename(
                    sourceIdOf(renameSelectedSlot), slotInSourceOf(renameSelectedSlot),
                    nameField.m_94155_()));
            return true;
        }

        // RENAME mode: click on a list entry selects it (re-click deselects).
        if (currentMode == Mode.RENAME) {
            int cx = this.f_97735_ + CONTENT_X;
            int y = renameListRenderY;
            // Same row pitch as renderRename; hits are measured from renameListRenderY of the last
            // frame. Only the visible window of the list is clickable.
            int end = Math.min(renameScroll + renameListVisible, renameEntries.size());
            for (int i = renameScroll; i < end; i++) {
                RenameEntry e = renameEntries.get(i);
                if (mouseX >= cx && mouseX <= cx + CONTENT_W
                        && mouseY >= y && mouseY <= y + BTN_H) {
                    boolean reselect = renameSelectedSlot == e.cardSlot();
                    renameSelectedSlot = reselect ? NO_SELECTION : e.cardSlot();
                    careMessageKey = "";
                    return true;
                }
                y += BTN_H + 2;
            }
        }

        // HEAL mode: click on a list line selects it (re-click deselects).
        if (currentMode == Mode.HEAL) {
            int cx = this.f_97735_ + CONTENT_X;
            int y = listRenderY;
            // Entries are walked in the same order renderHeal draws them, starting at listRenderY
            // from the last frame. Each row is 16 px tall with a 2 px gap. Only the visible window
            // of the list is clickable.
            List<PetMasterMenu.CareEntry> list = this.f_97732_.getCareEntries();
            int end = Math.min(careScroll + careListVisible, list.size());
            for (int i = careScroll; i < end; i++) {
                PetMasterMenu.CareEntry entry = list.get(i);
                if (mouseX >= cx && mouseX <= cx + CONTENT_W
                        && mouseY >= y && mouseY <= y + BTN_H) {
                    int h = careHandle(entry);
                    selectedSlot = selectedSlot == h ? NO_SELECTION : h;
                    careMessageKey = "";
                    return true;
                }
                y += BTN_H + 2;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    // ── Render ────────────────────────────────────────────────────────────

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) { /* handled in m_88315_ */ }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);

        int left = this.f_97735_, top = this.f_97736_;
        int w = this.f_97726_, h = this.f_97727_;

        // Outer border
        g.m_280509_(left, top, left + w, top + h, C_BG_OUTER);
        g.m_280509_(left,         top,         left + w, top + 1,   C_BORDER_ACC);
        g.m_280509_(left,         top + h - 1, left + w, top + h,   C_BORDER_ACC);
        g.m_280509_(left,         top,         left + 1, top + h,   C_BORDER_ACC);
        g.m_280509_(left + w - 1, top,         left + w, top + h,   C_BORDER_ACC);
        g.m_280509_(left + 2,     top + 2,     left + w - 2, top + 3,     C_BORDER_DARK);
        g.m_280509_(left + 2,     top + h - 3, left + w - 2, top + h - 2, C_BORDER_DARK);
        g.m_280509_(left + 2,     top + 2,     left + 3,     top + h - 2, C_BORDER_DARK);
        g.m_280509_(left + w - 3, top + 2,     left + w - 2, top + h - 2, C_BORDER_DARK);

        // Title bar
        g.m_280509_(left + 1, top + 1, left + w - 1, top + TITLEBAR_H + 1, C_TITLEBAR);
        g.m_280509_(left + 1, top + TITLEBAR_H + 1, left + w - 1, top + TITLEBAR_H + 2, C_BORDER_ACC);
        String title = this.f_97732_.getNpcName();
        int titleW = this.f_96547_.m_92895_(title);
        g.m_280056_(this.f_96547_, title, left + (w - titleW) / 2, top + 5, C_TEXT_TITLE, false);

        // Portrait zone
        int pX1 = left + 1, pY1 = top + TITLEBAR_H + 2;
        int pX2 = left + PORTRAIT_W + 1, pY2 = top + h - FOOTER_H - 1;
        g.m_280509_(pX1, pY1, pX2, pY2, C_PORTRAIT_BG);
        g.m_280509_(pX2, pY1, pX2 + 1, pY2, C_BORDER_ACC);

        // Portrait entity, looking toward the mouse.
        if (petMasterEntity != null) {
            int entityCx = pX1 + PORTRAIT_W / 2;
            // Example: the portrait runs from top + 18 to top + 305, 287 px tall. The entity
            // stands two thirds down at pY1 + 191, centred 30 px from the left.
            int entityCy = pY1 + (pY2 - pY1) * 2 / 3;
            int entityScale = 31;
            InventoryScreen.m_274545_(g,
                entityCx, entityCy, entityScale,
                (float)(entityCx) - mouseX,
                (float)(entityCy - 20) - mouseY,
                petMasterEntity
            );
        }

        // Sidebar
        int sidebarX = left + w - SIDEBAR_W - 1;
        g.m_280509_(sidebarX, top + TITLEBAR_H + 2, sidebarX + 1, top + h - FOOTER_H - 1, C_BORDER_ACC);
        g.m_280509_(sidebarX + 1, top + TITLEBAR_H + 2, left + w - 1, top + h - FOOTER_H - 1, C_SIDEBAR);

        // Content area (also decides the rename field visibility).
        renderContentArea(g, mouseX, mouseY, left, top);

        // Notoriety gauge above the sidebar buttons.
        if (this.f_97732_.isLevelingPresent()) {
            LevelingPetMasterNotorietyClientCompat.renderGauge(g, this.f_96547_, btnFusionX, notorietyGaugeY, BTN_W);
        }
        renderTallBtn(g, mouseX, mouseY, btnFusionX, btnFusionY, t("btn.fusion_line1"), t("btn.fusion_line2"), currentMode == Mode.FUSION);
        renderTallBtn(g, mouseX, mouseY, btnSoulsX, btnSoulsY, t("btn.souls_line1"), t("btn.souls_line2"), currentMode == Mode.SOULS);
        if (btnNotorietyY >= 0) {
            renderBtn(g, mouseX, mouseY, btnNotorietyX, btnNotorietyY, t("btn.notoriety"), currentMode == Mode.NOTORIETY);
        }
        renderTallBtn(g, mouseX, mouseY, btnHealX, btnHealY, t("btn.heal_line1"), t("btn.heal_line2"), currentMode == Mode.HEAL);
        renderTallBtn(g, mouseX, mouseY, btnRenameX, btnRenameY, t("btn.rename_line1"), t("btn.rename_line2"), currentMode == Mode.RENAME);
        renderTallBtn(g, mouseX, mouseY, btnRankingX, btnRankingY, t("btn.ranking_line1"), t("btn.ranking_line2"), currentMode == Mode.RANKING);
        renderBtn(g, mouseX, mouseY, btnRumorX, btnRumorY, t("btn.rumors"), currentMode == Mode.RUMOR);
        renderBtn(g, mouseX, mouseY, btnCloseX, btnCloseY, t("btn.close"), false);

        // Footer
        int fY1 = top + h - FOOTER_H - 1;
        g.m_280509_(left + 1, fY1, left + w - 1, fY1 + 1, C_BORDER_ACC);
        g.m_280509_(left + 1, fY1 + 1, left + w - 1, top + h - 1, C_FOOTER);
        g.m_280056_(this.f_96547_, this.f_97732_.getNpcName(),
            left + 8, fY1 + 3, C_TEXT_GOLD, false);

        // Rename field with its frame.
        if (nameField != null && nameField.f_93624_) {
            // Visibility and position were set by renderContentArea earlier in this frame, so the
            // field and its frame appear only in RENAME with a card selected.
            int fx = nameField.m_252754_(), fy = nameField.m_252907_();
            int fw = nameField.m_5711_(), fh = BTN_H;
            g.m_280509_(fx - 4, fy - 4, fx + fw + 4, fy + fh, C_PORTRAIT_BG);
            g.m_280509_(fx - 4, fy - 4, fx + fw + 4, fy - 3, C_BORDER_ACC);
            g.m_280509_(fx - 4, fy + fh - 1, fx + fw + 4, fy + fh, C_BORDER_ACC);
            g.m_280509_(fx - 4, fy - 4, fx - 3, fy + fh, C_BORDER_ACC);
            g.m_280509_(fx + fw + 3, fy - 4, fx + fw + 4, fy + fh, C_BORDER_ACC);
            nameField.m_88315_(g, mouseX, mouseY, partialTick);
        }
        // Receptacle tooltip, above the content.
        if (soulTooltip != null && !soulTooltip.isEmpty()) {
            // Drawn after everything else so the receptacle tooltip covers the sidebar and the
            // field.
            g.m_280666_(this.f_96547_, soulTooltip, mouseX, mouseY);
        }
        this.m_280072_(g, mouseX, mouseY);
    }

    // ── Render — content area ─────────────────────────────────────────────

    private void renderContentArea(GuiGraphics g, int mouseX, int mouseY, int l, int t) {
        int cx = l + CONTENT_X;
        int cy = t + TITLEBAR_H + 10;
        int bw = CONTENT_W;

        // The rename field is only ever visible in RENAME mode.
        if (currentMode != Mode.RENAME && nameField != null) {
            nameField.f_93624_ = false;
        }
        // Cleared every frame; only a receptacle hovered during this frame sets it again.
        soulTooltip = null;

        switch (currentMode) {
            case DIALOGUE -> {
                // The index is clamped so a dialogPage past the page count never reads beyond the
                // end.
                String line = dialogPages.get(Math.min(dialogPage, dialogPages.size() - 1)).trim();
                renderWrappedText(g, line, cx, cy, bw, C_TEXT_MAIN);
                if (dialogPage < dialogPages.size() - 1) {
                    renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.next"), false);
                }
            }
            case RUMOR -> {
                renderWrappedText(g, rumorText, cx, cy, bw, C_TEXT_MAIN);
                renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
            }
            case FUSION -> renderFusion(g, mouseX, mouseY, cx, cy, bw);
            case SOULS -> renderSouls(g, mouseX, mouseY, cx, cy, bw);
            case HEAL -> renderHeal(g, mouseX, mouseY, cx, cy, bw);
            case RENAME -> renderRename(g, mouseX, mouseY, cx, cy, bw);
            case RANKING -> renderRanking(g, mouseX, mouseY, cx, cy, bw);
            case NOTORIETY -> {
                int contentTopY = cy;
                int btnTopY = btnBackY - 8; // above the "< Back" button
                LevelingPetMasterNotorietyClientCompat.renderPage(g, this.f_96547_,
                        cx, contentTopY, bw, btnTopY - contentTopY, mouseX, mouseY);
                renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
            }
        }
    }

    // ── Render — fusion ───────────────────────────────────────────────────

    private void renderFusion(GuiGraphics g, int mouseX, int mouseY, int cx, int cy, int bw) {
        if (!this.f_97732_.isFusionAvailable()) {
            renderWrappedText(g, joined("dialog.fusion_locked.", 3), cx, cy, bw, C_TEXT_MAIN);
            btnFuseActionY = -1;
            renderBtn(g, mouseX, mouseY, backX(), btnBackY, t("btn.back"), false);
            return;
        }
        int y = cy;
        y = renderWrappedText(g, joined("dialog.fusion.", 3), cx, y, bw, C_TEXT_MAIN) + 6;
        // Hidden at the start of every frame and set again at the end only when canFuseSelected
        // holds, so mouseClicked can only hit a button that was drawn.
        btnFuseActionY = -1;

        boolean hasPrincipal = fusionPrincipalSlot != NO_SELECTION;
        boolean hasSacrifice = fusionSacrificeSlot != NO_SELECTION;

        // "1st card: [name]" and "2nd card: [name]", names truncated to the remaining width.
        String labelPrincipal = t("fusion.slot_1") + " ";
        g.m_280056_(this.f_96547_, labelPrincipal, cx, y, C_TEXT_MAIN, false);
        String princName = hasPrincipal ? resolveCardName(fusionPrincipalSlot) : t("fusion.click");
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(princName,
                bw - this.f_96547_.m_92895_(labelPrincipal)),
            cx + this.f_96547_.m_92895_(labelPrincipal), y,
            hasPrincipal ? C_GREEN : C_TEXT_MUTED, false);
        y += 12;

        String labelSacrifice = t("fusion.slot_2") + " ";
        g.m_280056_(this.f_96547_, labelSacrifice, cx, y, C_TEXT_MAIN, false);
        String sacrName = hasSacrifice ? resolveCardName(fusionSacrificeSlot) : t("fusion.click");
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(sacrName,
                bw - this.f_96547_.m_92895_(labelSacrifice)),
            cx + this.f_96547_.m_92895_(labelSacrifice), y,
            hasSacrifice ? C_GREEN : C_TEXT_MUTED, false);
        y += 12;

        g.m_280509_(cx, y, cx + bw, y + 1, C_SEP);
        y += 6;

        if (fusionEntries.isEmpty()) {
            renderWrappedText(g, t("fusion.none"), cx, y, bw, C_TEXT_MUTED);
            renderFusionMessageAndBack(g, mouseX, mouseY, cx, bw);
            return;
        }

        // Risk / warning block above the list once both cards are chosen.
        if (hasPrincipal && hasSacrifice) {
            if (canFuseSelected()) {
                double failPct = resolveFailureChance(fusionPrincipalSlot);
                if (failPct >= 0) {
                    // The menu gives a fraction in [0,1]. Example: 0.275 rounds to 28 %, drawn in
                    // gold; below 20 it is green, from 50 on it is red.
                    int pct = (int) Math.round(failPct * 100);
                    Component riskMsg = Component.m_237110_("gui.aylelrpgpets.pet_master.fusion.risk",
                        String.valueOf(pct));
                    int color = pct < 20 ? C_GREEN : pct < 50 ? C_GOLD_VAL : C_RED;
                    g.m_280056_(this.f_96547_, riskMsg.getString(),
                        cx + (bw - this.f_96547_.m_92895_(riskMsg.getString())) / 2, y, color, false);
                }
                // The line height is added even when the chance is unknown, so the warning and the
                // list stay in the same place.
                y += 11;
                ItemStack sac = inventoryCard(fusionSacrificeSlot);
                if (PetCardItem.hasGear(sac) || PetCardItem.hasSouls(sac)) {
                    // The sacrificed card's gear and souls are lost.
                    y = renderWrappedText(g, t("fusion.gear_lost"), cx, y, bw, C_RED);
                }
                y += 9;
            } else {
                String invalid = this.f_96547_.m_92834_(
                    Component.m_237115_("message.aylelrpgpets.fusion.invalid").getString(), bw);
                g.m_280056_(this.f_96547_, invalid,
                    cx + (bw - this.f_96547_.m_92895_(invalid)) / 2, y, C_RED, false);
                y += 20;
            }
        }
        this.fusionListRenderY = y;

        // Visible rows: the space between the list top and the feedback message / buttons.
        int rowH = BTN_H + 2;
        // Room kept above the buttons for the feedback message, 11 px per wrapped line.
        int messageLinesH = careMessageKey.isEmpty() ? 0
            : countWrappedLines(Component.m_237115_(careMessageKey).getString(), bw) * 11;
        // At least 20 px stay free above "< Back". Example: a 2-line message needs 22 + 6 = 28 px,
        // so the list ends at btnBackY - 28.
        int limit = Math.max(20, messageLinesH + 6);
        int maxY = btnBackY - limit;
        int total = fusionEntries.size();
        // At least one row is always shown, even when the header leaves no room.
        fusionListVisible = Math.max(1, (maxY - y) / rowH);
        // Example: 10 entries with 4 visible clamp the scroll to 0..6, so the last screen of the
        // list is never partly empty.
        fusionScroll = Math.max(0, Math.min(fusionScroll, Math.max(0, total - fusionListVisible)));
        final int SCROLLBAR_W = 6;
        // A 6 px scrollbar plus a 4 px gap leave rows 275 px wide in the 285 px content area.
        int listW = bw - SCROLLBAR_W - 4;
        fusionListW = listW;
        int drawY = y;
        int end = Math.min(fusionScroll + fusionListVisible, total);
        for (int i = fusionScroll; i < end; i++) {
            int slot = fusionEntries.get(i);
            boolean isSel = (slot == fusionPrincipalSlot || slot == fusionSacrificeSlot);
            boolean hov = mouseX >= cx && mouseX <= cx + listW
                && mouseY >= drawY && mouseY <= drawY + BTN_H;
            int bg = isSel ? C_BTN_ACTIVE : (hov ? C_BTN_HOVER : C_BTN_BG);
            g.m_280509_(cx, drawY, cx + listW, drawY + BTN_H, bg);
            g.m_280509_(cx, drawY, cx + listW, drawY + 1, C_BTN_BORDER);
            g.m_280509_(cx, drawY + BTN_H - 1, cx + listW, drawY + BTN_H, C_BTN_BORDER);
            String prefix = isSel ? "♦ " : "  ";
            String label = prefix + resolveCardName(slot);
            g.m_280056_(this.f_96547_,
                this.f_96547_.m_92834_(label, listW - 8),
                cx + 4, drawY + 4, rarityColor(inventoryCard(slot)), false);
            drawY += rowH;
        }
        // Scrollbar when the list overflows.
        if (total > fusionListVisible) {
            int tx = cx + bw - SCROLLBAR_W;
            int th = fusionListVisible * rowH - 2;
            g.m_280509_(tx, y, tx + SCROLLBAR_W, y + th, C_BTN_BG);
            g.m_280509_(tx, y, tx + 1, y + th, C_BORDER_ACC);
            // Example: 4 visible rows of 10 give a 70 px track and a 28 px thumb. At scroll 6, the
            // maximum, the thumb offset is (70 - 28) * 6 / 6 = 42, flush with the bottom.
            int thumbH = Math.max(14, th * fusionListVisible / total);
            int maxOff = total - fusionListVisible;
            int thumbY = y + (maxOff > 0 ? (th - thumbH) * fusionScroll / maxOff : 0);
            g.m_280509_(tx + 1, thumbY, tx + SCROLLBAR_W - 1, thumbY + thumbH, C_BORDER_ACC);
        }

        renderFusionMessageAndBack(g, mouseX, mouseY, cx, bw);
        if (canFuseSelected()) {
            // "Fuse!" shares the "< Back" row, to its right, as laid out in init.
            btnFuseActionY = btnBackY;
            renderBtn(g, mouseX, mouseY, btnFuseActionX, btnFuseActionY, t("btn.fuse"), false);
        }
    }

    /** Feedback message above the buttons, then the "< Back" button. */
    private void renderFusionMessageAndBack(GuiGraphics g, int mouseX, int mouseY, int cx, int bw) {
        if (!careMessageKey.isEmpty()) {
            String msg = Component.m_237115_(careMessageKey).getString();
            int lines = countWrappedLines(msg, bw);
            int startY = btnBackY - 4 - lines * 11;
            renderWrappedText(g, msg, cx, startY, bw, careMessageColor());
        }
        renderBtn(g, mouseX, mouseY, backX(), btnBackY, t("btn.back"), false);
    }

    /** "< Back" button X — FUSION mode uses its own position. */
    private int backX() {
        return currentMode == Mode.FUSION ? fusionBackX : btnBackX;
    }

    /** {@code true} if two distinct, compatible cards are selected → "Fuse!" enabled. */
    private boolean canFuseSelected() {
        // The candidate list is what enforces compatibility. It is empty when the principal does
        // not resolve to a card, so a sacrifice alone never enables "Fuse!".
        return fusionPrincipalSlot != NO_SELECTION && fusionSacrificeSlot != NO_SELECTION
            && fusionSacrificeSlot != fusionPrincipalSlot
            && fusionCandidates.contains(fusionSacrificeSlot);
    }

    /** ARGB text color of a card's rarity, or the main text color. */
    private static int rarityColor(ItemStack card) {
        if (card.m_41720_() instanceof PetCardItem pci && pci.getRarity() != null) {
            Integer rgb = pci.getRarity().getColor().m_126665_();
            // Setting the top byte turns the RGB-only rarity color into an opaque ARGB value. A
            // rarity without a color falls back to the main text color.
            if (rgb != null) return 0xFF000000 | rgb;
        }
        return C_TEXT_MAIN;
    }

    /** Click on a card: toggles it, fills the 1st then the 2nd slot, otherwise replaces the 1st. */
    private void onFusionCardClicked(int slot) {
        // Check order: a click on an already chosen card clears it, otherwise the empty first slot
        // is filled, then the empty second one. With both filled, a third card replaces the
        // principal and keeps the sacrifice, which may then fail the candidate check.
        if (slot == fusionPrincipalSlot) { fusionPrincipalSlot = NO_SELECTION; }
        else if (slot == fusionSacrificeSlot) { fusionSacrificeSlot = NO_SELECTION; }
        else if (fusionPrincipalSlot == NO_SELECTION) { fusionPrincipalSlot = slot; }
        else if (fusionSacrificeSlot == NO_SELECTION) { fusionSacrificeSlot = slot; }
        else { fusionPrincipalSlot = slot; }
        // Candidates depend on the principal, so they are recomputed after every click, including
        // a deselection.
        refreshFusionCandidates();
    }

    /** Keeps each selection only if it is still offered in the fusion list. */
    private void keepFusionChoices(int previousPrincipal, int previousSacrifice) {
        // Handles are stable values (an inventory index or an issued stored handle), so a
        // selection is kept by comparing values after the list is rebuilt.
        fusionPrincipalSlot = fusionEntries.contains(previousPrincipal)
            ? previousPrincipal : NO_SELECTION;
        fusionSacrificeSlot = fusionEntries.contains(previousSacrifice)
            ? previousSacrifice : NO_SELECTION;
        refreshFusionCandidates();
    }

    /**
     * Failure probability of a fusion for the card at {@code slot}, as given by the menu.
     *
     * @return probability [0,1], or {@code -1} if unknown.
     */
    private double resolveFailureChance(int slot) {
        ItemStack card = inventoryCard(slot);
        // An empty or unrated card gives -1, and renderFusion then draws no risk line.
        if (card.m_41619_()) return -1;
        String rarityName = PetCardFusionManager.getRarityName(card);
        if (rarityName == null) return -1;
        return this.f_97732_.getFusionFailureChance(
            rarityName, PetCardItem.getCardLevel(card));
    }

    /** The {@link PetCardItem} behind a handle (inventory slot or stored card), or empty. */
    private ItemStack inventoryCard(int slot) {
        // Negative handles (equipped cards) give an empty stack here, so fusion only resolves
        // inventory and stored cards. An inventory slot that no longer holds a card also gives
        // empty.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return ItemStack.f_41583_;
        if (slot < 0) return ItemStack.f_41583_;
        if (slot >= STORED_HANDLE_BASE) {
            PetCareListBuilder.StoredCard stored = storedCardOf(slot);
            return stored == null ? ItemStack.f_41583_ : stored.stack();
        }
        NonNullList<ItemStack> items =
            this.f_96541_.f_91074_.m_150109_().f_35974_;
        if (slot >= items.size()) return ItemStack.f_41583_;
        ItemStack stack = items.get(slot);
        return stack.m_41720_() instanceof PetCardItem ? stack : ItemStack.f_41583_;
    }

    /** Rebuilds {@link #fusionEntries}: inventory cards, then stored cards (at most 64), sorted. */
    private void refreshFusionEntries() {
        fusionEntries.clear();
        fusionCandidates.clear();
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        NonNullList<ItemStack> items =
            this.f_96541_.f_91074_.m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41720_() instanceof PetCardItem) fusionEntries.add(i);
            // Checked after the add, so the list stops at exactly 64 entries.
            if (fusionEntries.size() >= 64) break;
        }
        for (PetCareListBuilder.StoredCard sc : storedCards) {
            if (fusionEntries.size() >= 64) break;
            fusionEntries.add(storedHandle(sc.sourceId(), sc.slot()));
        }
        // Sorting runs after the 64 cap, so stored cards past the cap are dropped before inventory
        // cards. The kept inventory and stored cards then end up mixed by name.
        sortCardHandles(fusionEntries, 0, this::inventoryCard);
    }

    /** Locale-aware, accent- and case-insensitive name order. */
    private static final Collator NAME_ORDER = Collator.getInstance();
    static {
        NAME_ORDER.setStrength(Collator.PRIMARY);
    }

    /**
     * Sorts the handles from {@code from} on by displayed item name, then level, then handle.
     * Entries before {@code from} stay in front.
     */
    private static void sortCardHandles(List<Integer> entries, int from, IntFunction<ItemStack> stackOf) {
        // With fewer than two entries past from there is nothing to reorder, and no sublist is
        // built for an empty or single range.
        if (entries.size() - from < 2) return;
        // Ties on name fall back to level, then to the handle value itself, which keeps the order
        // stable between refreshes. Stacks that are not cards count as level 0.
        entries.subList(from, entries.size()).sort(
            Comparator.<Integer, String>comparing(
                    s -> stackOf.apply(s).m_41720_().m_41466_().getString(), NAME_ORDER)
                .thenComparingInt(s -> { ItemStack st = stackOf.apply(s);
                    return st.m_41720_() instanceof PetCardItem ? PetCardItem.getCardLevel(st) : 0; })
                .thenComparingInt(s -> s));
    }

    /** Recomputes the sacrifice handles compatible with the chosen principal card. */
    private void refreshFusionCandidates() {
        fusionCandidates.clear();
        ItemStack principal = inventoryCard(fusionPrincipalSlot);
        // Without a resolved principal there are no candidates.
        if (principal.m_41619_()) return;
        for (int slot : fusionEntries) {
            // The principal itself is never a candidate.
            if (slot == fusionPrincipalSlot) continue;
            if (PetCardFusionManager.canFuse(principal, inventoryCard(slot))) {
                fusionCandidates.add(slot);
            }
        }
    }

    // ── Render — ranking (read-only) ──────────────────────────────────────

    private void renderRanking(GuiGraphics g, int mouseX, int mouseY, int cx, int cy, int bw) {
        if (!this.f_97732_.isLevelingPresent()) {
            renderWrappedText(g, joined("dialog.ranking_locked.", 3), cx, cy, bw, C_TEXT_MAIN);
            renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
            return;
        }
        if (!rankingLoaded) {
            g.m_280056_(this.f_96547_, t("ranking.loading"), cx, cy + 10, C_TEXT_MUTED, false);
            renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
            return;
        }

        // View cycle arrows (only with at least 2 views) + title.
        if (rankingViewKeys.size() > 1) {
            renderArrow(g, mouseX, mouseY, cx, cy, "<", true);
            renderArrow(g, mouseX, mouseY, cx + bw - ARROW_W, cy, ">", true);
        }
        String viewName = currentRankingViewTitle();
        int titleW = this.f_96547_.m_92895_(viewName);
        g.m_280056_(this.f_96547_, viewName, cx + (bw - titleW) / 2, cy + 4, C_TEXT_TITLE, false);
        int sepY = cy + TITLEBAR_H + 3;
        g.m_280509_(cx, sepY, cx + bw, sepY + 1, C_SEP);

        // Column header — the notoriety view shows players and points instead of pets and masters.
        int colY = sepY + 4;
        // "general" and "pet_master_notoriety" are the two fixed views; every other key is a
        // species view with pet and master columns.
        boolean isGeneral = "general".equals(rankingViewKey);
        boolean isNotoriety = "pet_master_notoriety".equals(rankingViewKey);
        String hName = isNotoriety ? t("ranking.col_player") : t("ranking.col_pet");
        String hLevel = t("ranking.col_level");
        String hMaster = isNotoriety ? t("ranking.col_points") : t("ranking.col_master");
        // The master column is at least 30 % of the content width (285 * 3 / 10 = 85 px) and never
        // narrower than its header.
        int masterColW = Math.max(this.f_96547_.m_92895_(hMaster), bw * 3 / 10);
        // The level column is sized for four digits, so levels up to 9999 stay aligned.
        int lvlHeadW = this.f_96547_.m_92895_("9999");
        g.m_280056_(this.f_96547_, hName, cx + 18, colY, C_TEXT_MUTED, false);
        g.m_280056_(this.f_96547_, hMaster, cx + bw - lvlHeadW - 8 - masterColW, colY, C_TEXT_MUTED, false);
        g.m_280056_(this.f_96547_, hLevel,
            cx + bw - this.f_96547_.m_92895_(hLevel) - 2, colY, C_TEXT_MUTED, false);
        int listY = colY + 11;
        g.m_280509_(cx, listY - 2, cx + bw, listY - 1, C_SEP);

        this.rankingListY = listY;
        // Rows fit in the space above the pagination strip.
        int availableH = rankingPageNavY - 4 - listY;
        // Each row is 16 px tall with a 1 px gap, so 17 px per row. This is recomputed every frame
        // so the wheel handler clamps against the current layout.
        this.rankingMaxVisible = Math.max(1, availableH / 17);
        clampRankingScroll();
        if (rankingEntries.isEmpty()) {
            renderWrappedText(g, t("ranking.empty"), cx, listY + 8, bw, C_TEXT_MUTED);
        } else {
            final int RANK_SCROLLBAR_W = 6;
            // A scrollbar is drawn only when entries exceed the rows; the rows then narrow by 10
            // px to leave room for it.
            final boolean rankScroll = rankingEntries.size() > rankingMaxVisible;
            int listW = rankScroll ? bw - RANK_SCROLLBAR_W - 4 : bw;
            // The rank column is sized from the last entry on the page, which is taken as the
            // widest rank.
            int maxRank = rankingEntries.get(rankingEntries.size() - 1).rank();
            int rankW = this.f_96547_.m_92895_("#" + maxRank + " ");
            int lvlW = this.f_96547_.m_92895_("9999");
            int end = Math.min(rankingScroll + rankingMaxVisible, rankingEntries.size());
            int y = listY;
            for (int i = rankingScroll; i < end; i++) {
                PetRankingData.PetRankingEntry e = rankingEntries.get(i);
                // Striping follows the entry index, not the screen row, so an entry keeps its
                // shade while scrolling.
                int bg = (i % 2 == 0) ? 0x11000000 : 0x00000000; // zebra rows
                g.m_280509_(cx, y, cx + listW, y + 16, bg);
                g.m_280056_(this.f_96547_, "#" + e.rank(), cx + 2, y + 4, C_TEXT_MUTED, false);
                String species = resolveSpeciesName(e.speciesId());
                String petName = e.customName().isEmpty() ? species : e.customName();
                // In the notoriety view the custom-name field holds the player name and the
                // master-name field holds the points, which formatPoints groups.
                String big = isNotoriety ? (e.customName().isEmpty() ? "—" : e.customName())
                    : isGeneral ? petName + " • " + species + " +" + e.tier()
                    : petName + " +" + e.tier();
                // The name is cut to the space between the rank column and the master column,
                // minus 4 px.
                int masterX = cx + listW - lvlW - 8 - masterColW;
                g.m_280056_(this.f_96547_,
                    this.f_96547_.m_92834_(big, masterX - (cx + rankW) - 4),
                    cx + rankW, y + 4, C_TEXT_MAIN, false);
                String small = isNotoriety ? formatPoints(e.masterName())
                    : e.masterName().isEmpty() ? "—" : e.masterName();
                g.m_280056_(this.f_96547_,
                    this.f_96547_.m_92834_(small, masterColW), masterX, y + 4, C_TEXT_MUTED, false);
                String lvlStr = String.valueOf(e.level());
                g.m_280056_(this.f_96547_, lvlStr,
                    cx + listW - this.f_96547_.m_92895_(lvlStr) - 2, y + 4, C_TEXT_GOLD, false);
                y += 17;
            }
            if (rankScroll) {
                int tx = cx + bw - RANK_SCROLLBAR_W;
                // The track spans the whole available height, not only the drawn rows.
                int th = availableH;
                g.m_280509_(tx, listY, tx + RANK_SCROLLBAR_W, listY + th, C_BTN_BG);
                g.m_280509_(tx, listY, tx + 1, listY + th, C_BORDER_ACC);
                int thumbH = Math.max(14, th * rankingMaxVisible / rankingEntries.size());
                int maxOff = rankingEntries.size() - rankingMaxVisible;
                int thumbY = listY + (maxOff > 0 ? (th - thumbH) * rankingScroll / maxOff : 0);
                g.m_280509_(tx + 1, thumbY, tx + RANK_SCROLLBAR_W - 1, thumbY + thumbH, C_BORDER_ACC);
            }
        }

        // Pagination strip + total.
        if (rankingTotalPages > 1) {
            renderArrow(g, mouseX, mouseY, cx, rankingPageNavY, "<", rankingPage > 0);
            renderArrow(g, mouseX, mouseY, cx + bw - ARROW_W, rankingPageNavY, ">",
                rankingPage < rankingTotalPages - 1);
        }
        String pageLabel = Component.m_237110_("gui.aylelrpgpets.pet_master.ranking.page",
            String.valueOf(rankingPage + 1), String.valueOf(rankingTotalPages)).getString();
        g.m_280056_(this.f_96547_, pageLabel,
            cx + (bw - this.f_96547_.m_92895_(pageLabel)) / 2, rankingPageNavY + 4, C_TEXT_MAIN, false);
        String totalLabel = Component.m_237110_(
            KEY_PREFIX + (isNotoriety ? "ranking.total_notoriety" : "ranking.total"),
            String.valueOf(rankingTotal)).getString();
        // The total line sits 11 px, one text line, above the pagination strip.
        g.m_280056_(this.f_96547_, totalLabel,
            cx + (bw - this.f_96547_.m_92895_(totalLabel)) / 2, rankingPageNavY - 11,
            C_TEXT_MUTED, false);

        renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
    }

    /** Ranking page received from the server. */
    public void receivePetRanking(String viewKey, List<String> viewKeys,
            List<PetRankingData.PetRankingEntry> entries,
            int page, int totalPages, int totalEntries) {
        this.rankingViewKey = viewKey;
        this.rankingViewKeys = viewKeys;
        this.rankingEntries = entries;
        this.rankingPage = page;
        // At least one page, so the "page n / total" label and the next-page bound stay meaningful
        // for an empty view.
        this.rankingTotalPages = Math.max(1, totalPages);
        this.rankingTotal = totalEntries;
        this.rankingScroll = 0; // new page, read from the top
        this.rankingLoaded = true;
    }

    /** Requests a page of a view; the screen shows "Loading…" until the response. */
    private void requestRanking(String viewKey, int page) {
        // Clearing rankingLoaded shows "Loading…" and disables the ranking arrows until
        // receivePetRanking arrives.
        rankingLoaded = false;
        rankingScroll = 0;
        PetNetworkChannel.CHANNEL.sendToServer(
            new PacketClientToServerRequestPetRanking(viewKey, page));
    }

    /** Display name of a species from its id ({@link PetCardRegistry}), or the id itself. */
    private String resolveSpeciesName(String speciesId) {
        IPetCard card = PetCardRegistry.get(speciesId);
        return card == null ? speciesId : Component.m_237115_(card.getTranslationKey()).getString();
    }

    /** Formats a points value with narrow-space digit grouping; non-numeric values are returned as is. */
    private static String formatPoints(String raw) {
        try {
            // Locale.ROOT always groups with commas, which are then replaced with narrow no-break
            // spaces. Example: "1234567" becomes 1 234 567 with U+202F separators. Text that is
            // not a whole number, or exceeds the long range, comes back unchanged.
            String grouped = String.format(Locale.ROOT, "%,d", Long.parseLong(raw));
            return grouped.replace(',', '\u202F');
        } catch (NumberFormatException e) {
            return raw;
        }
    }

    /** Title of the current leaderboard view. */
    private String currentRankingViewTitle() {
        if ("general".equals(rankingViewKey)) return t("ranking.general");
        if ("pet_master_notoriety".equals(rankingViewKey)) return t("ranking.notoriety");
        // Any key other than the two fixed views is taken as a species id. It shows as the species
        // name, or as the raw key when the registry has no card.
        return resolveSpeciesName(rankingViewKey);
    }

    /** Index of the current view in {@link #rankingViewKeys} (0 if absent). */
    private int currentRankingViewIndex() {
        for (int i = 0; i < rankingViewKeys.size(); i++) {
            if (rankingViewKeys.get(i).equals(rankingViewKey)) return i;
        }
        // An unknown current key counts as index 0, so cycling from it goes to index 1 or to the
        // last view.
        return 0;
    }

    /** Next (+1) / previous (-1) view (wraps) — requests page 0 of the new view. */
    private void cycleRankingView(int delta) {
        if (rankingViewKeys.size() <= 1) return;
        int n = rankingViewKeys.size();
        // Adding n keeps the index non-negative for delta -1. Example: 4 views, index 0, delta -1
        // gives (0 - 1 + 4) % 4 = 3.
        int next = (currentRankingViewIndex() + delta + n) % n;
        requestRanking(rankingViewKeys.get(next), 0);
    }

    /** Keeps {@link #rankingScroll} between 0 and the maximum. */
    private void clampRankingScroll() {
        int maxScroll = Math.max(0, rankingEntries.size() - rankingMaxVisible);
        rankingScroll = Math.max(0, Math.min(rankingScroll, maxScroll));
    }

    /** Hit test on an arrow button. */
    private boolean isOverArrow(double mouseX, double mouseY, int bx, int by) {
        return mouseX >= bx && mouseX <= bx + ARROW_W
            && mouseY >= by && mouseY <= by + BTN_H;
    }

    /** Arrow button ({@code "<"}/{@code ">"}), greyed out when disabled. */
    private void renderArrow(GuiGraphics g, int mouseX, int mouseY,
                              int bx, int by, String label, boolean enabled) {
        boolean hover = enabled && isOverArrow(mouseX, mouseY, bx, by);
        int bg = hover ? C_BTN_HOVER : C_BTN_BG;
        g.m_280509_(bx, by, bx + ARROW_W, by + BTN_H, bg);
        g.m_280509_(bx,            by,            bx + ARROW_W, by + 1,      C_BTN_BORDER);
        g.m_280509_(bx,            by + BTN_H - 1, bx + ARROW_W, by + BTN_H, C_BTN_BORDER);
        g.m_280509_(bx,            by,            bx + 1,      by + BTN_H,  C_BTN_BORDER);
        g.m_280509_(bx + ARROW_W - 1, by,            bx + ARROW_W, by + BTN_H, C_BTN_BORDER);
        g.m_280056_(this.f_96547_, label, bx + (ARROW_W - this.f_96547_.m_92895_(label)) / 2, by + 4,
            enabled ? C_TEXT_MAIN : C_TEXT_MUTED, false);
    }

    // ── Render — heal / revive ────────────────────────────────────────────

    private void renderHeal(GuiGraphics g, int mouseX, int mouseY, int cx, int cy, int bw) {
        int y = cy;

        y = renderWrappedText(g, joined("dialog.heal.", 4), cx, y, bw, C_TEXT_MAIN);
        y += 4;
        g.m_280509_(cx, y, cx + bw, y + 1, C_SEP);
        y += 6;

        List<PetMasterMenu.CareEntry> list = this.f_97732_.getCareEntries();
        if (list.isEmpty()) {
            renderWrappedText(g, t("heal.none"), cx, y, bw, C_TEXT_MUTED);
            renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
            return;
        }

        this.listRenderY = y;
        // Room kept below the list for the action line, its button and the feedback message.
        careListVisible = Math.max(1, (btnBackY - 40 - careMessageHeight(bw) - y) / (BTN_H + 2));
        careScroll = Math.max(0, Math.min(careScroll, Math.max(0, list.size() - careListVisible)));
        int careEnd = Math.min(careScroll + careListVisible, list.size());
        for (int i = careScroll; i < careEnd; i++) {
            PetMasterMenu.CareEntry entry = list.get(i);
            boolean hov = mouseX >= cx && mouseX <= cx + bw && mouseY >= y && mouseY <= y + BTN_H;
            // Selection is by handle, so it follows the card if the list order changes.
            boolean sel = careHandle(entry) == selectedSlot;
            int bg = sel ? C_BTN_ACTIVE : (hov ? C_BTN_HOVER : C_BTN_BG);
            g.m_280509_(cx, y, cx + bw, y + BTN_H, bg);
            g.m_280509_(cx, y,            cx + bw, y + 1,      C_BTN_BORDER);
            g.m_280509_(cx, y + BTN_H - 1, cx + bw, y + BTN_H, C_BTN_BORDER);

            String prefix = sel ? "♦ " : "  ";
            String label = prefix + resolveCardName(careHandle(entry));
            int nameColor = entry.dead() ? C_RED : C_TEXT_MAIN;
            // 82 px stay free on the right for the price.
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(label, bw - 8 - 82),
                cx + 4, y + 4, nameColor, false);

            // Price, right-aligned, drawn twice with a 1 px offset (fake bold).
            String priceStr = Component.m_237110_("gui.aylelrpgpets.pet_master.price",
                String.valueOf(entry.price()),
                Component.m_237115_(currencyKey())).getString();
            int priceW = this.f_96547_.m_92895_(priceStr);
            int priceX = cx + bw - priceW - 4;
            g.m_280056_(this.f_96547_, priceStr, priceX, y + 4, C_GOLD_VAL, false);
            g.m_280056_(this.f_96547_, priceStr, priceX + 1, y + 4, C_GOLD_VAL, false);

            y += BTN_H + 2;
        }

        // Action line + button under the list for the selected entry.
        PetMasterMenu.CareEntry sel = findEntry(selectedSlot);
        if (sel != null) {
            String actLabel = t(sel.dead() ? "heal.act_revive" : "heal.act_heal");
            g.m_280056_(this.f_96547_, actLabel, cx, y + 6, C_TEXT_MUTED, false);
            // The button goes 20 px under the last row, below the action line drawn at +6.
            int by = y + 20;
            btnCareX = cx + (bw - BTN_W) / 2;
            btnCareY = by;
            renderBtn(g, mouseX, mouseY, btnCareX, btnCareY,
                t(sel.dead() ? "btn.revive" : "btn.heal"), false);
        } else {
            btnCareY = -1;  // action button hidden
        }

        // Feedback message above the "< Back" button.
        if (!careMessageKey.isEmpty()) {
            String msg = Component.m_237115_(careMessageKey).getString();
            int lines = countWrappedLines(msg, bw);
            int startY = btnBackY - 4 - lines * 11;
            renderWrappedText(g, msg, cx, startY, bw, careMessageColor());
        }
        renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
    }

    /** Height of the feedback message drawn above "< Back", 0 when there is none. */
    private int careMessageHeight(int bw) {
        return careMessageKey.isEmpty() ? 0
            : countWrappedLines(Component.m_237115_(careMessageKey).getString(), bw) * 11;
    }

    // ── Render — rename ───────────────────────────────────────────────────

    private void renderRename(GuiGraphics g, int mouseX, int mouseY, int cx, int cy, int bw) {
        int y = cy;

        y = renderWrappedText(g, joined("dialog.rename.", 3), cx, y, bw, C_TEXT_MAIN);
        y += 4;
        g.m_280509_(cx, y, cx + bw, y + 1, C_SEP);
        y += 6;

        if (renameEntries.isEmpty()) {
            g.m_280056_(this.f_96547_, t("rename.none"), cx, y, C_TEXT_MUTED, false);
            // With nothing to rename the field is hidden and the action button has no click area.
            if (nameField != null) nameField.f_93624_ = false;
            btnRenameActionY = -1;
            renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
            return;
        }

        // One line per card, selected highlighted.
        this.renameListRenderY = y;
        // Room kept below the list for the field, price line, rename button and feedback message.
        renameListVisible = Math.max(1, (btnBackY - 64 - careMessageHeight(bw) - y) / (BTN_H + 2));
        renameScroll = Math.max(0, Math.min(renameScroll, Math.max(0, renameEntries.size() - renameListVisible)));
        int renameEnd = Math.min(renameScroll + renameListVisible, renameEntries.size());
        for (int i = renameScroll; i < renameEnd; i++) {
            RenameEntry e = renameEntries.get(i);
            boolean hov = mouseX >= cx && mouseX <= cx + bw && mouseY >= y && mouseY <= y + BTN_H;
            boolean sel = e.cardSlot() == renameSelectedSlot;
            int bg = sel ? C_BTN_ACTIVE : (hov ? C_BTN_HOVER : C_BTN_BG);
            g.m_280509_(cx, y, cx + bw, y + BTN_H, bg);
            g.m_280509_(cx, y,            cx + bw, y + 1,      C_BTN_BORDER);
            g.m_280509_(cx, y + BTN_H - 1, cx + bw, y + BTN_H, C_BTN_BORDER);
            String prefix = sel ? "♦ " : "  ";
            String label = prefix + e.displayName();
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(label, bw - 8),
                cx + 4, y + 4, C_TEXT_MAIN, false);
            y += BTN_H + 2;
        }

        // Selected card → field + price + button below the list.
        RenameEntry sel = findRenameEntry(renameSelectedSlot);
        // Without a selected entry the field and button are hidden; mouseClicked checks
        // btnRenameActionY before sending.
        if (sel == null) {
            if (nameField != null) nameField.f_93624_ = false;
            btnRenameActionY = -1;
            renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
            return;
        }
        y += 8;
        if (nameField != null) {
            nameField.f_93624_ = true;
            nameField.m_252865_(cx + 10);
            nameField.m_253211_(y);               // Y follows the list
        }
        y += BTN_H + 6;

        String costStr = Component.m_237110_("gui.aylelrpgpets.pet_master.rename.price",
            String.valueOf(this.f_97732_.getRenameCost()),
            Component.m_237115_(currencyKey())).getString();
        g.m_280056_(this.f_96547_, costStr, cx, y, C_TEXT_MUTED, false);
        y += 14;

        // (285 - 110) / 2 = 87 px centres the 110 px button in the content area.
        btnRenameActionX = cx + (bw - BTN_W) / 2;
        btnRenameActionY = y;
        renderBtn(g, mouseX, mouseY, btnRenameActionX, btnRenameActionY, t("btn.rename"), false);
        if (!careMessageKey.isEmpty()) {
            String msg = Component.m_237115_(careMessageKey).getString();
            int lines = countWrappedLines(msg, bw);
            renderWrappedText(g, msg, cx, btnBackY - 4 - lines * 11, bw, careMessageColor());
        }
        renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
    }

    /**
     * Records the server response for the current action: sets the feedback message and
     * its color, and refreshes the FUSION / SOULS lists when one of those modes is active.
     */
    public void setCareMessage(String messageKey, boolean success) {
        // A null key becomes "" so every isEmpty check on the message stays valid. Any response
        // also ends the pending state set when a fusion request was sent.
        this.careMessageKey = messageKey == null ? "" : messageKey;
        this.careMessageSuccess = success;
        this.careMessagePending = false;
        if (currentMode == Mode.FUSION) {
            // Selections are read before the rebuild so that keepFusionChoices can drop only those
            // no longer listed.
            int principal = fusionPrincipalSlot;
            int sacrifice = fusionSacrificeSlot;
            refreshFusionEntries();
            keepFusionChoices(principal, sacrifice);
        }
        if (currentMode == Mode.SOULS) {
            refreshSoulEntries();
            validateSoulSelection();
        }
    }

    /** Rebuilds the rename list when RENAME mode is active. */
    public void refreshRenameList() {
        if (currentMode != Mode.RENAME) {
            return;
        }
        refreshRenameEntries();
    }

    /** Number of lines {@link #renderWrappedText} would draw for {@code text}. */
    private int countWrappedLines(String text, int maxWidth) {
        // This must break lines exactly like renderWrappedText. The bottom-aligned feedback
        // messages take their start Y from this count, and a mismatch would push text onto the
        // buttons. Empty text counts as 0 lines, and a word wider than maxWidth is never split.
        String[] words = text.split(" ");
        int lines = 0;
        StringBuilder line = new StringBuilder();
        for (String word : words) {
            String test = line.isEmpty() ? word : line + " " + word;
            if (this.f_96547_.m_92895_(test) > maxWidth) {
                lines++;
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(test);
            }
        }
        if (!line.isEmpty()) lines++;
        return lines;
    }

    /** Rebuilds the rename list: equipped cards, inventory cards, then stored cards (at most 64). */
    private void refreshRenameEntries() {
        renameEntries.clear();
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;

        // Equipped cards (encoding -1 - i).
        this.f_96541_.f_91074_.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).resolve().ifPresent(data -> {
            for (int i = 0; i < data.getSlotCount(); i++) {
                ItemStack equipped = data.getEquippedPetCard(i);
                if (!equipped.m_41619_() && equipped.m_41720_() instanceof PetCardItem) {
                    // Example: equipped slot 0 becomes -1 and slot 2 becomes -3. These never
                    // collide with inventory indices or stored handles.
                    renameEntries.add(new RenameEntry(-1 - i, decorateWithPetName(equipped, equipped.m_41786_().getString())));
                }
            }
        });

        NonNullList<ItemStack> items =
            this.f_96541_.f_91074_.m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.m_41619_()) continue;
            if (stack.m_41720_() instanceof PetCardItem) {
                renameEntries.add(new RenameEntry(i, decorateWithPetName(stack, stack.m_41786_().getString())));
                // The cap counts equipped cards too, so the whole list holds at most 64 entries.
                if (renameEntries.size() >= 64) break;
            }
        }
        // Stored cards fill only what the cap leaves after equipped and inventory cards.
        for (PetCareListBuilder.StoredCard sc : storedCards) {
            if (renameEntries.size() >= 64) break;
            int handle = storedHandle(sc.sourceId(), sc.slot());
            renameEntries.add(new RenameEntry(handle, resolveCardName(handle)));
        }
    }

    /** Finds a rename entry by its handle, or {@code null}. */
    private RenameEntry findRenameEntry(int cardSlot) {
        for (RenameEntry e : renameEntries) {
            if (e.cardSlot() == cardSlot) return e;
        }
        return null;
    }

    /** Message color: muted while pending, then green/red depending on success. */
    private int careMessageColor() {
        if (careMessagePending) return C_TEXT_MUTED;
        return careMessageSuccess ? C_GREEN : C_RED;
    }

    /** Finds a care entry by its handle, or {@code null}. */
    private PetMasterMenu.CareEntry findEntry(int handle) {
        for (PetMasterMenu.CareEntry entry : this.f_97732_.getCareEntries()) {
            if (careHandle(entry) == handle) return entry;
        }
        return null;
    }

    /** Handle of a care entry: its slot, or a stored-card handle when it has a source id. */
    private int careHandle(PetMasterMenu.CareEntry entry) {
        // Stored care entries go through storedHandle with the same "sourceId#slot" key as the
        // stored-card lists. The same card therefore has one handle in HEAL, RENAME, FUSION and
        // SOULS.
        return entry.sourceId().isEmpty() ? entry.inventorySlot()
                : storedHandle(entry.sourceId(), entry.inventorySlot());
    }

    // ── Stored-card handles ───────────────────────────────────────────────

    /** Stable handle of a stored card: {@code STORED_HANDLE_BASE + index} of the (source, slot) pair. */
    private int storedHandle(String sourceId, int slot) {
        // Handles are assigned on first sight and never released, so a (source, slot) pair keeps
        // the same handle across snapshot reloads, and selections survive a list rebuild. Example:
        // the first pair seen gets 100000 and the next new pair 100001. Asking for the first pair
        // again returns 100000 without growing the lists.
        String key = sourceId + "#" + slot;
        Integer index = storedHandleByKey.get(key);
        if (index == null) {
            index = storedHandleSourceIds.size();
            storedHandleSourceIds.add(sourceId);
            storedHandleSlots.add(slot);
            storedHandleByKey.put(key, index);
        }
        return STORED_HANDLE_BASE + index;
    }

    private boolean isStoredHandle(int handle) {
        // Only issued handles count. A value at or above the base that storedHandle never returned
        // is treated as a local slot: sourceIdOf gives "" and slotInSourceOf returns it unchanged.
        return handle >= STORED_HANDLE_BASE && (handle - STORED_HANDLE_BASE) < storedHandleSourceIds.size();
    }

    /** Source id of a handle; {@code ""} for a local slot. */
    private String sourceIdOf(int handle) {
        return isStoredHandle(handle) ? storedHandleSourceIds.get(handle - STORED_HANDLE_BASE) : "";
    }

    /** Slot of a handle within its source; local handles are returned as is. */
    private int slotInSourceOf(int handle) {
        return isStoredHandle(handle) ? storedHandleSlots.get(handle - STORED_HANDLE_BASE) : handle;
    }

    /** Stored card behind a stored handle, else {@code null}. */
    private PetCareListBuilder.StoredCard storedCardOf(int handle) {
        if (!isStoredHandle(handle)) return null;
        int x = handle - STORED_HANDLE_BASE;
        // A handle can outlive its card. When the pair is missing from the latest snapshot this
        // returns null, which callers show as "…" or treat as an empty stack.
        return storedCardByKey.get(storedHandleSourceIds.get(x) + "#" + storedHandleSlots.get(x));
    }

    /**
     * Reloads the stored cards and souls when the {@link LevelingPetCardSourcesCompat} snapshot
     * revision changes, then refreshes the lists of the active mode.
     */
    private void pollStoredCards() {
        if (!PetCareListBuilder.isLevelingLoaded()) return;
        int revision = LevelingPetCardSourcesCompat.snapshotRevision();
        // When nothing changed this comparison is all that runs, even though m_181908_ calls it
        // repeatedly. The MIN_VALUE start forces the first load.
        if (revision == storedSnapshotRevision) return;
        storedSnapshotRevision = revision;

        storedCards.clear();
        storedSouls.clear();
        storedCardByKey.clear();
        for (PetCareListBuilder.StoredCard sc : LevelingPetCardSourcesCompat.storedCardsOnClient()) {
            storedCards.add(sc);
            storedCardByKey.put(sc.sourceId() + "#" + sc.slot(), sc);
        }
        for (PetCareListBuilder.StoredCard st : LevelingPetCardSourcesCompat.storedSoulsOnClient()) {
            storedSouls.add(st);
            // Souls share the key map with cards, so a stored-soul handle also resolves through
            // storedCardOf.
            storedCardByKey.put(st.sourceId() + "#" + st.slot(), st);
        }
        if (currentMode == Mode.FUSION) {
            int principal = fusionPrincipalSlot;
            int sacrifice = fusionSacrificeSlot;
            refreshFusionEntries();
            keepFusionChoices(principal, sacrifice);
        }
        if (currentMode == Mode.RENAME) {
            refreshRenameEntries();
            // A rename selection whose card left the lists is dropped.
            if (findRenameEntry(renameSelectedSlot) == null) {
                renameSelectedSlot = NO_SELECTION;
            }
        }
        if (currentMode == Mode.SOULS) {
            refreshSoulEntries();
            validateSoulSelection();
        }
    }

    // ── Name helpers ──────────────────────────────────────────────────────

    /** "Custom name — label + level" of a card, or "label + level" without a custom name. */
    private String decorateWithPetName(ItemStack stack, String speciesDisplayName) {
        String label = speciesDisplayName + Component.m_237110_(
            "gui.aylelrpgpets.pet_master.card_level", String.valueOf(PetCardItem.getPetLevel(stack))).getString();
        if (!PetCardItem.hasCustomName(stack)) return label;
        return PetCardItem.getCustomName(stack) + " — " + label;
    }

    /**
     * Display name of a handle (inventory slot, stored handle, or equipped {@code -1 - i}).
     * "…" for an unknown stored handle, "?" when it cannot be resolved.
     */
    private String resolveCardName(int slot) {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return "?";
        if (slot >= STORED_HANDLE_BASE) {
            PetCareListBuilder.StoredCard stored = storedCardOf(slot);
            // "…" marks a stored handle whose card is not in the current snapshot; "?" marks a
            // local slot with no card.
            if (stored == null) return "…";
            // Stored names carry the source label, so same-named cards from different sources can
            // be told apart.
            return decorateWithPetName(stored.stack(), stored.stack().m_41786_().getString())
                    + " — " + stored.label().getString();
        }
        ItemStack target;
        if (slot < 0) {
            // Example: handle -3 reads equipped slot 2. An index past the slot count gives an
            // empty stack, and so "?".
            int equippedIndex = -1 - slot;
            target = this.f_96541_.f_91074_.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).resolve()
                .filter(data -> equippedIndex < data.getSlotCount())
                .map(data -> data.getEquippedPetCard(equippedIndex))
                .orElse(ItemStack.f_41583_);
        } else {
            NonNullList<ItemStack> items =
                this.f_96541_.f_91074_.m_150109_().f_35974_;
            if (slot >= items.size()) return "?";
            target = items.get(slot);
        }
        if (target.m_41619_()) return "?";
        if (!(target.m_41720_() instanceof PetCardItem)) return "?";
        return decorateWithPetName(target, target.m_41786_().getString());
    }

    /** Currency lang key from the menu, emeralds when empty. */
    private String currencyKey() {
        String key = this.f_97732_.getCurrencyKey();
        return key.isEmpty() ? "aylelrpgpets.currency.emeralds" : key;
    }

    // ── Souls ─────────────────────────────────────────────────────────────

    /** Clears the card, receptacle and soul selections and the scroll. */
    private void resetSoulSelection() {
        this.soulCardSlot = NO_SELECTION;
        this.soulReceptacle = -1;
        this.soulItemSlot = NO_SELECTION;
        // The scroll resets too, because the visible list changes with the selection.
        this.soulScroll = 0;
    }

    /**
     * Rebuilds the card and soul lists for the current tab (at most 64 each). The equipped
     * card (-1) is offered in BIND/UNBIND only; UNBIND only lists cards that hold souls.
     */
    private void refreshSoulEntries() {
        soulCardEntries.clear();
        soulItemEntries.clear();
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;

        // EXTRACT never offers the equipped card. BIND offers it when it is a card, and UNBIND
        // only when it already holds souls.
        if (soulTab != SoulTab.EXTRACT) {
            ItemStack equipped = soulPanelStack(-1);
            if (equipped.m_41720_() instanceof PetCardItem && (soulTab != SoulTab.UNBIND || PetCardItem.hasSouls(equipped))) {
                soulCardEntries.add(-1);
            }
        }
        NonNullList<ItemStack> items =
            this.f_96541_.f_91074_.m_150109_().f_35974_;
        // Cards and souls each have their own 64-entry cap. The loop does not stop at the card
        // cap, so souls later in the inventory are still listed.
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.m_41720_() instanceof PetCardItem && soulCardEntries.size() < 64
                    && (soulTab != SoulTab.UNBIND || PetCardItem.hasSouls(stack))) {
                soulCardEntries.add(i);
            }
            if (stack.m_41720_() instanceof PetSoulItem && soulItemEntries.size() < 64) {
                soulItemEntries.add(i);
            }
        }
        for (PetCareListBuilder.StoredCard sc : storedCards) {
            if (soulCardEntries.size() >= 64) break;
            if (soulTab == SoulTab.UNBIND && !PetCardItem.hasSouls(sc.stack())) continue;
            soulCardEntries.add(storedHandle(sc.sourceId(), sc.slot()));
        }
        for (PetCareListBuilder.StoredCard sc : storedSouls) {
            if (soulItemEntries.size() >= 64) break;
            soulItemEntries.add(storedHandle(sc.sourceId(), sc.slot()));
        }
        // The equipped card stays first.
        sortCardHandles(soulCardEntries,
                (!soulCardEntries.isEmpty() && soulCardEntries.get(0) == -1) ? 1 : 0,
                this::soulPanelStack);
        // Souls have no card level (the comparator counts it as 0), so they sort by name, then by
        // handle.
        sortCardHandles(soulItemEntries, 0, this::soulPanelStack);
    }

    /** Clears selections that are no longer valid after a list refresh. */
    private void validateSoulSelection() {
        // If the card is no longer listed, everything chosen for it is invalid, so the whole
        // selection and the scroll reset and the card picker shows again.
        if (soulCardSlot != NO_SELECTION && !soulCardEntries.contains(soulCardSlot)) {
            resetSoulSelection();
            return;
        }
        // A receptacle choice holds only while the card still offers it: filled for UNBIND, free
        // and open for the player otherwise. Dropping it also drops the soul, because a soul is
        // picked for a receptacle.
        if (soulReceptacle >= 0 && !isReceptacleSelectable(soulPanelStack(soulCardSlot), soulReceptacle)) {
            soulReceptacle = -1;
            soulItemSlot = NO_SELECTION;
        }
        if (soulItemSlot != NO_SELECTION && !soulItemEntries.contains(soulItemSlot)) {
            soulItemSlot = NO_SELECTION;
        }
    }

    /**
     * Stack behind a souls-panel handle: {@code -1} = card in the first equipped slot,
     * &gt;= {@link #STORED_HANDLE_BASE} = stored item, otherwise an inventory slot.
     */
    private ItemStack soulPanelStack(int handle) {
        // NO_SELECTION is negative too, so it must be caught here, before the -1 and
        // negative-handle checks.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null || handle == NO_SELECTION) return ItemStack.f_41583_;
        // Handle -1 always means equipped slot 0; with no equipped slots it yields an empty stack.
        // The rename list's -1 - i encoding agrees for slot 0 only, and other negative handles
        // resolve to empty here.
        if (handle == -1) {
            return this.f_96541_.f_91074_.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).resolve()
                    .filter(data -> data.getSlotCount() > 0).map(data -> data.getEquippedPetCard(0))
                    .orElse(ItemStack.f_41583_);
        }
        if (handle >= STORED_HANDLE_BASE) {
            PetCareListBuilder.StoredCard sc = storedCardOf(handle);
            return sc == null ? ItemStack.f_41583_ : sc.stack();
        }
        if (handle < 0) {
            return ItemStack.f_41583_;
        }
        NonNullList<ItemStack> items =
                this.f_96541_.f_91074_.m_150109_().f_35974_;
        return handle < items.size() ? items.get(handle) : ItemStack.f_41583_;
    }

    /** UNBIND: the receptacle holds a soul; otherwise: it is empty and open for the player. */
    private boolean isReceptacleSelectable(ItemStack card, int receptacle) {
        // Receptacles are indices 0..6; anything else, or a non-card, is never selectable.
        if (!(card.m_41720_() instanceof PetCardItem) || receptacle < 0 || receptacle >= 7) return false;
        PetCardItem.SoulOnCard soul = PetCardItem.getSouls(card)[receptacle];
        // UNBIND wants a filled receptacle. BIND and EXTRACT want an empty one that the synced
        // rules open for this player.
        if (soulTab == SoulTab.UNBIND) return soul != null;
        return soul == null && PacketServerToClientSyncPetSoulRules.isReceptacleOpenForMe(receptacle);
    }

    /** Number of receptacles open for the player. */
    private static int openReceptacles(ItemStack card) {
        int count = 0;
        for (int i = 0; i < 7; i++) {
            if (PacketServerToClientSyncPetSoulRules.isReceptacleOpenForMe(i)) count++;
        }
        return count;
    }

    /** Name of a species' soul item, or the id as a fallback. */
    private static String soulNameOf(String speciesId) {
        PetSoulItem soul = ModPetItems.soulOf(speciesId);
        return soul == null ? speciesId : Component.m_237115_(soul.m_5524_()).getString();
    }

    /** Bonus line of a soul item: its own bonuses, or the species defaults. */
    private String soulBonusText(ItemStack soulStack, PetSoulItem soul) {
        // The stack's own bonuses win; the species defaults from the synced rules are the
        // fallback.
        return soulBonusText(PetSoulItem.bonusesOrDefault(soulStack,
                PacketServerToClientSyncPetSoulRules.speciesBonuses(soul.getSpeciesId(), soul.getRarity())));
    }

    /** Bonus line of a bonus map, {@code ""} when empty. */
    private String soulBonusText(Map<PetStatType, Integer> installed) {
        return installed == null || installed.isEmpty() ? ""
                : PetSoulItem.bonusLine("gui.aylelrpgpets.pet_master.souls.bonus", installed).getString();
    }

    /** Display name of a soul: name, count, bonus and stored source label. */
    private String resolveSoulName(int handle) {
        ItemStack stack = soulPanelStack(handle);
        if (stack.m_41720_() instanceof PetSoulItem soul) {
            StringBuilder name = new StringBuilder(Component.m_237115_(soul.m_5524_()).getString());
            // The count suffix appears only for stacks of more than one.
            if (stack.m_41613_() > 1) name.append(" ×").append(stack.m_41613_());
            String bonus = soulBonusText(stack, soul);
            if (!bonus.isEmpty()) name.append(" — ").append(bonus);
            PetCareListBuilder.StoredCard sc = storedCardOf(handle);
            if (sc != null) name.append(" — ").append(sc.label().getString());
            return name.toString();
        }
        return handle >= STORED_HANDLE_BASE ? "…" : "?";
    }

    /** Card name, with the "equipped" suffix for the equipped card. */
    private String resolveSoulCardName(int handle) {
        String name = resolveCardName(handle);
        return handle == -1 ? name + t("souls.equipped_suffix") : name;
    }

    // ── Render — souls ────────────────────────────────────────────────────

    private void renderSouls(GuiGraphics g, int mouseX, int mouseY, int cx, int cy, int bw) {
        int y = cy;
        this.soulTabY = y;
        // Example: (285 - 8) / 3 = 92 px per tab with two 4 px gaps, 3 * 92 + 2 * 4 = 284 px in
        // all.
        int tabW = (bw - 8) / 3;
        SoulTab[] tabs = SoulTab.values();
        for (int i = 0; i < tabs.length; i++) {
            renderFlatBtn(g, mouseX, mouseY, cx + i * (tabW + 4), y, tabW,
                    t("souls.tab." + tabs[i].name().toLowerCase(Locale.ROOT)), soulTab == tabs[i]);
        }
        y += BTN_H + 6;

        y = renderWrappedText(g, joined("dialog.souls_" + soulTab.name().toLowerCase(Locale.ROOT) + ".", 2), cx, y, bw, C_TEXT_MAIN);
        y += 3;
        g.m_280509_(cx, y, cx + bw, y + 1, C_SEP);
        y += 5;

        this.btnSoulActionY = -1;
        this.soulReceptacleY = -1;
        this.soulSelectedLineY = -1;
        this.soulListRows = 0;

        // Feedback message first, so the list knows how much room is left above it.
        int messageH = 0;
        // The message height, lines × 11 plus 4 px, is reserved through listBottom so the list
        // never runs into it.
        if (!careMessageKey.isEmpty()) {
            String msg = Component.m_237115_(careMessageKey).getString();
            int lines = countWrappedLines(msg, bw);
            messageH = lines * 11 + 4;
            renderWrappedText(g, msg, cx, btnBackY - 4 - lines * 11, bw, careMessageColor());
        }
        int listBottom = btnBackY - 4 - messageH;
        // Without synced soul rules no chance or price can be shown, so only the loading text and
        // "< Back" are drawn.
        if (!PacketServerToClientSyncPetSoulRules.isReceived()) {
            // Soul rules not synced yet.
            renderWrappedText(g, t("souls.loading"), cx, y, bw, C_TEXT_MUTED);
            renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
            return;
        }

        ItemStack selCard = soulPanelStack(soulCardSlot);
        // A selected handle that no longer resolves to a card drops the selection and falls back
        // to the picker.
        if (soulCardSlot != NO_SELECTION && !(selCard.m_41720_() instanceof PetCardItem)) {
            resetSoulSelection();
            selCard = ItemStack.f_41583_;
        }

        if (soulCardSlot == NO_SELECTION) {
            // Card picker.
            if (soulCardEntries.isEmpty()) {
                String none = switch (soulTab) {
                    case EXTRACT -> t("souls.extract.none");
                    case BIND -> t("souls.none_cards");
                    case UNBIND -> t("souls.unbind.none");
                };
                renderWrappedText(g, none, cx, y, bw, C_TEXT_MUTED);
            } else {
                g.m_280056_(this.f_96547_, t("souls." + soulTab.name().toLowerCase(Locale.ROOT) + ".step1"), cx, y, C_TEXT_MUTED, false);
                y += 12;
                renderSoulList(g, mouseX, mouseY, cx, y, bw, listBottom, true);
            }
            renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
            return;
        }

        // Summary line (click = change card).
        y = renderSoulSelectedLine(g, mouseX, mouseY, cx, y, bw, resolveSoulCardName(soulCardSlot));

        switch (soulTab) {
            case EXTRACT -> renderSoulExtract(g, mouseX, mouseY, cx, y, bw, selCard);
            case BIND -> renderSoulBind(g, mouseX, mouseY, cx, y, bw, listBottom, selCard);
            case UNBIND -> renderSoulUnbind(g, mouseX, mouseY, cx, y, bw, selCard);
        }
        renderBtn(g, mouseX, mouseY, btnBackX, btnBackY, t("btn.back"), false);
    }

    private void renderSoulExtract(GuiGraphics g, int mouseX, int mouseY, int cx, int y, int bw, ItemStack card) {
        // Cards carrying gear or souls are refused for extraction, so no chance or button is
        // shown.
        if (PetCardItem.hasGear(card) || PetCardItem.hasSouls(card)) {
            renderWrappedText(g, t("souls.extract.burdened"), cx, y, bw, C_RED);
            return;
        }
        PetCardItem ci = (PetCardItem) card.m_41720_();
        // A species without a soul item cannot be extracted.
        PetSoulItem soul = ModPetItems.soulOf(ci.getCardId());
        if (soul == null) {
            renderWrappedText(g, t("souls.extract.no_soul"), cx, y, bw, C_TEXT_MUTED);
            return;
        }
        Map<PetStatType, Integer> bonuses =
                PacketServerToClientSyncPetSoulRules.speciesBonuses(ci.getCardId(), ci.getRarity());
        PacketServerToClientSyncPetSoulRules.RarityRules rr =
                PacketServerToClientSyncPetSoulRules.rarityRules(ci.getRarity());
        double pct = PacketServerToClientSyncPetSoulRules.extractionPercent(ci.getRarity(), PetCardItem.getCardLevel(card));
        // Any missing rule value is treated as not yet synced.
        if (rr == null || bonuses == null || pct < 0) {
            renderWrappedText(g, t("souls.loading"), cx, y, bw, C_TEXT_MUTED);
            return;
        }
        String result = Component.m_237110_("gui.aylelrpgpets.pet_master.souls.extract.result",
                Component.m_237115_(soul.m_5524_()), soulBonusText(bonuses)).getString();
        y = renderWrappedText(g, result, cx, y, bw, C_GOLD_VAL) + 2;
        // extractionPercent is already a percentage (0..100), unlike the fusion chance, which is a
        // fraction. Green from 80, gold from 50, red below.
        int p = (int) Math.round(pct);
        String chance = Component.m_237110_("gui.aylelrpgpets.pet_master.souls.extract.chance", String.valueOf(p)).getString();
        int chanceColor = p >= 80 ? C_GREEN : p >= 50 ? C_GOLD_VAL : C_RED;
        g.m_280056_(this.f_96547_, chance, cx, y, chanceColor, false);
        y += 13;
        y = renderWrappedText(g, t("souls.extract.warning"), cx, y, bw, C_RED) + 1;
        y = renderWrappedText(g, t("souls.extract.free"), cx, y, bw, C_TEXT_MUTED) + 4;
        btnSoulActionX = cx + (bw - BTN_W) / 2;
        btnSoulActionY = y;
        renderBtn(g, mouseX, mouseY, btnSoulActionX, btnSoulActionY, t("btn.extract"), false);
    }

    private void renderSoulBind(GuiGraphics g, int mouseX, int mouseY, int cx, int y, int bw, int listBottom, ItemStack card) {
        y = renderSoulReceptacles(g, mouseX, mouseY, cx, y, bw, card);
        // The soul list appears only once a receptacle is chosen. If none is free and open, the
        // "no free" text shows instead.
        if (soulReceptacle < 0) {
            boolean any = false;
            for (int i = 0; i < 7; i++) if (isReceptacleSelectable(card, i)) { any = true; break; }
            renderWrappedText(g, t(any ? "souls.bind.pick_receptacle" : "souls.bind.no_free"), cx, y, bw, C_TEXT_MUTED);
            return;
        }
        if (soulItemEntries.isEmpty()) {
            renderWrappedText(g, t("souls.bind.no_soul"), cx, y, bw, C_TEXT_MUTED);
            return;
        }
        g.m_280056_(this.f_96547_, t("souls.bind.pick_soul"), cx, y, C_TEXT_MUTED, false);
        y += 12;
        // Room under the list for the price line and the button once a soul is chosen.
        boolean hasSoul = soulPanelStack(soulItemSlot).m_41720_() instanceof PetSoulItem;
        // 33 px are kept under the list: the 2 px gap, the 13 px price line, the 16 px button and
        // a 2 px margin.
        int infoH = hasSoul ? 33 : 0;
        y = renderSoulList(g, mouseX, mouseY, cx, y, bw, listBottom - infoH, false) + 2;
        if (!hasSoul) return;
        PetSoulItem soul = (PetSoulItem) soulPanelStack(soulItemSlot).m_41720_();
        PacketServerToClientSyncPetSoulRules.RarityRules rr =
                PacketServerToClientSyncPetSoulRules.rarityRules(soul.getRarity());
        // With no rules for the soul's rarity there is no price and no button.
        if (rr == null) return;
        String price = Component.m_237110_("gui.aylelrpgpets.pet_master.souls.price",
                String.valueOf(rr.bindPrice()), Component.m_237115_(currencyKey())).getString();
        g.m_280056_(this.f_96547_, price, cx, y, C_GOLD_VAL, false);
        y += 13;
        btnSoulActionX = cx + (bw - BTN_W) / 2;
        btnSoulActionY = y;
        renderBtn(g, mouseX, mouseY, btnSoulActionX, btnSoulActionY, t("btn.bind"), false);
    }

    private void renderSoulUnbind(GuiGraphics g, int mouseX, int mouseY, int cx, int y, int bw, ItemStack card) {
        y = renderSoulReceptacles(g, mouseX, mouseY, cx, y, bw, card);
        // Only a filled receptacle offers unbinding.
        PetCardItem.SoulOnCard soul = soulReceptacle >= 0 ? PetCardItem.getSouls(card)[soulReceptacle] : null;
        if (soul == null) {
            renderWrappedText(g, t("souls.unbind.pick_receptacle"), cx, y, bw, C_TEXT_MUTED);
            return;
        }
        // Summary of the soul to unbind.
        String line = soulNameOf(soul.speciesId()) + " — " + soulBonusText(soul.bonuses());
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(line, bw), cx, y, C_GOLD_VAL, false);
        y += 13;
        // The price follows the rarity of the soul's species; the failure chance is one value for
        // all souls.
        PacketServerToClientSyncPetSoulRules.RarityRules rr =
                PacketServerToClientSyncPetSoulRules.rarityRules(PetSoulItem.rarityOfSpecies(soul.speciesId()));
        double failPct = PacketServerToClientSyncPetSoulRules.unbindFailurePercent();
        if (rr == null || failPct < 0) return;
        String price = Component.m_237110_("gui.aylelrpgpets.pet_master.souls.price",
                String.valueOf(rr.unbindPrice()), Component.m_237115_(currencyKey())).getString();
        g.m_280056_(this.f_96547_, price, cx, y, C_GOLD_VAL, false);
        y += 13;
        String risk = Component.m_237110_("gui.aylelrpgpets.pet_master.souls.unbind.risk",
                String.valueOf((int) Math.round(failPct))).getString();
        y = renderWrappedText(g, risk, cx, y, bw, C_RED) + 4;
        btnSoulActionX = cx + (bw - BTN_W) / 2;
        btnSoulActionY = y;
        renderBtn(g, mouseX, mouseY, btnSoulActionX, btnSoulActionY, t("btn.unbind"), false);
    }

    /** Summary line of the chosen card + "change" hint. Returns the next Y. */
    private int renderSoulSelectedLine(GuiGraphics g, int mouseX, int mouseY, int cx, int y, int bw, String name) {
        boolean hov = mouseX >= cx && mouseX <= cx + bw && mouseY >= y && mouseY <= y + BTN_H;
        g.m_280509_(cx, y, cx + bw, y + BTN_H, hov ? C_BTN_HOVER : C_BTN_ACTIVE);
        g.m_280509_(cx, y, cx + bw, y + 1, C_BTN_BORDER);
        g.m_280509_(cx, y + BTN_H - 1, cx + bw, y + BTN_H, C_BTN_BORDER);
        String change = t("souls.change");
        int changeW = this.f_96547_.m_92895_(change);
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_("♦ " + name, bw - changeW - 14), cx + 4, y + 4, C_TEXT_MAIN, false);
        g.m_280056_(this.f_96547_, change, cx + bw - changeW - 4, y + 4, C_TEXT_MUTED, false);
        this.soulSelectedLineY = y;
        return y + BTN_H + 6;
    }

    /** Row of the 7 receptacles of a card, with tooltips. Returns the next Y. */
    private int renderSoulReceptacles(GuiGraphics g, int mouseX, int mouseY, int cx, int y, int bw, ItemStack card) {
        String label = t("souls.receptacles");
        int labelW = this.f_96547_.m_92895_(label);
        // 7 cells of 22 px with 6 gaps of 10 px: 7 * 22 + 6 * 10 = 214 px.
        int rowW = 214;
        // The row is centred in the room after the label but starts at least 8 px after it.
        int startX = cx + labelW + Math.max(8, (bw - labelW - rowW) / 2);
        g.m_280056_(this.f_96547_, label, cx, y + 7, C_TEXT_MUTED, false);
        this.soulReceptacleY = y;
        int notoriety = PacketServerToClientSyncPetSoulRules.clientNotorietyLevel();
        List<Integer> levels = PacketServerToClientSyncPetSoulRules.receptacleLevels();
        PetCardItem.SoulOnCard[] souls = PetCardItem.getSouls(card);
        for (int i = 0; i < 7; i++) {
            int bx = startX + i * (SOUL_BOX + SOUL_BOX_GAP);
            this.soulReceptacleX[i] = bx;
            boolean open = PacketServerToClientSyncPetSoulRules.isReceptacleOpen(i, notoriety);
            PetCardItem.SoulOnCard soul = souls[i];
            boolean selectable = isReceptacleSelectable(card, i);
            // Half-open bounds, matching the hit test in mouseClickedSouls.
            boolean hov = mouseX >= bx && mouseX < bx + SOUL_BOX && mouseY >= y && mouseY < y + SOUL_BOX;
            // Priority: the selected cell, then hover on a selectable cell, then the locked look
            // for an empty closed cell.
            int bg = (i == soulReceptacle) ? C_BTN_ACTIVE : (hov && selectable) ? C_BTN_HOVER
                    : (!open && soul == null) ? C_SLOT_LOCKED : C_BTN_BG;
            g.m_280509_(bx, y, bx + SOUL_BOX, y + SOUL_BOX, bg);
            g.m_280509_(bx, y, bx + SOUL_BOX, y + 1, C_BTN_BORDER);
            g.m_280509_(bx, y + SOUL_BOX - 1, bx + SOUL_BOX, y + SOUL_BOX, C_BTN_BORDER);
            g.m_280509_(bx, y, bx + 1, y + SOUL_BOX, C_BTN_BORDER);
            g.m_280509_(bx + SOUL_BOX - 1, y, bx + SOUL_BOX, y + SOUL_BOX, C_BTN_BORDER);
            String under;
            if (soul != null) {
                // Filled: soul item icon, points below, name + bonus in the tooltip.
                PetSoulItem soulItem = ModPetItems.soulOf(soul.speciesId());
                // A 3 px inset centres the 16 px item icon in the 22 px cell.
                if (soulItem != null) g.m_280480_(new ItemStack(soulItem), bx + 3, y + 3);
                under = "+" + soul.points();
                if (hov) soulTooltip = List.of(
                        Component.m_237113_(soulNameOf(soul.speciesId())),
                        Component.m_237113_(soulBonusText(soul.bonuses())).m_130940_(ChatFormatting.GREEN));
            } else if (open) {
                // Free: translucent marker.
                g.m_280509_(bx + 8, y + 7, bx + 14, y + 15, 0x55FFFFFF);
                under = t("souls.receptacle.free");
                if (hov) soulTooltip = List.of(Component.m_237113_(under));
            } else {
                // Locked: padlock drawing (shackle, body, keyhole).
                g.m_280509_(bx + 8, y + 5, bx + 14, y + 6, C_TEXT_MUTED);
                g.m_280509_(bx + 7, y + 6, bx + 8, y + 10, C_TEXT_MUTED);
                g.m_280509_(bx + 14, y + 6, bx + 15, y + 10, C_TEXT_MUTED);
                g.m_280509_(bx + 6, y + 10, bx + 16, y + 17, C_TEXT_MUTED);
                g.m_280509_(bx + 10, y + 12, bx + 12, y + 15, C_TEXT_TITLE);
                // Levels come from the synced rules. A receptacle beyond that list shows "—" and
                // the closed tooltip.
                boolean known = i < levels.size();
                under = known
                        ? Component.m_237110_("gui.aylelrpgpets.pet_master.souls.receptacle.notoriety",
                                String.valueOf(levels.get(i))).getString() : "—";
                if (hov) soulTooltip = List.of(known
                        ? Component.m_237110_("gui.aylelrpgpets.pet_master.souls.receptacle.locked_tip",
                                String.valueOf(levels.get(i)))
                        : Component.m_237115_("gui.aylelrpgpets.pet_master.souls.receptacle.closed"));
            }
            // Caption under the cell at 0.75 scale, centered.
            g.m_280168_().m_85836_();
            // The caption is drawn at 0.75 scale, so half its drawn width is width * 0.375.
            // Example: a 20 px caption starts 7.5 px left of the cell centre.
            g.m_280168_().m_252880_(bx + SOUL_BOX / 2f - this.f_96547_.m_92895_(under) * 0.375f, y + SOUL_BOX + 2, 0f);
            g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
            g.m_280056_(this.f_96547_, under, 0, 0, (!open && soul == null) ? C_TEXT_MUTED : C_TEXT_MAIN, false);
            g.m_280168_().m_85849_();
        }
        // 13 px under the cells leave room for the scaled caption.
        return y + SOUL_BOX + 13;
    }

    /** Scrolling card/soul list with a scroll bar when needed. Returns the next Y. */
    private int renderSoulList(GuiGraphics g, int mouseX, int mouseY, int cx, int y, int bw, int listBottom, boolean cards) {
        List<Integer> list = cards ? soulCardEntries : soulItemEntries;
        this.soulListIsCards = cards;
        this.soulListY = y;
        // At least one row, even when listBottom is above y.
        int visible = Math.max(1, (listBottom - y) / (BTN_H + 2));
        this.soulListRows = visible;
        // Both bounds are clamped here; the wheel handler only applies the lower one.
        soulScroll = Math.max(0, Math.min(soulScroll, Math.max(0, list.size() - visible)));
        int drawn = 0;
        for (int i = 0; i < visible; i++) {
            int idx = soulScroll + i;
            if (idx >= list.size()) {
                break;
            }
            int handle = list.get(idx);
            boolean hov = mouseX >= cx && mouseX <= cx + bw && mouseY >= y && mouseY <= y + BTN_H;
            boolean sel = cards ? handle == soulCardSlot : handle == soulItemSlot;
            int bg = sel ? C_BTN_ACTIVE : (hov ? C_BTN_HOVER : C_BTN_BG);
            g.m_280509_(cx, y, cx + bw, y + BTN_H, bg);
            g.m_280509_(cx, y, cx + bw, y + 1, C_BTN_BORDER);
            g.m_280509_(cx, y + BTN_H - 1, cx + bw, y + BTN_H, C_BTN_BORDER);
            // Right-hand info: extraction chance / refusal, or soul count.
            String right = "";
            int rightColor = C_TEXT_MUTED;
            if (cards) {
                ItemStack c = soulPanelStack(handle);
                if (soulTab == SoulTab.EXTRACT && c.m_41720_() instanceof PetCardItem cci) {
                    if (PetCardItem.hasGear(c) || PetCardItem.hasSouls(c)) {
                        right = t("souls.refused_short"); rightColor = C_RED;
                    } else if (ModPetItems.soulOf(cci.getCardId()) != null) {
                        double pct = PacketServerToClientSyncPetSoulRules.extractionPercent(cci.getRarity(), PetCardItem.getCardLevel(c));
                        if (pct >= 0) right = Component.m_237110_("gui.aylelrpgpets.pet_master.souls.chance_short",
                                String.valueOf((int) Math.round(pct))).getString();
                    }
                } else if (c.m_41720_() instanceof PetCardItem) {
                    // The second number counts receptacles open for the player in the synced
                    // rules.
                    right = Component.m_237110_("gui.aylelrpgpets.pet_master.souls.count",
                            String.valueOf(PetCardItem.getSoulCount(c)), String.valueOf(openReceptacles(c))).getString();
                }
            }
            int rightW = right.isEmpty() ? 0 : this.f_96547_.m_92895_(right) + 8;
            String label = (sel ? "♦ " : "  ")
                    + (cards ? resolveSoulCardName(handle) : resolveSoulName(handle));
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(label, bw - 10 - rightW), cx + 4, y + 4, C_TEXT_MAIN, false);
            if (!right.isEmpty()) {
                g.m_280056_(this.f_96547_, right, cx + bw - this.f_96547_.m_92895_(right) - 6, y + 4, rightColor, false);
            }
            y += BTN_H + 2;
            drawn++;
        }
        // The bar sits just outside the content width (cx + bw + 2), so it never covers the rows.
        if (list.size() > visible && drawn > 0) {
            int trackH = drawn * (BTN_H + 2) - 2;
            int thumbH = Math.max(6, trackH * visible / list.size());
            int thumbY = soulListY + (trackH - thumbH) * soulScroll / Math.max(1, list.size() - visible);
            g.m_280509_(cx + bw + 2, soulListY, cx + bw + 4, soulListY + trackH, C_SEP);
            g.m_280509_(cx + bw + 2, thumbY, cx + bw + 4, thumbY + thumbH, C_BORDER_ACC);
        }
        return y;
    }

    // ── Input — souls ─────────────────────────────────────────────────────

    private boolean mouseClickedSouls(double mouseX, double mouseY) {
        // Geometry fields come from renderSouls in the last frame; -1 marks parts that were not
        // drawn.
        int cx = this.f_97735_ + CONTENT_X;
        int bw = CONTENT_W;

        // Tabs.
        if (soulTabY >= 0 && mouseY >= soulTabY && mouseY <= soulTabY + BTN_H) {
            int tabW = (bw - 8) / 3;
            SoulTab[] tabs = SoulTab.values();
            for (int i = 0; i < tabs.length; i++) {
                int tx = cx + i * (tabW + 4);
                if (mouseX >= tx && mouseX <= tx + tabW) {
                    // Changing tab rebuilds the lists, because each tab filters cards differently.
                    // Clicking the active tab changes nothing but still takes the click.
                    if (soulTab != tabs[i]) {
                        soulTab = tabs[i];
                        resetSoulSelection();
                        refreshSoulEntries();
                        careMessageKey = "";
                    }
                    return true;
                }
            }
        }
        // Summary line = change card.
        if (soulSelectedLineY >= 0 && mouseX >= cx && mouseX <= cx + bw
                && mouseY >= soulSelectedLineY && mouseY <= soulSelectedLineY + BTN_H) {
            resetSoulSelection();
            careMessageKey = "";
            return true;
        }
        // Receptacle cells.
        if (soulReceptacleY >= 0 && mouseY >= soulReceptacleY && mouseY < soulReceptacleY + SOUL_BOX) {
            ItemStack card = soulPanelStack(soulCardSlot);
            for (int i = 0; i < 7; i++) {
                int bx = soulReceptacleX[i];
                if (mouseX < bx || mouseX >= bx + SOUL_BOX) continue;
                // A click on a cell that cannot be chosen is still consumed, so it never falls
                // through to the list below.
                if (isReceptacleSelectable(card, i)) {
                    // Choosing a receptacle, or clicking it again to clear it, resets the soul
                    // choice and the scroll, since souls are picked per receptacle.
                    soulReceptacle = (soulReceptacle == i) ? -1 : i;
                    soulItemSlot = NO_SELECTION;
                    soulScroll = 0;
                    careMessageKey = "";
                }
                return true;
            }
        }
        // Action button: 0 = extract, 1 = bind, 2 = unbind.
        if (btnSoulActionY >= 0 && soulCardSlot != NO_SELECTION
                && isOver(mouseX, mouseY, btnSoulActionX, btnSoulActionY)) {
            byte action = (byte) (soulTab == SoulTab.EXTRACT ? 0 : soulTab == SoulTab.BIND ? 1 : 2);
            // Only BIND sends a soul; the other actions send "" and -1 in its place.
            boolean hasItem = soulTab == SoulTab.BIND && soulItemSlot != NO_SELECTION;
            PetNetworkChannel.CHANNEL.sendToServer(new PacketClientToServerRequestPetSoulAction(
                    action, sourceIdOf(soulCardSlot), slotInSourceOf(soulCardSlot),
                    hasItem ? sourceIdOf(soulItemSlot) : "",
                    hasItem ? slotInSourceOf(soulItemSlot) : -1,
                    // Extraction sends no receptacle.
                    soulTab == SoulTab.EXTRACT ? -1 : soulReceptacle));
            return true;
        }
        // List rows.
        if (soulListRows > 0 && mouseX >= cx && mouseX <= cx + bw && mouseY >= soulListY) {
            int rowH = BTN_H + 2;
            // Rows are 18 px apart but only the top 16 px are clickable. Example: mouseY =
            // soulListY + 35 gives row 1, which spans +18 to +34, so the click lands in the gap
            // and is ignored.
            int row = (int) ((mouseY - soulListY) / rowH);
            List<Integer> list = soulListIsCards ? soulCardEntries : soulItemEntries;
            int idx = soulScroll + row;
            // The hit test uses the geometry of the last rendered frame and the current scroll, so
            // a click maps to the entry drawn at that spot.
            if (row < soulListRows && idx < list.size()
                    && mouseY <= soulListY + row * rowH + BTN_H) {
                int handle = list.get(idx);
                if (soulListIsCards) {
                    // Picking a card leaves the card picker, so receptacle, soul and scroll start
                    // fresh.
                    soulCardSlot = handle;
                    soulReceptacle = -1;
                    soulItemSlot = NO_SELECTION;
                    soulScroll = 0;
                } else {
                    // A soul row toggles like the other lists.
                    soulItemSlot = (soulItemSlot == handle) ? NO_SELECTION : handle;
                }
                careMessageKey = "";
                return true;
            }
        }
        return false;
    }

    // ── Render helpers ────────────────────────────────────────────────────

    /** Flat button of a given width — tabs of the SOULS hub. */
    private void renderFlatBtn(GuiGraphics g, int mouseX, int mouseY, int bx, int by, int w, String label, boolean active) {
        boolean hov = mouseX >= bx && mouseX <= bx + w && mouseY >= by && mouseY <= by + BTN_H;
        int bg = active ? C_BTN_ACTIVE : (hov ? C_BTN_HOVER : C_BTN_BG);
        g.m_280509_(bx, by, bx + w, by + BTN_H, bg);
        g.m_280509_(bx, by, bx + w, by + 1, C_BTN_BORDER);
        g.m_280509_(bx, by + BTN_H - 1, bx + w, by + BTN_H, C_BTN_BORDER);
        g.m_280509_(bx, by, bx + 1, by + BTN_H, C_BTN_BORDER);
        g.m_280509_(bx + w - 1, by, bx + w, by + BTN_H, C_BTN_BORDER);
        int tw = this.f_96547_.m_92895_(label);
        g.m_280056_(this.f_96547_, label, bx + (w - tw) / 2, by + 4, C_TEXT_MAIN, false);
    }

    /** Joins the translations of {@code <prefix>1..<prefix>count} with spaces. */
    private String joined(String keyPrefix, int count) {
        // Keys <prefix>1..<prefix>count are joined with single spaces into one paragraph.
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            if (i > 1) sb.append(' ');
            sb.append(Component.m_237115_(KEY_PREFIX + keyPrefix + i).getString());
        }
        return sb.toString();
    }

    /** {@code true} if (mx, my) falls inside the button starting at (bx, by). */
    private boolean isOver(double mx, double my, int bx, int by) {
        // Inclusive on both edges, so the hit area is one pixel wider and taller than the drawn
        // button.
        return mx >= bx && mx <= bx + BTN_W && my >= by && my <= by + BTN_H;
    }

    private boolean isOverTall(double mx, double my, int bx, int by) {
        return mx >= bx && mx <= bx + BTN_W && my >= by && my <= by + BTN_H_TALL;
    }

    private void renderBtn(GuiGraphics g, int mouseX, int mouseY, int bx, int by, String label, boolean active) {
        boolean hov = isOver(mouseX, mouseY, bx, by);
        int bg = active ? C_BTN_ACTIVE : (hov ? C_BTN_HOVER : C_BTN_BG);
        g.m_280509_(bx, by, bx + BTN_W, by + BTN_H, bg);
        g.m_280509_(bx, by,           bx + BTN_W, by + 1,    C_BTN_BORDER);
        g.m_280509_(bx, by + BTN_H - 1, bx + BTN_W, by + BTN_H, C_BTN_BORDER);
        g.m_280509_(bx, by,           bx + 1,    by + BTN_H, C_BTN_BORDER);
        g.m_280509_(bx + BTN_W - 1, by, bx + BTN_W, by + BTN_H, C_BTN_BORDER);
        int tw = this.f_96547_.m_92895_(label);
        g.m_280056_(this.f_96547_, label, bx + (BTN_W - tw) / 2, by + 4, C_TEXT_MAIN, false);
    }

    /** Two-line sidebar button. */
    private void renderTallBtn(GuiGraphics g, int mouseX, int mouseY, int bx, int by,
                               String line1, String line2, boolean active) {
        boolean hov = isOverTall(mouseX, mouseY, bx, by);
        int bg = active ? C_BTN_ACTIVE : (hov ? C_BTN_HOVER : C_BTN_BG);
        g.m_280509_(bx, by, bx + BTN_W, by + BTN_H_TALL, bg);
        g.m_280509_(bx, by,                   bx + BTN_W, by + 1,         C_BTN_BORDER);
        g.m_280509_(bx, by + BTN_H_TALL - 1, bx + BTN_W, by + BTN_H_TALL, C_BTN_BORDER);
        g.m_280509_(bx, by,                   bx + 1,    by + BTN_H_TALL, C_BTN_BORDER);
        g.m_280509_(bx + BTN_W - 1, by,       bx + BTN_W, by + BTN_H_TALL, C_BTN_BORDER);
        int tw1 = this.f_96547_.m_92895_(line1);
        g.m_280056_(this.f_96547_, line1, bx + (BTN_W - tw1) / 2, by + 4,  C_TEXT_MAIN, false);
        int tw2 = this.f_96547_.m_92895_(line2);
        g.m_280056_(this.f_96547_, line2, bx + (BTN_W - tw2) / 2, by + 14, C_TEXT_MAIN, false);
    }

    /** Draws {@code text} word-wrapped to {@code maxWidth}, 11 px per line. Returns the next line Y. */
    private int renderWrappedText(GuiGraphics g, String text, int x, int y, int maxWidth, int color) {
        // Words are split on single spaces and never broken, so a word wider than maxWidth
        // overflows. countWrappedLines repeats this logic and must stay in step.
        String[] words = text.split(" ");
        StringBuilder line = new StringBuilder();
        int ty = y;
        for (String word : words) {
            String test = line.isEmpty() ? word : line + " " + word;
            if (this.f_96547_.m_92895_(test) > maxWidth) {
                g.m_280056_(this.f_96547_, line.toString(), x, ty, color, false);
                ty += 11;
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(test);
            }
        }
        if (!line.isEmpty()) {
            g.m_280056_(this.f_96547_, line.toString(), x, ty, color, false);
            ty += 11;
        }
        return ty;
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────

    @Override
    public void m_181908_() {
        super.m_181908_();
        if (nameField != null) nameField.m_94120_();
        // Stored cards reach the open lists here, through the revision check in pollStoredCards.
        pollStoredCards();
    }

    // ESC is handled in m_7933_ (back to DIALOGUE first, then close).
    @Override
    public boolean m_7043_() { return false; }
}
