// Stand-in for the Paper server API (see README.md): sign text colours.
package org.bukkit;

public enum DyeColor { BLACK, RED }
