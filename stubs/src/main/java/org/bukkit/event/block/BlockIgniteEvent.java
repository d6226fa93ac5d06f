// Stand-in for the Paper server API (see README.md): a block catching fire.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockIgniteEvent extends BlockEvent {
    public BlockIgniteEvent(Block block) { super(block); }
}
