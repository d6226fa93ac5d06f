// Stand-in for the Paper server API (see README.md): a block that has just been placed.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockPlaceEvent extends BlockEvent {
    public BlockPlaceEvent(Block placed) { super(placed); }

    public Block getBlockPlaced() { return getBlock(); }
}
