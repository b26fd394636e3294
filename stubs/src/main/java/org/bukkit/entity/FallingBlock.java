// Stand-in for the Bukkit API: a falling block.
package org.bukkit.entity;

public interface FallingBlock extends Entity {
    void setDropItem(boolean drop);
}
