// Stand-in for Minecraft's ItemStack: keeps item, count, tag (incl. display.Name hover name) and damage.
package net.minecraft.world.item;

import java.util.Objects;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** isEmpty. */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem. */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** is(Item). */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** getCount. */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount. */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** grow. */
    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    /** shrink. */
    public void m_41774_(int amount) {
        m_41769_(-amount);
    }

    /** split: takes up to amount items off into a new stack. */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack out = m_255036_(taken);
        m_41774_(taken);
        return out;
    }

    /** getMaxStackSize. */
    public int m_41741_() {
        return m_41720_().m_41459_();
    }

    /** isStackable. */
    public boolean m_41753_() {
        // This stub counts every damageable item as unstackable, whereas Minecraft only refuses
        // damageable items that are already damaged.
        return m_41741_() > 1 && !m_41768_();
    }

    /** hasTag. */
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.isEmpty();
    }

    /** getTag. */
    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag. */
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** isDamageableItem. */
    public boolean m_41768_() {
        return !m_41619_() && m_41720_().m_41462_() > 0
                && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    /** getDamageValue. */
    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    /** setDamageValue. */
    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    /** getMaxDamage. */
    public int m_41776_() {
        return m_41720_().m_41462_();
    }

    /** use: the item's use in the air. */
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    /** useOn: the item's use on a block. */
    public InteractionResult m_41661_(UseOnContext context) {
        // This stub calls the item directly, whereas Minecraft's also enforces adventure-mode
        // placement rules and awards the item-used statistic on success.
        return m_41720_().m_6225_(context);
    }

    /** interactLivingEntity: the item's use on a living entity. */
    public InteractionResult m_41647_(Player player, LivingEntity target, InteractionHand hand) {
        return m_41720_().m_6880_(this, player, target, hand);
    }

    /** getTooltipLines: the hover name, then the item's hover text (and the id when advanced). */
    public List<Component> m_41651_(@Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // Only the name, the item's hover text and the advanced id are listed, whereas Minecraft
        // also colours the name by rarity and adds enchantment, attribute, durability and tag
        // lines.
        lines.add(m_41786_());
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        if (flag.m_7050_()) {
            lines.add(Component.m_237113_(String.valueOf(ForgeRegistries.ITEMS.getKey(m_41720_())))
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    /** Forge's getXpRepairRatio: durability points repaired per XP point by mending. */
    public float getXpRepairRatio() {
        return 2.0F;
    }

    /** getHoverName: the custom display.Name if set, otherwise the item's name for this stack. */
    public Component m_41786_() {
        if (tag != null && tag.m_128425_("display", 10)) {
            CompoundTag display = tag.m_128469_("display");
            if (display.m_128425_("Name", 8)) {
                Component custom = parseName(display.m_128461_("Name"));
                if (custom != null) {
                    return custom;
                }
            }
        }
        return m_41720_().m_7626_(this);
    }

    /**
     * This reads only a plain string or an object's translate or text key, dropping styles and
     * siblings. Arrays give null, and bad JSON becomes the literal name, unlike Minecraft, which
     * parses full components and deletes an unparsable Name.
     */
    private static Component parseName(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonPrimitive()) {
                return Component.m_237113_(element.getAsString());
            }
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                if (object.has("translate")) {
                    return Component.m_237115_(object.get("translate").getAsString());
                }
                if (object.has("text")) {
                    return Component.m_237113_(object.get("text").getAsString());
                }
            }
        } catch (RuntimeException e) {
            return Component.m_237113_(json);
        }
        return null;
    }

    /** copy. */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) {
            copy.tag = tag.copy();
        }
        return copy;
    }

    /** copyWithCount. */
    public ItemStack m_255036_(int count) {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    /** save: writes id, Count and tag. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", key == null ? "minecraft:air" : key.toString());
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) {
            out.m_128365_("tag", tag.copy());
        }
        return out;
    }

    /** of: reads a stack written by save; unknown items give the empty stack. */
    public static ItemStack m_41712_(CompoundTag in) {
        if (!in.m_128441_("id")) {
            return f_41583_;
        }
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(in.m_128461_("id")));
        if (item == null || item == Items.f_41852_) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128425_("tag", 10)) {
            stack.tag = in.m_128469_("tag").copy();
        }
        return stack;
    }

    /** isSameItem. */
    public static boolean m_41656_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_();
    }

    /** isSameItemSameTags. */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) {
            return true;
        }
        return m_41656_(a, b) && Objects.equals(tagOrNull(a), tagOrNull(b));
    }

    private static CompoundTag tagOrNull(ItemStack stack) {
        // An empty tag counts as no tag here, unlike Minecraft, whose comparison tells an empty
        // tag from a missing one.
        return stack.tag == null || stack.tag.isEmpty() ? null : stack.tag;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
