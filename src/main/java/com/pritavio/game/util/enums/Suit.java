package com.pritavio.game.util.enums;

/**
 * Card suits: T clubs, K diamonds, H hearts, P spades. The path is the suit's part of a card
 * image's file name.
 */
public enum Suit {

    T("t", false),
    K("k", true),
    H("h", true),
    P("p", false);

    private final String path;
    private final boolean red;

    Suit(String path, boolean red) {
        this.path = path;
        this.red = red;
    }

    public boolean isRed() {
        return red;
    }

    public int getIndex() {
        return ordinal();
    }

    public String getPath() {
        return path;
    }
}
