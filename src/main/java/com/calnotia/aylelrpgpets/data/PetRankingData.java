package com.calnotia.aylelrpgpets.data;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Ranking global dos pets, indexado pela especie + numero serial (os seriais contam por especie).
 *
 * Regras:
 *  - uma entrada por especie + numero serial, com o estado atual do pet;
 *  - serial &lt;= 0 fica fora do ranking;
 *  - ordem: maior level; empate -> quem alcancou primeiro ({@code gameTime} menor) -> nome;
 *  - gravado no save do overworld -> a posicao sobrevive a reinicios.
 *
 * Chaves de visao (viewKey): {@link #KEY_GENERAL} (todos os pets)
 * ou um id de especie. A ordenacao e calculada por visao e a lista e paginada ({@link #getPage}).
 */
public class PetRankingData extends SavedData {

    private static final String DATA_NAME = "aylelrpgpets_ranking";

    /** viewKey reservada para o ranking geral (todos os pets). */
    public static final String KEY_GENERAL = "general";

    /** Estado salvo de um pet no ranking. */
    private record Entry(
            String speciesId,
            String customName,
            int level,
            int tier,
            long reachedAt,
            @Nullable UUID masterId,
            String masterName
    ) {}

    /** Chave de uma entrada: os seriais contam por especie, entao a especie entra na chave. */
    private record Key(String speciesId, int serial) {}

    private final Map<Key, Entry> entries = new HashMap<>();

    // ───── Escrita ─────

    /**
     * Records the pet's current state under its species and serial. {@code reachedAt} only changes
     * when the level goes up: tier, name or owner changes never move a pet in the ranking.
     * A null {@code masterId} keeps the previously stored owner.
     */
    public void recordPetLevel(int serial, String speciesId, String customName, int level, int tier,
                               long gameTime, @Nullable UUID masterId, String masterName) {
        // Invalid input is ignored and leaves any existing entry untouched.
        if (serial <= 0) return;
        if (speciesId == null || speciesId.isEmpty()) return;
        if (level <= 0) return;

        String name = customName == null ? "" : customName;
        Entry previous = entries.get(new Key(speciesId, serial));

        UUID master = masterId;
        String mName = masterName == null ? "" : masterName;
        // A null owner keeps both the stored UUID and the stored name, even when a non-null
        // masterName is passed with it.
        if (master == null && previous != null) {
            master = previous.masterId();
            mName = previous.masterName();
        }

        if (previous == null) {
            entries.put(new Key(speciesId, serial), new Entry(speciesId, name, level, tier, gameTime, master, mName));
            m_77762_();
            return;
        }

        // Only a level rise resets reachedAt to gameTime. A lower level keeps the old timestamp
        // and with it the pet's tie-break seniority.
        if (level > previous.level()) {
            entries.put(new Key(speciesId, serial), new Entry(speciesId, name, level, tier, gameTime, master, mName));
            m_77762_();
            return;
        }

        // At this point level is equal or lower. Any differing field rewrites the entry with the
        // old reachedAt; an identical call writes nothing and marks nothing for saving.
        boolean changed = level != previous.level()
                || tier != previous.tier()
                || !name.equals(previous.customName())
                || !speciesId.equals(previous.speciesId())
                || !Objects.equals(master, previous.masterId())
                || !mName.equals(previous.masterName());

        if (changed) {
            entries.put(new Key(speciesId, serial), new Entry(speciesId, name, level, tier,
                    previous.reachedAt(), master, mName));
            m_77762_();
        }
    }

    /** Atualiza o dono catalogado de um serial ja no ranking. */
    public void updateMaster(String speciesId, int serial, UUID masterId, String masterName) {
        if (serial <= 0 || masterId == null) return;
        Entry prev = entries.get(new Key(speciesId, serial));
        if (prev == null) return;
        String mName = masterName == null ? "" : masterName;
        // No write and no save when both the UUID and the name already match.
        if (masterId.equals(prev.masterId()) && mName.equals(prev.masterName())) return;
        entries.put(new Key(speciesId, serial), new Entry(prev.speciesId(), prev.customName(), prev.level(), prev.tier(),
                prev.reachedAt(), masterId, mName));
        m_77762_();
    }

    /** Atualiza o tier exibido sem alterar reachedAt. */
    public void updateTier(String speciesId, int serial, int tier) {
        if (serial <= 0 || tier <= 0) return;
        Entry prev = entries.get(new Key(speciesId, serial));
        // Tiers <= 0 are rejected here, but recordPetLevel stores any tier it is given.
        if (prev == null || prev.tier() == tier) return;
        entries.put(new Key(speciesId, serial), new Entry(prev.speciesId(), prev.customName(), prev.level(), tier,
                prev.reachedAt(), prev.masterId(), prev.masterName()));
        m_77762_();
    }

    /** Remove a posicao do pet. */
    public void removePet(String speciesId, int serial) {
        if (serial <= 0) return;
        if (entries.remove(new Key(speciesId, serial)) != null) m_77762_();
    }

    /** O dono renomeou o pet: atualiza so o nome de exibicao no ranking. */
    public void renamePet(String speciesId, int serial, String customName) {
        if (serial <= 0) return;
        Entry prev = entries.get(new Key(speciesId, serial));
        if (prev == null) return;
        String name = customName == null ? "" : customName;
        if (name.equals(prev.customName())) return;
        entries.put(new Key(speciesId, serial), new Entry(prev.speciesId(), name, prev.level(), prev.tier(),
                prev.reachedAt(), prev.masterId(), prev.masterName()));
        m_77762_();
    }

    // ───── Leitura ─────

    /** Uma posicao ja ordenada e pronta para o menu. */
    public record PetRankingEntry(String customName, String speciesId, int level, int tier, int rank,
                                  String masterName) {
    }

    /** Uma pagina do ranking, com a pagina atual, o total de paginas e o total de entradas. */
    public record PetRankingPage(List<PetRankingEntry> entries, int page, int totalPages, int totalEntries) {
    }

    /** Item de ordenacao do ranking. */
    private record Sortable(Entry entry) {
    }

    /** Ordem do ranking: maior level -> alcancou primeiro -> nome (sem diferenciar maiusculas). */
    private static final Comparator<Sortable> RANKING_ORDER =
            Comparator.<Sortable>comparingInt(s -> -s.entry().level())
                    .thenComparingLong(s -> s.entry().reachedAt())
                    .thenComparing(s -> s.entry().customName(), String.CASE_INSENSITIVE_ORDER);

    /**
     * Monta a pagina {@code page} (0-based) do ranking da visao {@code viewKey}.
     * {@code viewKey} = {@link #KEY_GENERAL} (todos) ou um id de especie. Paginacao
     * defensiva: clampa a pagina no intervalo valido e pageSize &lt;= 0 coloca tudo numa pagina so.
     * {@code server} (pode ser null) resolve o nome atual do dono via perfil/online.
     */
    public PetRankingPage getPage(String viewKey, int page, int pageSize, MinecraftServer server) {
        List<Sortable> sorted = new ArrayList<>();
        boolean general = KEY_GENERAL.equals(viewKey);
        for (Entry e : entries.values()) {
            if (general || e.speciesId().equals(viewKey)) {
                // Load does not filter by level, so entries with level <= 0 can exist and are
                // skipped here.
                if (e.level() <= 0) continue;
                sorted.add(new Sortable(e));
            }
        }
        // Pets equal on level, reachedAt and name keep HashMap iteration order, which is
        // unspecified.
        sorted.sort(RANKING_ORDER);

        int total = sorted.size();
        // pageSize <= 0 puts everything on one page; max(1, total) keeps the size at least 1 when
        // the view is empty.
        int size = pageSize <= 0 ? Math.max(1, total) : pageSize;
        // Ceiling division, never below 1: 25 entries at size 10 give 3 pages, and 0 entries give
        // 1 empty page.
        int totalPages = Math.max(1, (total + size - 1) / size);
        // Clamps out-of-range pages: page 7 of 3 becomes page 2, and a negative page becomes 0.
        int safePage = Math.max(0, Math.min(page, totalPages - 1));
        int from = safePage * size;
        int to = Math.min(from + size, total);

        List<PetRankingEntry> out = new ArrayList<>(Math.max(0, to - from));
        for (int i = from; i < to; i++) {
            Entry s = sorted.get(i).entry();
            // Rank is the position in the whole sorted view, not in the page: index 20 with size
            // 10 is on page 2 and shows rank 21.
            out.add(new PetRankingEntry(s.customName(), s.speciesId(), s.level(), s.tier(), i + 1,
                    resolveMasterName(server, s.masterId(), s.masterName())));
        }
        return new PetRankingPage(out, safePage, totalPages, total);
    }

    /**
     * Nome atual do dono: online (nome vivo) -> perfil cacheado por UUID ->
     * nome salvo no entry como fallback.
     */
    public static String resolveMasterName(@Nullable MinecraftServer server, @Nullable UUID masterId, String fallback) {
        String safeFallback = fallback == null ? "" : fallback;
        if (server == null || masterId == null) return safeFallback;
        ServerPlayer online = server.m_6846_().m_11259_(masterId);
        if (online != null) return online.m_36316_().getName();
        GameProfileCache cache = server.m_129927_();
        if (cache != null) {
            Optional<GameProfile> prof = cache.m_11002_(masterId);
            // A cached profile with a null name falls through to the stored name.
            if (prof.isPresent() && prof.get().getName() != null) return prof.get().getName();
        }
        return safeFallback;
    }

    // ───── Persistencia (vinculada ao mundo) ─────

    public static PetRankingData get(MinecraftServer server) {
        DimensionDataStorage storage = server.m_129783_().m_8895_();
        // This is always stored with the overworld, so the ranking is shared across dimensions.
        return storage.m_164861_(PetRankingData::load, PetRankingData::new, DATA_NAME);
    }

    public static PetRankingData load(CompoundTag tag) {
        PetRankingData data = new PetRankingData();
        ListTag list = tag.m_128437_("pets", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag petTag = list.m_128728_(i);
            int serial = petTag.m_128451_("serial");
            // Serial <= 0 is skipped, matching the rule that such serials never enter the ranking.
            if (serial <= 0) continue;
            data.entries.put(new Key(petTag.m_128461_("species"), serial), new Entry(
                    petTag.m_128461_("species"),
                    petTag.m_128461_("name"),
                    petTag.m_128451_("level"),
                    petTag.m_128441_("tier") ? petTag.m_128451_("tier") : 1,
                    petTag.m_128454_("reached_at"),
                    petTag.m_128403_("master_uuid") ? petTag.m_128342_("master_uuid") : null,
                    petTag.m_128461_("master_name")
            ));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Key, Entry> e : entries.entrySet()) {
            Entry s = e.getValue();
            CompoundTag petTag = new CompoundTag();
            petTag.m_128405_("serial", e.getKey().serial());
            petTag.m_128359_("species", s.speciesId());
            petTag.m_128359_("name", s.customName());
            petTag.m_128405_("level", s.level());
            petTag.m_128405_("tier", s.tier());
            petTag.m_128356_("reached_at", s.reachedAt());
            // The owner UUID is written only when known, and load reads its absence back as null.
            if (s.masterId() != null) petTag.m_128362_("master_uuid", s.masterId());
            petTag.m_128359_("master_name", s.masterName());
            list.add(petTag);
        }
        tag.m_128365_("pets", list);
        return tag;
    }
}
