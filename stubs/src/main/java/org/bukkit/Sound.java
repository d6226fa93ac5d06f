// Stand-in for the Paper server API (see README.md): the sounds that the plug-in plays.
package org.bukkit;

public enum Sound { BLOCK_END_PORTAL_SPAWN, UI_BUTTON_CLICK }
