/*
 * A static wrapper around Color.parseColor that returns the packed ARGB int.
 */
package com.CyleRia.AssalaNasri;

import android.graphics.Color;

/**
 * Parses the colours the screens name ("#rrggbb", "#aarrggbb" or a colour name); an unknown one
 * throws IllegalArgumentException.
 */
final class ColorParser {
    private ColorParser() {
    }

    /**
     * For example, "#ff0000" gives 0xFFFF0000, because a six-digit colour is made fully opaque.
     */
    static int parse(String color) {
        return Color.parseColor(color);
    }
}
