/* Stand-in for the Bukkit API: the chat colours that the plug-in uses. */
package org.bukkit;

public enum ChatColor {
    RED('c'), GREEN('a'), YELLOW('e'), GOLD('6');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
