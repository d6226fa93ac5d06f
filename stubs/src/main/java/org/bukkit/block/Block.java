// Stand-in for the Paper server API (see README.md): one block position of a world.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public final class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ()); }
    public BlockData getBlockData() { return world.getBlockData(x, y, z); }
    public Material getType() { return getBlockData().getMaterial(); }
    /**
     * applyPhysics is ignored here; in Bukkit, true lets neighbouring blocks react to the change.
     */
    public void setBlockData(BlockData data, boolean applyPhysics) { world.setBlockData(x, y, z, data); }
    public BlockState getState() { return Tag.ALL_SIGNS.isTagged(getType()) ? new Sign(this, world.getSign(x, y, z)) : new BlockState(this); }
}
