package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.config.PetDropConfigLoader;
import com.calnotia.aylelrpgpets.item.ModPetItems;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.item.RevivalVialItem;
import com.calnotia.aylelrpgpets.item.TamerTreatItem;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Inscrit auprès de Leveling les fabriques de cartes ainsi que les objets du mod
 * (cartes, potions de taming, fioles de résurrection) dans son pool de drops.
 *
 * <p>Tout passe par la réflexion : une méthode absente chez Leveling provoque une
 * exception ignorée ou journalisée — les tirages locaux restent actifs.</p>
 *
 * <p>{@link #isHandledByPool()} signale quand le pool a effectivement été inscrit,
 * pour que le handler local le sache.</p>
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class PetCardDropPoolRegistrar {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String LEVELING_MOD_ID = "aylelrpgleveling";
    private static final String API_CLASS       = "com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI";

    /** true si le pool a été inscrit (Leveling présent et au moins un objet inscrit). */
    private static volatile boolean poolRegistrationDone = false;

    /**
     * @return {@code true} si le pool de drops Leveling est actif — le handler local
     *         doit alors s'effacer.
     */
    public static boolean isHandledByPool() {
        return poolRegistrationDone;
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Resetting first means that any early return below, including on a second server start in
        // the same process, leaves the local handler in charge until registration succeeds again.
        poolRegistrationDone = false;
        // The drop config is loaded before the Leveling check, so it is read even when Leveling is
        // absent.
        PetDropConfigLoader.load();
        if (!ModList.get().isLoaded(LEVELING_MOD_ID)) return;

        // ── Fabriques de cartes (indépendant du toggle des drops) ─────────────
        // Chaque PetCardItem fournit sa propre fabrique à Leveling. Bloc isolé
        // du bloc drop : une méthode absente ici n'empêche pas l'inscription
        // des drops plus bas.
        try {
            Class<?> api = Class.forName(API_CLASS);
            Method register = api.getMethod("registerItemStackFactory", Item.class, Supplier.class);
            for (RegistryObject<? extends Item> entry : ModPetItems.ITEMS.getEntries()) {
                if (!entry.isPresent()) continue;
                if (!(entry.get() instanceof PetCardItem card)) continue;
                // The lambda captures the card, and every call builds a fresh stack.
                Supplier<ItemStack> factory = () -> createDroppedCard(card);
                register.invoke(null, card, factory);
            }
        } catch (NoSuchMethodException older) {
            // Version de Leveling qui ne connaît pas encore la fabrique de cartes.
        } catch (Throwable t) {
            LOGGER.warn("[CalnotiaRPGPets] Fabriques de cartes non inscrites aupres de Leveling.");
        }

        // Card factories are registered even when drops are disabled; only pool registration
        // depends on this toggle.
        if (!PetDropConfigLoader.isEnabled()) return;

        int registered = 0;
        try {
            Class<?> api = Class.forName(API_CLASS);

            // Factory-aware overload is optional — fall back to the 1-arg variant.
            Method registerFactory = null;
            try {
                registerFactory = api.getMethod("registerDroppableItem", Item.class, Supplier.class);
            } catch (NoSuchMethodException ignored) {
            }
            // Unlike the two optional lookups, this method is required: if it is missing, the
            // outer catch logs a warning and the local handler stays active.
            Method register1 = api.getMethod("registerDroppableItem", Item.class);

            // Facteur de poids optionnel : sans lui, les cartes de Noël ne sont pas inscrites.
            Method setFactor = null;
            try {
                setFactor = api.getMethod("setDropWeightFactor", Item.class, DoubleSupplier.class);
            } catch (NoSuchMethodException ignored) {
            }

            for (RegistryObject<? extends Item> entry : ModPetItems.ITEMS.getEntries()) {
                if (!entry.isPresent()) continue;
                Item item = entry.get();

                // Potions de taming et fioles de résurrection : inscrites sans fabrique.
                if (item instanceof TamerTreatItem || item instanceof RevivalVialItem) {
                    // Only an explicit Boolean.TRUE is counted; a false or null result leaves the
                    // item out of the count.
                    if (Boolean.TRUE.equals(register1.invoke(null, item))) registered++;
                    continue;
                }

                if (!(item instanceof PetCardItem card)) continue; // hors pool

                ResourceLocation rl = ForgeRegistries.ITEMS.getKey(item);
                if (rl == null) continue;
                String id = rl.toString();
                if (PetDropConfigLoader.isPermanentlyBlacklisted(id)) continue;

                // Une carte de Noël a besoin du facteur de poids pour être inscrite.
                boolean christmasLoot = PetDropConfigLoader.isChristmasLootCard(id);
                // A Christmas card is skipped entirely when the weight method is missing, so it is
                // never registered without its weighting.
                if (christmasLoot && setFactor == null) continue;

                Object ok;
                if (registerFactory != null) {
                    // Each dropped card is built by PetCardItem.createCard(1), then stamped
                    // with a serial at drop time.
                    Supplier<ItemStack> factory = () -> createDroppedCard(card);
                    ok = registerFactory.invoke(null, item, factory);
                } else {
                    ok = register1.invoke(null, item);
                }
                if (Boolean.TRUE.equals(ok)) registered++;

                // Pondération de Noël, lue à chaque tirage.
                if (christmasLoot) {
                    // setFactor cannot be null here, because Christmas cards with no setFactor
                    // were skipped above.
                    setFactor.invoke(null, item,
                            (DoubleSupplier) PetDropConfigLoader::getChristmasLootWeightNow);
                }
            }
        } catch (Throwable t) {
            LOGGER.warn(
                    "[CalnotiaRPGPets] Inscription au pool de drop impossible \u2014 les tirages locaux restent actifs.");
            // A failure partway through the loop leaves poolRegistrationDone false, even if some
            // items were already registered.
            return;
        }

        // On ne délègue au pool que si quelque chose a réellement été inscrit.
        poolRegistrationDone = registered > 0;
        LOGGER.debug("[CalnotiaRPGPets] Inscription au pool : {} carte(s) inscrite(s).", registered);
    }

    /**
     * Fabrique une carte de butin via {@link PetCardItem#createCard(int)} puis, si le
     * serveur tourne, lui assigne un serial.
     */
    private static ItemStack createDroppedCard(PetCardItem card) {
        ItemStack drop = card.createCard(1);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // When no server is running, the card is returned without a serial.
        if (server != null) PetCardItem.assignSerial(drop, server.m_129783_());
        return drop;
    }
}
