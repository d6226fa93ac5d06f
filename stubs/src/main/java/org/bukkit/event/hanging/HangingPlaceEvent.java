// Stand-in for the Paper server API (see README.md): a painting or item frame being hung.
package org.bukkit.event.hanging;

import org.bukkit.block.BlockFace;
import org.bukkit.entity.Hanging;
import org.bukkit.event.Event;

public class HangingPlaceEvent extends Event {
    private final Hanging entity;
    private final BlockFace face;

    public HangingPlaceEvent(Hanging entity, BlockFace face) { this.entity = entity; this.face = face; }

    public Hanging getEntity() { return entity; }
    public BlockFace getBlockFace() { return face; }
}
