// Stand-in for the Paper server API (see README.md): an entity hung on a block face.
package org.bukkit.entity;

import org.bukkit.block.BlockFace;

public class Hanging extends Entity {
    private BlockFace facing = BlockFace.SOUTH;

    public BlockFace getFacing() { return facing; }
    public void setFacingDirection(BlockFace face, boolean force) { facing = face; }
}
