// Stand-in for the Bukkit API: inventory kinds.
package org.bukkit.event.inventory;

public enum InventoryType {
    ANVIL, CHEST, CRAFTING, PLAYER
}
