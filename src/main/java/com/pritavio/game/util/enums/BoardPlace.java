/*
 * Names the eight card locations on the board. Each location falls in exactly one predicate group:
 * meld areas, player hands, enemy hands or piles.
 */
package com.pritavio.game.util.enums;

public enum BoardPlace {

    FIRST_PLAYER_HAND,
    FIRST_ENEMY_HAND,
    SECOND_PLAYER_HAND,
    SECOND_ENEMY_HAND,
    PLAYER_MELDS,
    ENEMY_MELDS,
    DISCARD_PILE,
    DRAW_PILE;

    public boolean isMeld() {
        return this == PLAYER_MELDS || this == ENEMY_MELDS;
    }

    public boolean isPlayer() {
        return this == FIRST_PLAYER_HAND || this == SECOND_PLAYER_HAND;
    }

    public boolean isEnemy() {
        return this == FIRST_ENEMY_HAND || this == SECOND_ENEMY_HAND;
    }

    public boolean isPile() {
        return this == DISCARD_PILE || this == DRAW_PILE;
    }

}
