// Stand-in for the Paper server API (see README.md): a material plus an open or closed state, the one state a right-click changes here.
package org.bukkit.block.data;

import org.bukkit.Material;

public final class BlockData {
    private final Material material;
    private final boolean open;

    public BlockData(Material material, boolean open) { this.material = material; this.open = open; }

    public Material getMaterial() { return material; }
    public boolean isOpen() { return open; }
    public boolean matches(BlockData other) { return other != null && material == other.material && open == other.open; }
}
