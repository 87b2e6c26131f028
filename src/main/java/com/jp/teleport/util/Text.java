/*
 * Colour text helpers. toLegacy turns '&' codes and '&#rrggbb' hex colours into section-sign codes;
 * parse turns section-coded text into an Adventure component; item and lore do the same for menu
 * items, with italics switched off.
 */
package com.jp.teleport.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public final class Text {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static final Pattern CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");
    /** Reads section codes, including hex colours in the "§x§r§r§g§g§b§b" form. */
    private static final LegacyComponentSerializer SECTION = LegacyComponentSerializer.builder()
            .character(LegacyComponentSerializer.SECTION_CHAR).hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    private Text() {}

    /**
     * Converts '&' colour codes and '&#rrggbb' to section-sign codes.
     *
     * @param value Text with '&' codes
     * @return Legacy text
     */
    public static String toLegacy(String value) {
        if (value == null) return "";
        Matcher matcher = HEX.matcher(value);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            StringBuilder hex = new StringBuilder("§x");
            for (char digit : matcher.group(1).toCharArray()) {
                hex.append('§').append(digit);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(hex.toString()));
        }
        matcher.appendTail(out);
        return CODE.matcher(out.toString()).replaceAll("§$1");
    }

    /**
     * Parses section-coded text into a component.
     *
     * @param legacy Legacy text
     * @return Component
     */
    public static Component parse(String legacy) {
        return SECTION.deserialize(legacy == null ? "" : legacy);
    }

    /**
     * Parses an item name, not italic.
     *
     * @param legacy Legacy text
     * @return Component
     */
    public static Component item(String legacy) {
        return parse(legacy).decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Parses lore lines, not italic.
     *
     * @param lines Legacy lines
     * @return Components
     */
    public static List<Component> lore(List<String> lines) {
        List<Component> out = new ArrayList<>();
        for (String line : lines) {
            out.add(item(line));
        }
        return out;
    }
}
