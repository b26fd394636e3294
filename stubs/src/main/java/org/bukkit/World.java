// Stand-in for the Bukkit API: a world.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    Block getBlockAt(Location location);

    List<Entity> getEntities();

    Entity spawnEntity(Location location, EntityType type);

    FallingBlock spawnFallingBlock(Location location, Material material, byte data);

    Item dropItem(Location location, ItemStack item);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
