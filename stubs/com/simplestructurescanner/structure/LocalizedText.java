// Stand-in for Simple Structure Scanner's LocalizedText: a translation key or literal text.
package com.simplestructurescanner.structure;

public final class LocalizedText {
    public final String text;
    public final boolean literal;

    private LocalizedText(String text, boolean literal) { this.text = text; this.literal = literal; }

    public static LocalizedText literal(String text) { return new LocalizedText(text, true); }
}
