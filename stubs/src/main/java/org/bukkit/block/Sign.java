// Stand-in for the Paper server API (see README.md): a snapshot of a sign's text; update writes it back.
package org.bukkit.block;

import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public class Sign extends BlockState {
    private final SignSide front;
    private final SignSide back;
    private boolean waxed;

    public Sign(Block block, Sign from) {
        super(block);
        front = from == null ? new SignSide() : new SignSide(from.front);
        back = from == null ? new SignSide() : new SignSide(from.back);
        waxed = from != null && from.waxed;
    }

    public SignSide getSide(Side side) { return side == Side.FRONT ? front : back; }
    public boolean isWaxed() { return waxed; }
    public void setWaxed(boolean waxed) { this.waxed = waxed; }

    /**
     * force is ignored here and true is always returned, whereas Bukkit's update without force
     * returns false if the block's type has changed.
     */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        Block block = getBlock();
        block.getWorld().setSign(block.getX(), block.getY(), block.getZ(), new Sign(block, this));
        return true;
    }
}
