// Stand-in for Brigadier's StringReader: reads the words of a command line.
package com.mojang.brigadier;

public class StringReader {
    private final String text;
    private int cursor;

    public StringReader(String text) {
        this.text = text;
    }

    public boolean canRead() {
        return cursor < text.length();
    }

    public void skipWhitespace() {
        while (canRead() && text.charAt(cursor) == ' ') {
            cursor++;
        }
    }

    /**
     * Takes everything up to a space, where Brigadier's reader stops at any character other than
     * letters, digits and _ - . +.
     */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && text.charAt(cursor) != ' ') {
            cursor++;
        }
        return text.substring(start, cursor);
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }
}
