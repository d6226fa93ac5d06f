// Stand-in for the Paper server API (see README.md): a sign whose text is being set.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class SignChangeEvent extends BlockEvent {
    public SignChangeEvent(Block block) { super(block); }
}
