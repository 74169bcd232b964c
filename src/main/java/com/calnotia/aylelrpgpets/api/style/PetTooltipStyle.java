/*
 * Gives pet items a shared look based on rarity. Each Rarity carries a translation key and a text
 * colour, and getBorderColor maps it to an opaque ARGB border colour. The static helpers add
 * styled components to the end of a tooltip list that the caller owns; they never create or clear
 * the list. Items opt in through RarityStyledItem, which only exposes their rarity.
 */
package com.calnotia.aylelrpgpets.api.style;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PetTooltipStyle {

    /**
     * Lets an item report its rarity, so tooltip code can pick colours and labels without knowing
     * the item class.
     */
    public interface RarityStyledItem {
        Rarity getRarity();
    }

    /**
     * Ordered from lowest to highest. Each constant pairs the translation key of its displayed
     * name with the chat colour used for the item name, the rarity name and the labels.
     */
    public enum Rarity {
        BASIQUE ("tooltip.aylelrpgpets.rarity.basic", ChatFormatting.GRAY),
        COMMUN ("tooltip.aylelrpgpets.rarity.common", ChatFormatting.GREEN),
        COMMUN_RARE ("tooltip.aylelrpgpets.rarity.uncommon_rare", ChatFormatting.DARK_GREEN),
        RARE ("tooltip.aylelrpgpets.rarity.rare", ChatFormatting.BLUE),
        LEGENDAIRE ("tooltip.aylelrpgpets.rarity.legendary", ChatFormatting.DARK_PURPLE),
        MYTHIQUE ("tooltip.aylelrpgpets.rarity.mythic", ChatFormatting.GOLD),
        DIVIN ("tooltip.aylelrpgpets.rarity.divine", ChatFormatting.RED);

        private final String translationKey;
        private final ChatFormatting color;

        Rarity(String translationKey, ChatFormatting color) {
            this.translationKey = translationKey;
            this.color = color;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        public Component getTranslatedName() {
            return Component.m_237115_(translationKey);
        }

        public ChatFormatting getColor() {
            return color;
        }
    }

    /**
     * Every constant has a case, so the switch expression needs no default. Each value starts with
     * FF, so every border is fully opaque. A null rarity throws here.
     */
    public static int getBorderColor(Rarity rarity) {
        return switch (rarity) {
            case BASIQUE -> 0xFF9E9E9E;
            case COMMUN -> 0xFF55FF55;
            case COMMUN_RARE -> 0xFF1B5E20;
            case RARE -> 0xFF3F51B5;
            case LEGENDAIRE -> 0xFF9C27B0;
            case MYTHIQUE -> 0xFFFF9800;
            case DIVIN -> 0xFFD32F2F;
        };
    }

    /**
     * The name is the translated key in the rarity's colour, made bold.
     */
    public static Component buildTranslatedItemName(String translationKey, Rarity rarity) {
        return Component.m_237115_(translationKey)
                .m_130944_(rarity.getColor(), ChatFormatting.BOLD);
    }

    /**
     * Adds lines in this order: the rarity label followed by the rarity name in its colour, a
     * blank line, each lore line in grey italics, a second blank line, the effect label in the
     * rarity colour, then each effect line in grey. Every input line is copied before styling, so
     * the caller's components keep their own style. Empty lists still leave both blank lines and
     * the effect label.
     */
    public static void addStandardTranslatedTooltip(
            List<Component> tooltip,
            Rarity rarity,
            List<Component> rpLines,
            List<Component> effectLines
    ) {
        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.rarity_label").m_7220_(
                rarity.getTranslatedName().m_6881_().m_130940_(rarity.getColor())
        ));

        tooltip.add(Component.m_237119_());

        for (Component line : rpLines) {
            tooltip.add(line.m_6881_().m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }

        tooltip.add(Component.m_237119_());

        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.effect_label").m_130940_(rarity.getColor()));

        for (Component line : effectLines) {
            tooltip.add(line.m_6881_().m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Adds a single line: a copy of the label in the rarity colour, followed by a grey copy of the
     * value.
     */
    public static void addRarityLabelGrayValueLine(List<Component> tooltip, Rarity rarity, Component label, Component value) {
        tooltip.add(
                label.m_6881_().m_130940_(rarity.getColor())
                        .m_7220_(value.m_6881_().m_130940_(ChatFormatting.GRAY))
        );
    }

}
