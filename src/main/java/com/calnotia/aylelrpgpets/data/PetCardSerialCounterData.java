package com.calnotia.aylelrpgpets.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Contador persistente de serial por id de pet card.
 * Mantém o "último número emitido" de cada id e devolve o seguinte a cada pedido.
 * Gravado no overworld, portanto compartilhado por todas as dimensões.
 */
public class PetCardSerialCounterData extends SavedData {
    private static final String FILE_NAME = "aylelrpg_pet_card_serials";
    private static final String TAG_COUNTERS = "Counters";

    private final Map<String, Integer> lastSerialByCardId = new HashMap<>();

    public static PetCardSerialCounterData load(CompoundTag tag) {
        PetCardSerialCounterData data = new PetCardSerialCounterData();
        if (!tag.m_128441_(TAG_COUNTERS)) return data;
        CompoundTag counters = tag.m_128469_(TAG_COUNTERS);
        for (String cardId : counters.m_128431_()) {
            int lastSerial = counters.m_128451_(cardId);
            // Non-positive stored values are dropped, so that id restarts at 1.
            if (lastSerial > 0) {
                data.lastSerialByCardId.put(cardId, lastSerial);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag counters = new CompoundTag();
        for (Map.Entry<String, Integer> entry : lastSerialByCardId.entrySet()) {
            counters.m_128405_(entry.getKey(), entry.getValue());
        }
        tag.m_128365_(TAG_COUNTERS, counters);
        return tag;
    }

    public static PetCardSerialCounterData get(ServerLevel level) {
        // This always resolves to the overworld's storage, whatever level is passed, so every
        // dimension shares one counter per id.
        ServerLevel overworld = level.m_7654_().m_129783_();
        DimensionDataStorage storage = overworld.m_8895_();
        return storage.m_164861_(PetCardSerialCounterData::load, PetCardSerialCounterData::new, FILE_NAME);
    }

    /**
     * Avança o contador do pet card solicitado e devolve o próximo serial.
     * "Último = 42" emite 43 e passa o contador para 43.
     */
    public int nextSerial(String cardId) {
        // An id never seen starts from 0, so its first serial is 1.
        int nextSerial = lastSerialByCardId.getOrDefault(cardId, 0) + 1;
        lastSerialByCardId.put(cardId, nextSerial);
        // Marks the data for saving; without it the advance could be lost and a serial issued
        // again.
        this.m_77762_();
        return nextSerial;
    }
}
