// Stand-in for the Paper server API (see README.md): a block being broken.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockBreakEvent extends BlockEvent {
    public BlockBreakEvent(Block block) { super(block); }
}
