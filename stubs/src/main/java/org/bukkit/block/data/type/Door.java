// Stand-in for the Paper server API (see README.md): one half of a door.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;

public final class Door extends BlockData implements Bisected {
    private Half half = Half.BOTTOM;

    public Door(Material material) { super(material); }

    public Half getHalf() { return half; }
    public void setHalf(Half half) { this.half = half; }
    @Override public String toString() { return super.toString() + " " + half; }
}
