// Stand-in for the Bukkit server: inventories of 64-item stacks, and item meta.
package standin;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Empty slots hold null. addItem first tops up similar stacks and then fills empty slots, capping
 * each stack at 64 whatever the material's own limit, unlike Bukkit.
 */
public class Inv implements PlayerInventory {
    final InventoryType type;
    final ItemStack[] slots;
    private final Location location;

    Inv(InventoryType type, int size, Location location) {
        this.type = type;
        this.slots = new ItemStack[size];
        this.location = location;
    }

    @Override
    public InventoryType getType() { return type; }

    @Override
    public Location getLocation() { return location == null ? null : location.clone(); }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        int count = 0;
        for (ItemStack s : slots) {
            count += item.isSimilar(s) ? s.getAmount() : 0;
        }
        return count >= amount;
    }

    /** Tops up similar stacks to 64, then fills empty slots; returns what did not fit, by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int n = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int j = 0; j < slots.length && n > 0; j++) {
                    if (pass == 0 ? !items[i].isSimilar(slots[j]) : slots[j] != null) {
                        continue;
                    }
                    if (slots[j] == null) {
                        slots[j] = items[i].clone();
                        slots[j].setAmount(0);
                    }
                    int put = Math.min(n, 64 - slots[j].getAmount());
                    slots[j].setAmount(slots[j].getAmount() + put);
                    n -= put;
                }
            }
            if (n > 0) {
                left.put(i, items[i].clone());
                left.get(i).setAmount(n);
            }
        }
        return left;
    }

    /** Item meta: the display name, null when unset. */
    public static class Meta implements ItemMeta {
        private String displayName;

        @Override
        public String getDisplayName() { return displayName; }

        @Override
        public void setDisplayName(String name) { displayName = name; }
    }
}
