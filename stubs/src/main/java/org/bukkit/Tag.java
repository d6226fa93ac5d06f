// Stand-in for the Paper server API (see README.md): named groups of materials.
package org.bukkit;

import java.util.Set;

public final class Tag<T> {
    /**
     * Each tag holds one material here, whereas Paper's tags hold every matching material.
     */
    public static final Tag<Material> DOORS = new Tag<>(Material.OAK_DOOR);
    public static final Tag<Material> TRAPDOORS = new Tag<>(Material.OAK_TRAPDOOR);
    public static final Tag<Material> BUTTONS = new Tag<>(Material.STONE_BUTTON);
    public static final Tag<Material> FENCE_GATES = new Tag<>(Material.OAK_FENCE_GATE);
    public static final Tag<Material> CROPS = new Tag<>(Material.WHEAT);
    public static final Tag<Material> ALL_SIGNS = new Tag<>(Material.OAK_SIGN);

    private final Set<T> values;

    @SafeVarargs
    private Tag(T... values) { this.values = Set.of(values); }

    public boolean isTagged(T value) { return values.contains(value); }
}
