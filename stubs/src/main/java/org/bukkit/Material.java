// Stand-in for the Paper server API (see README.md): the block kinds that the plug-in and the console use.
package org.bukkit;

public enum Material {
    AIR, STONE, WATER, FIRE, OAK_SIGN, OAK_DOOR, OAK_TRAPDOOR, STONE_BUTTON, OAK_FENCE_GATE, WHEAT,
    SWEET_BERRY_BUSH, COCOA, LEVER, IRON_BLOCK, SNOW_BLOCK, CARVED_PUMPKIN, JACK_O_LANTERN, OAK_SLAB, CAMPFIRE;

    public boolean isAir() { return this == AIR; }
}
