package com.pritavio.game.util.enums;

/**
 * Card ranks, declared from low to high; getIndex follows that order. The path is the rank's part
 * of a card image's file name.
 */
public enum Rank {

    _2("2"),
    _3("3"),
    _4("4"),
    _5("5"),
    _6("6"),
    _7("7"),
    _8("8"),
    _9("9"),
    _10("10"),
    J("j"),
    Q("q"),
    K("k"),
    A("a"),
    JOKER("joker");

    /**
     * Every rank but the wild ones (_2 and JOKER), low to high.
     */
    public static final Rank[] NATURAL_RANKS = {_3, _4, _5, _6, _7, _8, _9, _10, J, Q, K, A};

    private final String path;

    Rank(String path) {
        this.path = path;
    }

    public int getIndex() {
        return ordinal();
    }

    public String getPath() {
        return path;
    }
}
