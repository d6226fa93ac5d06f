// Stand-in for the Paper server API (see README.md): a holder of event handlers.
package org.bukkit.event;

public interface Listener {}
