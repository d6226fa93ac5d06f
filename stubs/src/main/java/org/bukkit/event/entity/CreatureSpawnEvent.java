// Stand-in for the Paper server API (see README.md): a living entity about to join a world, and why.
package org.bukkit.event.entity;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public class CreatureSpawnEvent extends EntitySpawnEvent {
    public enum SpawnReason { DEFAULT, CUSTOM, SPAWNER, BUILD_IRONGOLEM, BUILD_SNOWMAN }

    private final SpawnReason reason;

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) { super(entity); this.reason = reason; }

    @Override public LivingEntity getEntity() { return (LivingEntity) super.getEntity(); }
    public EntityType getEntityType() { return getEntity().getType(); }
    public SpawnReason getSpawnReason() { return reason; }
}
