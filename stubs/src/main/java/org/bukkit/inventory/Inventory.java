// Stand-in for the Bukkit API: an inventory.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    InventoryType getType();

    Location getLocation();

    int firstEmpty();

    boolean containsAtLeast(ItemStack item, int amount);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
