// Stand-in for the Paper server API (see README.md): an item, which an item frame holds.
package org.bukkit.inventory;

public final class ItemStack {}
