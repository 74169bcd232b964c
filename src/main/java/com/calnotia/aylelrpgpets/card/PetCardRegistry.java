package com.calnotia.aylelrpgpets.card;

import com.calnotia.aylelrpgpets.api.card.IPetCard;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registre central de tous les familiers du mod.
 * Les familiers sont enregistrés via {@link PetCardRegistry#register(IPetCard)}.
 *
 * Modèle copy-on-write :
 * les lectures ne prennent aucun verrou (champ volatile + snapshot),
 * les écritures (register) sont synchronisées.
 */
public class PetCardRegistry {

    /** Snapshot immuable — remplacé atomiquement sur chaque register(). */
    private static volatile Map<String, IPetCard> registry =
            Collections.unmodifiableMap(new LinkedHashMap<>());

    private static final Object WRITE_LOCK = new Object();

    /**
     * Enregistre un familier dans le registre global.
     *
     * @throws IllegalArgumentException si le familier est null, sans ID, ou si un familier avec le même ID existe déjà
     */
    public static void register(IPetCard card) {
        if (card == null || card.getCardId() == null || card.getCardId().isEmpty())
            throw new IllegalArgumentException("PetCardRegistry : familier null ou sans identifiant.");
        String id = card.getCardId();
        synchronized (WRITE_LOCK) {
            // The duplicate check runs inside the lock, so two concurrent registrations of the
            // same id cannot both pass.
            if (registry.containsKey(id))
                throw new IllegalArgumentException(
                        "PetCardRegistry : un familier avec l'id '" + id + "' est deja enregistre.");
            // Readers holding the previous map keep an unchanged snapshot. Each registration
            // copies the whole map, so its cost grows with the registry size.
            Map<String, IPetCard> updated = new LinkedHashMap<>(registry);
            updated.put(id, card);
            registry = Collections.unmodifiableMap(updated);
        }
    }

    /**
     * Retourne le familier correspondant à l'identifiant donné.
     * Thread-safe, zéro verrou en lecture.
     *
     * @return le familier, ou {@code null} si aucun n'est enregistré avec cet ID
     */
    public static IPetCard get(String cardId) {
        return registry.get(cardId);
    }

    /** Vue immuable de tous les familiers enregistrés (ordre d'insertion). */
    public static Collection<IPetCard> getAll() {
        // The view belongs to the snapshot current at the call, so later registrations do not
        // appear in it.
        return registry.values();
    }

    /** Retourne {@code true} si un familier est enregistré avec cet ID. */
    public static boolean isRegistered(String cardId) {
        return registry.containsKey(cardId);
    }

    private PetCardRegistry() {}
}
