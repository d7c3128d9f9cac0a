package com.veltevio.config.cmcy;

/**
 * How the cloud machine treats the game when the app passes it the user: "open_game_type" of the
 * entry command (auth / pass_user_info_game_info).
 */
public enum OpenGameType {
    /** Leave the game as it is (the streaming line starts it itself). */
    NONE(0),
    /** Open the game. */
    OPEN(1);

    private final int value;

    OpenGameType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
