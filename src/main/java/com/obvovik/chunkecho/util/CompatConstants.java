package com.obvovik.chunkecho.util;

import java.util.Arrays;

import org.bukkit.entity.EntityType;
import org.bukkit.potion.PotionEffectType;

/**
 * Resolves constants that were renamed across Spigot API versions.
 * Reflection probes the candidate names once at class-load time; if none of
 * them exists, an {@link IllegalStateException} is thrown.
 *
 * <p>Lookup names are tried in the given order. Pass the target-version name
 * first and the legacy name second so the modern API wins when it exists.
 */
public final class CompatConstants {

    public static final PotionEffectType SLOWNESS = resolve(PotionEffectType.class, "SLOWNESS", "SLOW");

    public static final EntityType SNOW_GOLEM = resolve(EntityType.class, "SNOW_GOLEM", "SNOWMAN");

    private CompatConstants() {}

    /**
     * Runs from the static field initializers, so a failed lookup surfaces as an
     * ExceptionInInitializerError and leaves the class unusable.
     */
    private static <T> T resolve(Class<T> type, String... candidateNames) {
        for (String name : candidateNames) {
            try {
                // The null receiver only works for static fields; a field that reads as null is
                // skipped, so the next name is tried.
                Object value = type.getField(name).get(null);
                if (value != null) {
                    return (T) value;
                }
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
                continue;
            }
        }
        throw new IllegalStateException(
                "None of " + Arrays.toString(candidateNames) + " exist on " + type.getName()
                + " in this server's API version");
    }
}
