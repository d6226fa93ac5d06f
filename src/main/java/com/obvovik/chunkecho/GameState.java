package com.obvovik.chunkecho;

/**
 * The two states the game can be in.
 */
public enum GameState {
    /** The game has not started yet. */
    LOBBY,
    /** The game is in progress. */
    ACTIVE
}
