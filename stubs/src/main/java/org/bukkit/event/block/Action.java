// Stand-in for the Paper server API (see README.md): what a player's click did.
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_BLOCK }
