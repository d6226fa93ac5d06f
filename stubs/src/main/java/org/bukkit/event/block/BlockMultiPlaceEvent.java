// Stand-in for the Paper server API (see README.md): one placement that sets several blocks, such as both halves of a door.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class BlockMultiPlaceEvent extends BlockPlaceEvent {
    private final List<BlockState> replaced;

    public BlockMultiPlaceEvent(List<BlockState> replaced, Block placed) { super(placed); this.replaced = replaced; }

    public List<BlockState> getReplacedBlockStates() { return replaced; }
}
