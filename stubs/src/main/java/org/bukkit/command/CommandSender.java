// Stand-in for the Paper server API (see README.md): a player or the console.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    boolean isOp();
    boolean hasPermission(String node);
    void sendMessage(Component message);
}
