// Stand-in for the Paper server API (see README.md): the static door to the current server.
package org.bukkit;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Door;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static void setServer(Server server) { Bukkit.server = server; }
    public static Server getServer() { return server; }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static void broadcast(Component message) { server.broadcast(message); }
    /**
     * Only doors get a subtype here; Paper returns a specific BlockData subtype for every material
     * that has states.
     */
    public static BlockData createBlockData(Material material) { return Tag.DOORS.isTagged(material) ? new Door(material) : new BlockData(material); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
}
