package me.quasanix.commandlog.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lines up rows of cells in columns: each cell is padded with spaces to the widest cell of its
 * column, measured in characters for the console or in chat font pixels for a player's client.
 */
public final class TableGenerator {
    private final Alignment[] alignments;
    private final List<String[]> rows = new ArrayList<>();

    public TableGenerator(Alignment... alignments) {
        this.alignments = alignments;
    }

    public void addRow(String... cells) {
        rows.add(cells);
    }

    /**
     * @param ignoreColors &-colour codes take no width, as the lines are translated after generating
     * @param resetColors  each cell ends with &r, so its colour stops before the padding and the next cell
     */
    public List<String> generate(Receiver receiver, boolean ignoreColors, boolean resetColors) {
        int[] widths = new int[alignments.length];
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                widths[i] = Math.max(widths[i], receiver.width(row[i], ignoreColors));
            }
        }
        List<String> lines = new ArrayList<>();
        for (String[] row : rows) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < row.length; i++) {
                line.append(row[i]).append(resetColors ? "&r" : "");
                if (i < row.length - 1) {
                    // Alignment.LEFT: the padding follows the cell, two spaces apart from the next column
                    line.append(" ".repeat(2 + Math.round((widths[i] - receiver.width(row[i], ignoreColors)) / (float) receiver.width(" ", false))));
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    public enum Alignment {
        LEFT
    }

    public enum Receiver {
        CLIENT, CONSOLE;

        private int width(String text, boolean ignoreColors) {
            String shown = ignoreColors ? text.replaceAll("&[0-9a-fk-orA-FK-OR]", "") : text;
            if (this == CONSOLE) {
                return shown.length();
            }
            int width = 0;
            for (char c : shown.toCharArray()) {
                // Pixels of the chat font, the gap after each character included
                width += c == ' ' || "It[]\"(){}*".indexOf(c) >= 0 ? 4 : "i!.,:;'|".indexOf(c) >= 0 ? 2 : "l`".indexOf(c) >= 0 ? 3 : "fk<>".indexOf(c) >= 0 ? 5 : "@~".indexOf(c) >= 0 ? 7 : 6;
            }
            return width;
        }
    }
}
