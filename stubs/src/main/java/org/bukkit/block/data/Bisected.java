// Stand-in for the Paper server API (see README.md): the top or bottom half of a two-block block.
package org.bukkit.block.data;

public interface Bisected {
    Half getHalf();
    void setHalf(Half half);

    enum Half { TOP, BOTTOM }
}
