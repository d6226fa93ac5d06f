// Stand-in for the Paper server API (see README.md): an iron golem.
package org.bukkit.entity;

public class IronGolem extends LivingEntity {}
