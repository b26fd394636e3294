// Stand-in for the Bukkit API: an entity.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    Location getLocation();

    World getWorld();

    String getCustomName();

    void setCustomName(String name);

    void setCustomNameVisible(boolean flag);

    void setInvulnerable(boolean flag);

    void setGravity(boolean gravity);

    void remove();

    Entity getPassenger();

    boolean setPassenger(Entity passenger);

    boolean removePassenger(Entity passenger);

    List<Entity> getNearbyEntities(double x, double y, double z);
}
