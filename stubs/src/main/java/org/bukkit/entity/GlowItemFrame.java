// Stand-in for the Paper server API (see README.md): a glow item frame.
package org.bukkit.entity;

public class GlowItemFrame extends ItemFrame {}
