// Stand-in for the Bukkit server: the one flat world, stone below y 64, and its blocks.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Blocks are made on first lookup and kept by their integer coordinates, so a block keeps its
 * changes. spawnEntity makes an armour stand whatever type is asked for, and particles and sounds
 * are only printed.
 */
public class Flat implements World {
    final Host host;
    final List<Ent> entities = new ArrayList<>();
    private final Map<String, Blk> blocks = new HashMap<>();

    Flat(Host host) { this.host = host; }

    @Override
    public String getName() { return "world"; }

    @Override
    public Block getBlockAt(Location l) {
        return at((int) Math.floor(l.getX()), (int) Math.floor(l.getY()), (int) Math.floor(l.getZ()));
    }

    Blk at(int x, int y, int z) { return blocks.computeIfAbsent(x + " " + y + " " + z, k -> new Blk(x, y, z)); }

    @Override
    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    @Override
    public Entity spawnEntity(Location l, EntityType type) { return new Ent.Stand(this, l); }

    @Override
    public FallingBlock spawnFallingBlock(Location l, Material material, byte data) { return new Ent.Falling(this, l, material); }

    @Override
    public Item dropItem(Location l, ItemStack item) { return new Ent.Dropped(this, l, item); }

    @Override
    public void spawnParticle(Particle particle, Location l, int count, double dx, double dy, double dz, double extra) {
        host.out.println("particle " + particle + " x" + count + " at " + Host.xyz(l));
    }

    @Override
    public void playSound(Location l, Sound sound, float volume, float pitch) {
        host.out.println("sound " + sound + " at " + Host.xyz(l));
    }

    /** A block: its material and data value. */
    class Blk implements Block {
        private final int x, y, z;
        private Material type;
        private byte data;

        Blk(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            type = y < 64 ? Material.STONE : Material.AIR;
        }

        @Override
        public Material getType() { return type; }

        /** As in the game, a new type starts at data value 0. */
        @Override
        public void setType(Material type) {
            this.type = type;
            data = 0;
        }

        @Override
        public byte getData() { return data; }

        @Override
        public void setData(byte data) { this.data = data; }

        @Override
        public Location getLocation() { return new Location(Flat.this, x, y, z); }

        @Override
        public World getWorld() { return Flat.this; }
    }
}
