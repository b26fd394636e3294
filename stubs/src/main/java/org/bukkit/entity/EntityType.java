// Stand-in for the Bukkit API: entity kinds that can be spawned by type.
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND
}
