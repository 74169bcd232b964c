package com.calnotia.aylelrpgpets.fusion;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.item.PetCardItem;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Logique pure de la fusion de cartes animales.
 *
 * <p>Ne touche jamais aux capabilities ou aux joueurs.
 * Travaille exclusivement sur des {@link ItemStack} en mémoire.</p>
 *
 * <p><strong>Règle de succès :</strong><br>
 * Parmi les deux cartes identiques (même espèce ET même niveau), une est sacrifiée
 * et l'autre monte d'un niveau.</p>
 */
public class PetCardFusionManager {

    // ── Validation ─────────────────────────────────────────────────────────────

    /**
     * Vérifie si deux items peuvent fusionner : même espèce et même niveau.
     * Un slot vide n'est pas fusionnable.
     */
    public static boolean canFuse(ItemStack principal, ItemStack sacrifice) {
        if (principal == null || principal.m_41619_()) return false;
        if (sacrifice == null || sacrifice.m_41619_()) return false;
        // The same stack passed twice is refused, so a card can never be fused with itself.
        if (principal == sacrifice) return false;

        if (!(principal.m_41720_() instanceof PetCardItem itemA)) return false;
        if (!(sacrifice.m_41720_() instanceof PetCardItem itemB)) return false;

        // Même espèce ?
        if (!itemA.getCardId().equals(itemB.getCardId())) return false;

        // Même niveau ?
        return PetCardItem.getCardLevel(principal) == PetCardItem.getCardLevel(sacrifice);
    }

    /**
     * Retourne le level tier de la carte (= son niveau actuel) si la fusion est valide.
     * Retourne {@code -1} si les deux cartes ne peuvent pas fusionner.
     */
    public static int getFusionTier(ItemStack principal, ItemStack sacrifice) {
        // Every rejection in canFuse, including null, empty or non-card stacks, maps to -1, so
        // callers need only test for a negative result.
        if (!canFuse(principal, sacrifice)) return -1;
        return PetCardItem.getCardLevel(principal);
    }

    /**
     * Retourne le nom de rareté de la carte.
     * Retourne null si ce n'est pas une carte animalière.
     */
    public static String getRarityName(ItemStack card) {
        if (card == null || card.m_41619_()) return null;
        if (card.m_41720_() instanceof PetCardItem cardItem) {
            return cardItem.getRarity().name();
        }
        return null;
    }

    // ── Fusion proprement dite ─────────────────────────────────────────────────

    /**
     * Tente la fusion : tire au sort l'échec puis, en cas de réussite,
     * incrémente de 1 le niveau de la carte principale (modifiée en place).
     *
     * @param principal     la carte à faire évoluer
     * @param failureChance probabilité d'échec (bornée à 0.0–1.0)
     * @return true si la fusion a réussi
     */
    public static boolean attemptFusion(ItemStack principal, double failureChance) {
        if (principal == null || principal.m_41619_()) return false;
        if (!(principal.m_41720_() instanceof PetCardItem)) return false;

        // Clamping makes out-of-range input predictable: a negative chance never fails and
        // anything above 1.0 always fails, because nextDouble returns a value in [0, 1). Example:
        // 0.25 fails when the draw is below 0.25, about one attempt in four.
        double clamped = Math.max(0.0, Math.min(failureChance, 1.0));
        if (ThreadLocalRandom.current().nextDouble() < clamped) return false;

        int currentLevel = PetCardItem.getCardLevel(principal);
        // The level is written into the given stack itself, so the caller must store that stack
        // for the change to persist.
        PetCardItem.setCardLevel(principal, currentLevel + 1);
        return true;
    }

    // ── Cache de la table de failure rates ─────────────────────────────────────

    /** Cache de la table de failure rates ({@code null} tant qu'elle n'a pas été construite). */
    private static volatile Map<String, float[]> failureTableCache = null;

    /**
     * Retourne la table de failure rates en cache (la construit si besoin).
     *
     * <p>La table est un {@code Map<TierName, float[20]>} où l'index {@code t}
     * correspond au tier {@code t + 1}.
     * Valeur = chance d'échec lue via {@code CalnotiaRPGAPI}.</p>
     *
     * <p>Si Leveling absent : retourne une table vide.</p>
     */
    public static Map<String, float[]> getFailureTable() {
        // The volatile field is read once so that the null check and the return use the same
        // reference.
        Map<String, float[]> cached = failureTableCache;
        if (cached != null) return cached;

        // Pas de verrou : écriture idempotente.
        Map<String, float[]> built = new HashMap<>();
        // Without Leveling the empty map is still cached, so later calls return it and never build
        // the table again.
        if (ModList.get().isLoaded("aylelrpgleveling")) {
            for (PetTooltipStyle.Rarity rarity : PetTooltipStyle.Rarity.values()) {
                float[] tiers = new float[20];
                // Index t holds tier t + 1, so tiers[0] is tier 1 and tiers[19] is tier 20.
                for (int t = 0; t < tiers.length; t++) {
                    tiers[t] = (float) CalnotiaRPGAPI
                            .getFusionFailureChance(rarity.name(), t + 1);
                }
                built.put(rarity.name(), tiers);
            }
        }
        // The map is assigned only after it is completely filled, so readers of the volatile field
        // never see a partial table.
        failureTableCache = built;
        return built;
    }
}
