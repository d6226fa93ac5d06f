// Stand-in for the Paper server API (see README.md): a value that a plug-in puts on an entity; only its key is read here.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public final class FixedMetadataValue {
    public FixedMetadataValue(JavaPlugin owningPlugin, Object value) {}
}
