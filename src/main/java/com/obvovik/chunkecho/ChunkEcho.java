/*
 * Bukkit plugin entry point that, when enabled, creates one DuplicationListener, registers it and
 * a LobbyListener for events, and binds the /start command to a StartCommand. The plugin object
 * holds the shared game state, which starts in LOBBY and which other classes read and change
 * through the getter and setter.
 */
package com.obvovik.chunkecho;

import com.obvovik.chunkecho.command.StartCommand;
import com.obvovik.chunkecho.listener.DuplicationListener;
import com.obvovik.chunkecho.listener.LobbyListener;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for ChunkEcho.
 */
public final class ChunkEcho extends JavaPlugin {

    /** The minimum distance between player spawn points. */
    public static final double MIN_SPAWN_DISTANCE = 10000.0;

    /** Metadata key used to flag duplicates. */
    public static final String DUPLICATE_METADATA_KEY = "chunkecho_duplicate";

    /**
     * Starts in LOBBY each time the plugin object is created and is only changed through
     * setGameState.
     */
    private GameState gameState = GameState.LOBBY;
    private DuplicationListener duplicationListener;

    @Override
    public void onEnable() {
        // Kept in a field so StartCommand can reach this same registered instance through the
        // getter and reset its pattern.
        this.duplicationListener = new DuplicationListener(this);
        getServer().getPluginManager().registerEvents(new LobbyListener(this), this);
        getServer().getPluginManager().registerEvents(duplicationListener, this);
        getCommand("start").setExecutor(new StartCommand(this));
        getLogger().info("ChunkEcho enabled. Waiting for an operator to run /start.");
    }

    public DuplicationListener getDuplicationListener() {
        return duplicationListener;
    }

    @Override
    public void onDisable() {
        getLogger().info("ChunkEcho disabled.");
    }

    public GameState getGameState() {
        return gameState;
    }

    public void setGameState(GameState gameState) {
        this.gameState = gameState;
    }
}
