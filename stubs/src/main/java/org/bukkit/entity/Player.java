// Stand-in for the Paper server API (see README.md): a player; what reaches it is printed to the console.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final boolean op;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();

    public Player(String name, boolean op) { this.name = name; this.op = op; }

    public String getName() { return name; }
    public boolean isOp() { return op; }
    /**
     * Only nodes added through addPermission count and op status is ignored, unlike Paper, where
     * an operator also holds any unregistered permission.
     */
    public boolean hasPermission(String node) { return permissions.contains(node); }
    public void addPermission(String node) { permissions.add(node); }
    public List<String> getMessages() { return messages; }
    public void showTitle(Title title) { say("title", Server.plain(title.title()) + " / " + Server.plain(title.subtitle())); }
    public void playSound(Location at, Sound sound, float volume, float pitch) { say("sound", sound.name()); }
    private void say(String kind, String text) { Bukkit.getServer().print("[" + kind + " to " + name + "] " + text); }

    public void sendMessage(Component message) {
        messages.add(Server.plain(message));
        say("message", Server.plain(message));
    }
}
