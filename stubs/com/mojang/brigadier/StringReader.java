// Stand-in for Brigadier's StringReader: a cursor over the command text.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** Letters, digits and _ - . + only, as Brigadier's unquoted strings. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && (Character.isLetterOrDigit(peek()) && peek() < 128 || "_-.+".indexOf(peek()) >= 0)) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** Everything up to the next space: ids, numbers. */
    public String readWord() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }
}
