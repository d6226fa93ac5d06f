// Stand-in for the Paper server API (see README.md): an item frame.
package org.bukkit.entity;

import org.bukkit.Rotation;
import org.bukkit.inventory.ItemStack;

public class ItemFrame extends Hanging {
    private ItemStack item;
    private Rotation rotation = Rotation.NONE;

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }
    public Rotation getRotation() { return rotation; }
    public void setRotation(Rotation rotation) { this.rotation = rotation; }
}
