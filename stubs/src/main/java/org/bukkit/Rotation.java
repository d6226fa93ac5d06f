// Stand-in for the Paper server API (see README.md): how an item frame turns its item.
package org.bukkit;

public enum Rotation { NONE }
