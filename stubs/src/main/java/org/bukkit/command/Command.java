// Stand-in for the Paper server API (see README.md): a command that a sender runs.
package org.bukkit.command;

public class Command {}
