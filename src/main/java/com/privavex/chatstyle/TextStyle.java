/*
 * Mutable holder for one style string and the text shown for it. Its fields are public and are
 * rewritten in place.
 */
package com.privavex.chatstyle;

/**
 * One text style: its style string (52 letter slices, a-z then A-Z) and the text it shows.
 */
public class TextStyle {
    public String styleString;
    public String content;
}
