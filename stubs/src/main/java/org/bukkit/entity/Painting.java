// Stand-in for the Paper server API (see README.md): a painting.
package org.bukkit.entity;

import org.bukkit.Art;

public class Painting extends Hanging {
    private Art art = Art.KEBAB;

    public Art getArt() { return art; }
    public void setArt(Art art, boolean force) { this.art = art; }
}
