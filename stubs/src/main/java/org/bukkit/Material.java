// Stand-in for the Bukkit API: the block and item kinds the plug-in meets.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), GOLD_BLOCK(true), ANVIL(true);

    private final boolean solid;

    Material(boolean solid) { this.solid = solid; }

    public boolean isSolid() { return solid; }
}
