// Stand-in for the Bukkit API: a position in a world.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {
    private final World world;
    private double x, y, z;
    /**
     * Only yaw is kept here; Bukkit's Location also holds pitch.
     */
    private float yaw;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public float getYaw() { return yaw; }

    public void setYaw(float yaw) { this.yaw = yaw; }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Block getBlock() { return world.getBlockAt(this); }

    @Override
    public Location clone() {
        Location l = new Location(world, x, y, z);
        l.yaw = yaw;
        return l;
    }
}
