// Stand-in for the Paper server API (see README.md): a player's bucket used on a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public abstract class PlayerBucketEvent extends PlayerEvent {
    private final Block block;

    protected PlayerBucketEvent(Player player, Block block) { super(player); this.block = block; }

    public Block getBlock() { return block; }
}
