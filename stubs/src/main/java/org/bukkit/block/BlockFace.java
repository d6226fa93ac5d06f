// Stand-in for the Paper server API (see README.md): the sides of a block.
package org.bukkit.block;

public enum BlockFace { NORTH, EAST, SOUTH, WEST }
