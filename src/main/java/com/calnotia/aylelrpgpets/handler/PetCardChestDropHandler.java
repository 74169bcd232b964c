/*
 * Acts as a global loot modifier that may add pet cards to generated loot when the drop pool is
 * not already handling them. doApply runs a chain of guards, then walks every registered pet item.
 * tryAddCard rolls each card independently against its rarity's container rate, so one roll of
 * loot can receive several cards. Every added card gets a serial from the server level before it
 * joins the list.
 */
package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.config.PetDropConfigLoader;
import com.calnotia.aylelrpgpets.item.ModPetItems;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;

public class PetCardChestDropHandler extends LootModifier {

    /**
     * Codec.unit ignores the serialized data and always yields this one instance with an empty
     * condition array.
     */
    public static final Codec<PetCardChestDropHandler> CODEC =
            Codec.unit(new PetCardChestDropHandler(new LootItemCondition[0]));

    public PetCardChestDropHandler(LootItemCondition[] conditionsIn) {
        super(conditionsIn);
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(
            ObjectArrayList<ItemStack> generatedLoot, LootContext context) {

        // Les tirages sont gérés par le pool inscrit au ServerAboutToStartEvent — rien à faire ici.
        if (PetCardDropPoolRegistrar.isHandledByPool()) return generatedLoot;

        if (!PetDropConfigLoader.isEnabled()) return generatedLoot;

        // Together with the next check, loot from any context carrying f_81461_ or f_81457_ is
        // returned unchanged.
        if (context.m_78953_(LootContextParams.f_81461_) != null) {
            return generatedLoot;
        }

        if (context.m_78953_(LootContextParams.f_81457_) != null) {
            return generatedLoot;
        }

        // A level is required because each added card needs a serial assigned from it.
        if (context.m_78952_() == null) return generatedLoot;
        ServerLevel serverLevel = context.m_78952_();

        // The same list is mutated and returned; cards are appended after the loot that was
        // already generated.
        for (RegistryObject<? extends Item> registryObject : ModPetItems.ITEMS.getEntries()) {
            tryAddCard(registryObject, generatedLoot, context, serverLevel);
        }

        return generatedLoot;
    }

    private static void tryAddCard(RegistryObject<? extends Item> registryObject,
                                    ObjectArrayList<ItemStack> generatedLoot,
                                    LootContext context,
                                    ServerLevel serverLevel) {
        // Entries whose item is not present are skipped rather than failing the whole roll.
        if (!registryObject.isPresent()) return;
        Item item = registryObject.get();

        if (!(item instanceof PetCardItem cardItem)) return;

        ResourceLocation registryName = ForgeRegistries.ITEMS.getKey(item);
        if (registryName == null) return;
        // The blacklist is matched against the full registry name string, namespace included.
        if (PetDropConfigLoader.isBlacklisted(registryName.toString())) return;

        double dropRate = PetDropConfigLoader.getContainerDropRateForRarity(cardItem.getRarity().name());
        // A rate of zero or below disables that rarity without consuming a random roll.
        if (dropRate <= 0.0) return;
        // A card is added when the roll does not exceed the rate: with a rate of 0.05, a roll of
        // 0.03 adds it and 0.2 skips it.
        if (context.m_230907_().m_188500_() > dropRate) return;

        ItemStack card = cardItem.createCard(1);
        PetCardItem.assignSerial(card, serverLevel);
        generatedLoot.add(card);
    }

    /**
     * Returns the same CODEC that ModPetLootModifiers registers, so serialization and registration
     * agree.
     */
    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }

}
