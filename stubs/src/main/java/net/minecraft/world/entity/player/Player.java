// Stand-in for Minecraft's Player: a living entity with an inventory, abilities, experience, menus and messages.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    public int f_36078_;
    public int f_36079_;
    public float f_36080_;
    public int f_36101_;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        this.m_20084_(gameProfile.getId());
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = this.f_36095_;
    }

    /** getInventory. */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getAbilities. */
    public Abilities m_150110_() {
        return abilities;
    }

    /** getGameProfile. */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** getName: the profile name. */
    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    /** isCreative. */
    public abstract boolean m_7500_();

    /** isSpectator. */
    @Override
    public abstract boolean m_5833_();

    /** sendSystemMessage: shown in chat (the server player records it). */
    @Override
    public void m_213846_(Component message) {
    }

    /** displayClientMessage: chat or action bar (the server player records it). */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** drop(stack, includeThrowerName): throws a stack from the player's eyes into the world. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        // Unlike Minecraft, which gives a dropped item a forward throw velocity with a small
        // random spread, this stub spawns it with no added motion.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack.m_41777_());
        item.m_32010_(40);
        if (includeThrowerName) {
            item.m_266426_(m_20148_());
        }
        m_9236_().m_7967_(item);
        return item;
    }

    /** giveExperiencePoints: adds points, rolling levels over. */
    public void m_6756_(int points) {
        // Unlike Minecraft, no score is added here, and each new level is a bare increment rather
        // than going through giveExperienceLevels.
        this.f_36080_ += (float) points / (float) m_36323_();
        this.f_36079_ = Math.max(0, Math.min(Integer.MAX_VALUE - points, f_36079_) + points);
        while (this.f_36080_ < 0.0F) {
            float lost = this.f_36080_ * (float) m_36323_();
            if (this.f_36078_ > 0) {
                this.f_36078_--;
                this.f_36080_ = 1.0F + lost / (float) m_36323_();
            } else {
                this.f_36078_ = 0;
                this.f_36080_ = 0.0F;
            }
        }
        while (this.f_36080_ >= 1.0F) {
            this.f_36080_ = (this.f_36080_ - 1.0F) * (float) m_36323_();
            this.f_36078_++;
            this.f_36080_ /= (float) m_36323_();
        }
    }

    /** getXpNeededForNextLevel. */
    public int m_36323_() {
        if (f_36078_ >= 30) {
            return 112 + (f_36078_ - 30) * 9;
        }
        return f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
    }

    /** interactOn: the entity's own interaction first, then the held item's interactLivingEntity. */
    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        if (m_5833_()) {
            return InteractionResult.PASS;
        }
        ItemStack stack = m_21120_(hand);
        ItemStack before = stack.m_41777_();
        InteractionResult result = target.m_6096_(this, hand);
        if (result.m_19077_()) {
            if (m_7500_() && stack == m_21120_(hand) && stack.m_41613_() < before.m_41613_()) {
                stack.m_41764_(before.m_41613_());
            }
            return result;
        }
        if (!stack.m_41619_() && target instanceof LivingEntity living) {
            if (m_7500_()) {
                stack = before;
            }
            InteractionResult itemResult = stack.m_41647_(this, living, hand);
            if (itemResult.m_19077_()) {
                if (stack.m_41619_() && !m_7500_()) {
                    m_21008_(hand, ItemStack.f_41583_);
                }
                return itemResult;
            }
        }
        return InteractionResult.PASS;
    }

    /** attack: a melee hit with the attack damage attribute; the target remembers who hit it. */
    public void m_5706_(Entity target) {
        // Unlike Minecraft's attack, which also weighs the attack cooldown, enchantment bonus,
        // critical hits, knockback and sweeping, this deals only the plain attack damage
        // attribute.
        float damage = (float) m_21133_(Attributes.f_22281_);
        m_6674_(InteractionHand.MAIN_HAND);
        if (target.m_6469_(m_269291_().m_269075_(this), damage)) {
            m_21335_(target);
        }
    }

    /** tick: the XP pickup delay counts down. */
    @Override
    public void m_8119_() {
        if (f_36101_ > 0) {
            f_36101_--;
        }
        super.m_8119_();
    }

    /** closeContainer: back to the player's own inventory menu. */
    public void m_6915_() {
        if (this.f_36096_ != this.f_36095_) {
            this.f_36096_.m_6877_(this);
        }
        this.f_36096_ = this.f_36095_;
    }

    /* ------------------------------------------------------------------ equipment via the inventory */

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            return inventory.m_36056_();
        }
        if (slot == EquipmentSlot.OFFHAND) {
            return inventory.f_35976_.get(0);
        }
        int armorIndex = armorIndex(slot);
        return armorIndex < 0 ? ItemStack.f_41583_ : inventory.f_35975_.get(armorIndex);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.f_35974_.set(inventory.f_35977_, stack);
        } else if (slot == EquipmentSlot.OFFHAND) {
            inventory.f_35976_.set(0, stack);
        } else {
            int armorIndex = armorIndex(slot);
            if (armorIndex >= 0) {
                inventory.f_35975_.set(armorIndex, stack);
            }
        }
    }

    private static int armorIndex(EquipmentSlot slot) {
        if (slot == EquipmentSlot.FEET) {
            return 0;
        }
        if (slot == EquipmentSlot.LEGS) {
            return 1;
        }
        if (slot == EquipmentSlot.CHEST) {
            return 2;
        }
        if (slot == EquipmentSlot.HEAD) {
            return 3;
        }
        return -1;
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        return inventory.f_35975_;
    }

    @Override
    public HumanoidArm m_5737_() {
        // Fixed at RIGHT, unlike Minecraft, which reads the player's chosen main arm from synced
        // entity data.
        return HumanoidArm.RIGHT;
    }

    /** The hand's item goes through the inventory (main hand = selected hotbar slot). */
    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_6844_(EquipmentSlot.MAINHAND) : m_6844_(EquipmentSlot.OFFHAND);
    }

    /* ------------------------------------------------------------------ death and save */

    /** dropEquipment: the inventory falls to the ground at death. */
    @Override
    protected void m_5907_() {
        // Everything drops whatever the keepInventory game rule says, and vanishing-cursed items
        // are not destroyed first, unlike Minecraft.
        inventory.m_36071_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the inventory, the selected slot and experience are written (and read back below);
        // Minecraft's player also saves abilities, food, score, the ender chest and more.
        tag.m_128365_("Inventory", inventory.m_36026_(new ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128350_("XpP", f_36080_);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", f_36079_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        f_36080_ = tag.m_128457_("XpP");
        f_36078_ = tag.m_128451_("XpLevel");
        f_36079_ = tag.m_128451_("XpTotal");
    }

}
