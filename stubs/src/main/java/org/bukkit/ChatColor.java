// Stand-in for Bukkit's ChatColor: the colour code it is used for and &-code translation.
package org.bukkit;

public enum ChatColor {
    RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
