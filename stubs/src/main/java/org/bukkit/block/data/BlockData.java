// Stand-in for the Paper server API (see README.md): a material plus the states that a right-click, a bucket or a flame changes here.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData implements Cloneable {
    private final Material material;
    private boolean open;
    private boolean waterlogged;
    private boolean lit;

    public BlockData(Material material) { this.material = material; }

    public Material getMaterial() { return material; }
    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; }
    public void setWaterlogged(boolean waterlogged) { this.waterlogged = waterlogged; }
    public void setLit(boolean lit) { this.lit = lit; }
    public boolean matches(BlockData other) { return other != null && toString().equals(other.toString()); }
    @Override public String toString() { return material + (open ? " open" : "") + (waterlogged ? " waterlogged" : "") + (lit ? " lit" : ""); }

    @Override
    public BlockData clone() {
        try { return (BlockData) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}
