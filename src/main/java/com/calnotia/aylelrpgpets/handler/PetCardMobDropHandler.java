/*
 * When a living entity dies on a server level, may drop pet cards from it if it is a hostile
 * non-pet mob and the drop pool is not handling drops. A UUID guard stops the same death from
 * being processed twice. tryDropCard then rolls each registered card independently, using the
 * mob's rarity rate and the mob's own random source, and hands each won card to the mob with
 * m_19983_.
 */
package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.config.PetDropConfigLoader;
import com.calnotia.aylelrpgpets.item.ModPetItems;
import com.calnotia.aylelrpgpets.item.PetCardItem;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class PetCardMobDropHandler {

    // Guard anti-double-drop : évite de traiter plusieurs fois la mort d'une même entité
    private static final Set<UUID> processedDeaths =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        // Le pool gère les drops de monstres — ce handler ne doit pas agir en double.
        if (PetCardDropPoolRegistrar.isHandledByPool()) return;

        if (!PetDropConfigLoader.isEnabled()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob instanceof IPetEntity) return;
        if (!(mob.m_9236_() instanceof ServerLevel serverLevel)) return;

        // Either the MONSTER category or the Enemy interface is enough to qualify; a mob needs
        // only one of them.
        boolean isMonster = mob.m_6095_().m_20674_() == MobCategory.MONSTER;
        boolean isEnemy   = mob instanceof Enemy;
        if (!isMonster && !isEnemy) return;

        UUID mobId = mob.m_20148_();
        // add returns false when the UUID is already present, so a repeated death event for the
        // same mob drops nothing more.
        if (!processedDeaths.add(mobId)) return;
        // Removal is queued on the server executor, so the guard lasts only until that task runs
        // and the set does not keep growing.
        serverLevel.m_7654_().execute(() -> processedDeaths.remove(mobId));

        for (RegistryObject<? extends Item> registryObject : ModPetItems.ITEMS.getEntries()) {
            tryDropCard(mob, serverLevel, registryObject);
        }
    }

    private static void tryDropCard(Mob mob, ServerLevel serverLevel,
                                    RegistryObject<? extends Item> registryObject) {
        if (!registryObject.isPresent()) return;

        Item item = registryObject.get();
        if (!(item instanceof PetCardItem cardItem)) return;

        ResourceLocation registryName = ForgeRegistries.ITEMS.getKey(item);
        if (registryName == null) return;

        // The blacklist is keyed by the full registry name string, as in the chest handler.
        if (PetDropConfigLoader.isBlacklisted(registryName.toString())) return;

        double dropRate = PetDropConfigLoader.getMobDropRateForRarity(cardItem.getRarity().name());
        if (dropRate <= 0.0) return;
        // With a rate of 0.1, a roll of 0.07 drops the card and 0.4 skips it; rates of zero or
        // below returned above without rolling.
        if (mob.m_217043_().m_188500_() > dropRate) return;

        ItemStack card = cardItem.createCard(1);
        // The serial is assigned before m_19983_ so the card already carries it when handed over.
        PetCardItem.assignSerial(card, serverLevel);
        mob.m_19983_(card);
    }
}
