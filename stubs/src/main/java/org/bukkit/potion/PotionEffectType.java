// Stand-in for the Paper server API (see README.md): the potion effects that the plug-in uses, under their current names.
package org.bukkit.potion;

public enum PotionEffectType { SLOWNESS }
