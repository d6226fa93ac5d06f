// Stand-in for the Paper server API (see README.md): the two sides of a sign.
package org.bukkit.block.sign;

public enum Side { FRONT, BACK }
