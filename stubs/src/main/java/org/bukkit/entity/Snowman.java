// Stand-in for the Paper server API (see README.md): a snow golem.
package org.bukkit.entity;

public class Snowman extends LivingEntity {}
