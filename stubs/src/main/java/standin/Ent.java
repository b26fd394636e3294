// Stand-in for the Bukkit server: entities (players, armour stands, falling blocks, dropped items).
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Entities share the world's list: the constructor joins it and remove leaves it. moveTo carries a
 * rider along with its mount, recursively, so a chain of riders follows the bottom entity. The
 * subclasses are armour stands, falling blocks, dropped items and players. A player's view reports
 * the open inventory's type, or CRAFTING when none is open, and opening and closing fire the
 * host's events.
 */
public class Ent implements Entity {
    final Flat world;
    private final String kind;
    private Location location;
    private String customName;
    private Ent passenger;

    Ent(Flat world, Location location, String kind) {
        this.world = world;
        this.kind = kind;
        moveTo(location);
        world.entities.add(this);
    }

    /** Moves this entity and whatever rides it. */
    void moveTo(Location l) {
        location = l.clone();
        if (passenger != null) {
            passenger.moveTo(l);
        }
    }

    @Override
    public Location getLocation() { return location.clone(); }

    @Override
    public World getWorld() { return world; }

    @Override
    public String getCustomName() { return customName; }

    @Override
    public void setCustomName(String name) { customName = name; }

    /** Nothing is drawn, nothing falls and nothing hurts here: the next setters change nothing. */
    @Override
    public void setCustomNameVisible(boolean flag) {}

    @Override
    public void setInvulnerable(boolean flag) {}

    @Override
    public void setGravity(boolean gravity) {}

    /** Leaves the world, and whatever it rode. */
    @Override
    public void remove() {
        world.entities.remove(this);
        for (Ent e : world.entities) {
            e.removePassenger(this);
        }
    }

    @Override
    public Entity getPassenger() { return passenger; }

    @Override
    public boolean setPassenger(Entity rider) {
        passenger = (Ent) rider;
        passenger.moveTo(location);
        return true;
    }

    @Override
    public boolean removePassenger(Entity rider) {
        if (rider == null || passenger != rider) {
            return false;
        }
        passenger = null;
        return true;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (Ent e : world.entities) {
            // Distances are taken between locations on each axis, not between bounding boxes as in
            // Bukkit.
            if (e != this && Math.abs(e.location.getX() - location.getX()) <= x
                    && Math.abs(e.location.getY() - location.getY()) <= y && Math.abs(e.location.getZ() - location.getZ()) <= z) {
                near.add(e);
            }
        }
        return near;
    }

    /** Kind, custom name, position and rider, as the console's "entities" shows it. */
    @Override
    public String toString() {
        return kind + (customName == null ? "" : " \"" + customName + "\"") + " at " + Host.xyz(location)
                + (passenger == null ? "" : " rider " + passenger.kind);
    }

    static class Stand extends Ent implements ArmorStand {
        Stand(Flat world, Location l) { super(world, l, "armor_stand"); }

        @Override
        public void setSmall(boolean small) {}

        @Override
        public void setVisible(boolean visible) {}
    }

    static class Falling extends Ent implements FallingBlock {
        Falling(Flat world, Location l, Material material) { super(world, l, "falling_block " + material); }

        @Override
        public void setDropItem(boolean drop) {}
    }

    static class Dropped extends Ent implements Item {
        private final ItemStack item;

        Dropped(Flat world, Location l, ItemStack item) {
            super(world, l, "item " + item.getType());
            this.item = item;
        }

        @Override
        public ItemStack getItemStack() { return item; }
    }

    /** A player: inventory, the inventory it has open, permissions. */
    static class Human extends Ent implements Player {
        final Inv inventory = new Inv(InventoryType.PLAYER, 36, null);
        final Set<String> permissions = new HashSet<>();
        final boolean playedBefore;
        boolean op, online = true;
        private final String name;
        private Inventory open;
        private final InventoryView view = new InventoryView() {
            @Override
            public InventoryType getType() { return open == null ? InventoryType.CRAFTING : open.getType(); }
        };

        Human(Flat world, String name, boolean playedBefore) {
            super(world, new Location(world, 0.5, 64, 0.5), "player");
            this.name = name;
            this.playedBefore = playedBefore;
        }

        @Override
        public String getName() { return name; }

        @Override
        public void sendMessage(String message) { world.host.out.println("[" + name + "] " + message); }

        @Override
        public boolean hasPermission(String node) { return op || permissions.contains(node); }

        @Override
        public boolean isOnline() { return online; }

        @Override
        public boolean hasPlayedBefore() { return playedBefore; }

        @Override
        public PlayerInventory getInventory() { return inventory; }

        /** Slot 0; air when it is empty. */
        @Override
        public ItemStack getItemInHand() { return inventory.slots[0] == null ? new ItemStack(Material.AIR) : inventory.slots[0]; }

        /** Closes what is open, then opens the inventory unless the open event is cancelled. */
        @Override
        public InventoryView openInventory(Inventory inventory) {
            closeInventory();
            InventoryOpenEvent event = new InventoryOpenEvent(inventory, this);
            world.host.callEvent(event);
            if (event.isCancelled()) {
                return null;
            }
            open = inventory;
            return view;
        }

        @Override
        public InventoryView getOpenInventory() { return view; }

        @Override
        public void closeInventory() {
            if (open != null) {
                world.host.callEvent(new InventoryCloseEvent(open, this));
                open = null;
            }
        }
    }
}
