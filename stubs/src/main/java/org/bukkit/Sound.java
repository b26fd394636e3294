// Stand-in for the Bukkit API: sounds.
package org.bukkit;

public enum Sound {
    ENTITY_SLIME_SQUISH, ENTITY_SPLASH_POTION_BREAK, ITEM_FIRECHARGE_USE, BLOCK_ANVIL_BREAK
}
