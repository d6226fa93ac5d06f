// Stand-in for the Paper server API (see README.md): the kinds of entity, each with the class that it makes.
package org.bukkit.entity;

import java.util.Arrays;

public enum EntityType {
    PLAYER(Player.class), ZOMBIE(LivingEntity.class), IRON_GOLEM(IronGolem.class), SNOW_GOLEM(Snowman.class),
    TNT(TNTPrimed.class), PAINTING(Painting.class), ITEM_FRAME(ItemFrame.class), GLOW_ITEM_FRAME(GlowItemFrame.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) { this.entityClass = entityClass; }

    public Class<? extends Entity> getEntityClass() { return entityClass; }
    public static EntityType of(Class<?> type) { return Arrays.stream(values()).filter(t -> t.entityClass == type).findFirst().orElseThrow(); }
}
