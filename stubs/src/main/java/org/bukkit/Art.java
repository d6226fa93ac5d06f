// Stand-in for the Paper server API (see README.md): painting motifs.
package org.bukkit;

public enum Art { KEBAB, AZTEC }
