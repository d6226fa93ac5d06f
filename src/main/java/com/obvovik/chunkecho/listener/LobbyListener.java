/*
 * Holds players in place during the LOBBY state: joining players get a lasting hidden slowness
 * effect, moves to another block are cancelled, and breaking, placing, interacting and player
 * damage are cancelled. Each handler reads the plugin's game state on every event, so nothing here
 * is undone when the state changes.
 */
package com.obvovik.chunkecho.listener;

import com.obvovik.chunkecho.ChunkEcho;
import com.obvovik.chunkecho.GameState;
import com.obvovik.chunkecho.util.CompatConstants;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;

/**
 * Handles player state during the lobby phase.
 */
public class LobbyListener implements Listener {

    /**
     * Duration in ticks; Integer.MAX_VALUE keeps the effect on for the whole lobby phase.
     */
    private static final int INFINITE_DURATION = Integer.MAX_VALUE;
    private static final int SLOWNESS_AMPLIFIER = 255;

    private final ChunkEcho plugin;

    public LobbyListener(ChunkEcho plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (plugin.getGameState() == GameState.LOBBY) {
            freeze(event.getPlayer());
        }
    }

    private void freeze(Player player) {
        // The three false flags mark the effect as not ambient, with no particles and no icon.
        player.addPotionEffect(new PotionEffect(
                CompatConstants.SLOWNESS, INFINITE_DURATION, SLOWNESS_AMPLIFIER, false, false, false));
    }

    // Movement lock during the lobby phase: only block X/Y/Z position changes
    // are cancelled, head rotation stays free.
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        if (plugin.getGameState() != GameState.LOBBY) return;
        // With no destination there is nothing to compare, so the move is left alone.
        if (event.getTo() == null) return;

        // Block coordinates are compared, so moves inside the same block and pure head turns still
        // pass.
        if (event.getFrom().getBlockX() != event.getTo().getBlockX()
                || event.getFrom().getBlockY() != event.getTo().getBlockY()
                || event.getFrom().getBlockZ() != event.getTo().getBlockZ()) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (plugin.getGameState() == GameState.LOBBY) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        if (plugin.getGameState() == GameState.LOBBY) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (plugin.getGameState() == GameState.LOBBY) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        // Only player damage is cancelled; other entities can still be hurt during the lobby
        // phase.
        if (plugin.getGameState() == GameState.LOBBY && event.getEntity() instanceof Player) {
            event.setCancelled(true);
        }
    }
}
