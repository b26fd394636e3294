// Stand-in for the Bukkit API: what holds an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
}
