// Stand-in for the Paper server API (see README.md): anything that stands in a world and is not a block.
package org.bukkit.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.FixedMetadataValue;

public class Entity {
    private final Map<String, FixedMetadataValue> metadata = new LinkedHashMap<>();
    private Location location;

    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public EntityType getType() { return EntityType.of(getClass()); }
    public boolean hasMetadata(String key) { return metadata.containsKey(key); }
    public void setMetadata(String key, FixedMetadataValue value) { metadata.put(key, value); }
    public Set<String> metadataKeys() { return metadata.keySet(); }

    /** Moves the entity there and loads the chunk it lands in. */
    public boolean teleport(Location to) {
        location = to;
        to.getWorld().loadChunk(to.getBlockX() >> 4, to.getBlockZ() >> 4);
        return true;
    }
}
