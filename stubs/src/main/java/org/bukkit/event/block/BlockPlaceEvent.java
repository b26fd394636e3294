// Stand-in for the Bukkit API: a player places a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event {
    private final Block block;
    private final ItemStack itemInHand;
    private final Player player;
    private boolean cancelled;

    /**
     * Bukkit's constructor also takes the replaced block state, the block placed against and
     * canBuild.
     */
    public BlockPlaceEvent(Block block, ItemStack itemInHand, Player player) {
        this.block = block;
        this.itemInHand = itemInHand;
        this.player = player;
    }

    public Block getBlock() { return block; }

    public ItemStack getItemInHand() { return itemInHand; }

    public Player getPlayer() { return player; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
