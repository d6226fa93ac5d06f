/*
 * Places players on a circle around the world origin so neighbours are a fixed distance apart, and
 * maps each player, in list order, to a spot on the highest block of that column.
 */
package com.obvovik.chunkecho.util;

import com.obvovik.chunkecho.ChunkEcho;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public final class SpawnSpreader {

    private SpawnSpreader() {}

    public static Map<Player, Location> computeSpawnPoints(List<Player> players, World world) {
        Map<Player, Location> result = new LinkedHashMap<>();
        int n = players.size();
        // One player goes to the origin; an empty list skips the loop and returns an empty map.
        if (n == 1) {
            result.put(players.get(0), safeSpawnAt(world, 0, 0));
            return result;
        }
        // Players sit evenly on a circle sized so neighbours are 10000 blocks apart
        double radius = ChunkEcho.MIN_SPAWN_DISTANCE / (2.0 * Math.sin(Math.PI / n));
        // Neighbour chord is 2r·sin(π/n), so two players sit opposite each other, each half the
        // spacing from the origin.
        for (int i = 0; i < n; i++) {
            double angle = 2.0 * Math.PI * i / n;
            int x = (int) Math.round(radius * Math.cos(angle));
            int z = (int) Math.round(radius * Math.sin(angle));
            result.put(players.get(i), safeSpawnAt(world, x, z));
        }
        return result;
    }

    private static Location safeSpawnAt(World world, int x, int z) {
        int y = world.getHighestBlockYAt(x, z);
        // Adding 0.5 centres the block column, and y + 1 stands on top.
        return new Location(world, x + 0.5, y + 1, z + 0.5);
    }
}
