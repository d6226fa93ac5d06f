// Stand-in for the Paper server API (see README.md): the four lines, glow and colour of one side of a sign.
package org.bukkit.block.sign;

import net.kyori.adventure.text.Component;

import org.bukkit.DyeColor;

public final class SignSide {
    private final Component[] lines = {Component.empty(), Component.empty(), Component.empty(), Component.empty()};
    private boolean glowing;
    private DyeColor color = DyeColor.BLACK;

    public SignSide() {}

    public SignSide(SignSide from) { System.arraycopy(from.lines, 0, lines, 0, 4); glowing = from.glowing; color = from.color; }

    public Component line(int index) { return lines[index]; }
    public void line(int index, Component line) { lines[index] = line; }
    public boolean isGlowingText() { return glowing; }
    public void setGlowingText(boolean glowing) { this.glowing = glowing; }
    public DyeColor getColor() { return color; }
    public void setColor(DyeColor color) { this.color = color; }
}
