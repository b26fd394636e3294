// Stand-in for the Bukkit API: a stack of items; similar stacks share material and display name.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.Inv;

public class ItemStack {
    private final Material type;
    private int amount = 1;
    private String displayName;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public ItemMeta getItemMeta() {
        // Every type, AIR included, gets a meta holding only the display name; Bukkit gives AIR
        // null.
        ItemMeta meta = new Inv.Meta();
        meta.setDisplayName(displayName);
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        displayName = meta.getDisplayName();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.displayName, displayName);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.amount = amount;
        copy.displayName = displayName;
        return copy;
    }
}
