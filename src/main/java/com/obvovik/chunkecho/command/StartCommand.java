/*
 * Handles /start by checking permission and refusing a repeat start or an empty server. It then
 * computes spawn points for every online player in the first player's world, resets the
 * duplication pattern and switches the game to ACTIVE. Finally it teleports each player with
 * sounds and a title, then broadcasts a start message.
 */
package com.obvovik.chunkecho.command;

import com.obvovik.chunkecho.ChunkEcho;
import com.obvovik.chunkecho.GameState;
import com.obvovik.chunkecho.util.CompatConstants;
import com.obvovik.chunkecho.util.SpawnSpreader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Implements /start: teleports every player to a freshly computed spawn point and flips the game
 * state from LOBBY to ACTIVE.
 */
public class StartCommand implements CommandExecutor {

    private final ChunkEcho plugin;

    public StartCommand(ChunkEcho plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Operator status or the chunkecho.start permission is enough; every early exit returns
        // true so Bukkit shows no usage text.
        if (!sender.isOp() && !sender.hasPermission("chunkecho.start")) {
            sender.sendMessage(Component.text("You do not have permission to do that.", NamedTextColor.RED));
            return true;
        }
        if (plugin.getGameState() == GameState.ACTIVE) {
            sender.sendMessage(Component.text("The game has already started.", NamedTextColor.RED));
            return true;
        }

        // One snapshot of online players feeds both the spawn computation and the teleport loop,
        // so each player has a map entry.
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        if (players.isEmpty()) {
            sender.sendMessage(Component.text("Cannot start: no players are online.", NamedTextColor.RED));
            return true;
        }

        // Every spawn point is placed in the world of whichever player comes first in the list.
        Map<Player, Location> spawnPoints = SpawnSpreader.computeSpawnPoints(players, players.get(0).getWorld());

        // Clear any leftover duplication pattern before the game starts.
        plugin.getDuplicationListener().resetPattern();

        // Set before teleporting, so any listener handling events fired by these teleports already
        // reads ACTIVE.
        plugin.setGameState(GameState.ACTIVE);

        Component title = Component.text("THE GAME HAS STARTED!", NamedTextColor.GOLD, TextDecoration.BOLD);
        Component subtitle = Component.text("Good luck!", NamedTextColor.YELLOW);

        for (Player player : players) {
            // The slowness effect type is taken from CompatConstants rather than named directly.
            player.removePotionEffect(CompatConstants.SLOWNESS);
            Location destination = spawnPoints.get(player);
            player.teleport(destination);
            player.playSound(destination, Sound.BLOCK_END_PORTAL_SPAWN, 1.0f, 1.0f);
            player.playSound(destination, Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            player.showTitle(Title.title(title, subtitle));
        }

        Bukkit.broadcast(Component.text("The game has started! Good luck!", NamedTextColor.GREEN, TextDecoration.BOLD));
        return true;
    }
}
