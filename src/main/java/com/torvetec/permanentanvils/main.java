/*
 * Plugin entry point: on enable it sets the shared instance, prepares the config, attaches the
 * command executors and the Events listener, and starts a task that runs every server tick. That
 * task rereads the recorded anvil positions from Locations/anvils.yml, drops entries whose block
 * is no longer an anvil, and alerts players holding anvil-admin. It also steps damaged anvils back
 * toward the undamaged data values. On disable it removes the emote riders spawned by Events and
 * closes any open anvil screens.
 */
package com.torvetec.permanentanvils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin{
    
    /**
     * Set first in onEnable, because Events reads its config through this when it is constructed.
     */
    public static main instance;
    /**
     * Players currently carrying emote riders; Events adds them when an anvil opens and removes
     * them when the inventory closes.
     */
    public static ArrayList<Player> emoted = new ArrayList<>();
    
    @Override
    public void onEnable(){
        instance = this;
        // Defaults from the bundled config fill in any keys missing from the saved one.
        getConfig().options().copyDefaults(true);
        saveDefaultConfig();
        getCommand("anvil").setExecutor(new Commands());
        getCommand("giveanvil").setExecutor(new Commands());
        getCommand("anvillist").setExecutor(new Commands());
        getCommand("anvilreload").setExecutor(new Commands());
        getCommand("emote").setExecutor(new Commands());
        getServer().getPluginManager().registerEvents(new Events(instance), this);
        Bukkit.getServer().getConsoleSender().sendMessage(" ");
        Bukkit.getServer().getConsoleSender().sendMessage(" ");
        Bukkit.getServer().getConsoleSender().sendMessage("§3  §7[§5Permanent§dAnvils§7]");
        Bukkit.getServer().getConsoleSender().sendMessage("§f      By Rowan");
        Bukkit.getServer().getConsoleSender().sendMessage(" ");
        Bukkit.getServer().getConsoleSender().sendMessage(" ");
        // Data values that the repair step treats as undamaged and leaves alone.
        ArrayList<Byte> undamaged = new ArrayList<>();
        undamaged.add((byte) 0);
        undamaged.add((byte) 1);
        undamaged.add((byte) 2);
        undamaged.add((byte) 3);
        // Delay 0 and period 1 tick, so the file is read and every entry is checked on each tick.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            
            @Override
            public void run(){
                FileConfiguration config = main.instance.getConfig();
                File anvils = new File(main.instance.getDataFolder(), File.separator + "Locations");
                File f = new File(anvils, File.separator + "anvils.yml");
                FileConfiguration locs = YamlConfiguration.loadConfiguration(f);
                List<String> list = locs.getStringList("anvils.locaions");
                if (!list.isEmpty()) {
                    for (World w : Bukkit.getServer().getWorlds()) {
                        try {
                            for (String s : list) {
                                String[] spl = s.split(":");
                                // Each entry is split on ':' into x, y, z and world name, and only
                                // entries for the current world are checked.
                                if (w.getName().equals(spl[3])) {
                                    if (w.getBlockAt(new Location(w, Double.parseDouble(spl[0]), Double.parseDouble(spl[1]), Double.parseDouble(spl[2]))).getType()
                                            != null) {
                                        // A recorded spot that no longer holds an anvil loses its
                                        // entry, and the file is saved at once.
                                        if (w.getBlockAt(new Location(w, Double.parseDouble(spl[0]), Double.parseDouble(spl[1]), Double.parseDouble(spl[2]))).getType()
                                                != Material.ANVIL) {
                                            try {
                                                // The key is rebuilt from its four parts to match
                                                // the stored string; this list is the one being
                                                // iterated, and a ConcurrentModificationException is
                                                // caught per world below.
                                                list.remove(spl[0] + ":" + spl[1] + ":" + spl[2] + ":" + spl[3]);
                                                locs.set("anvils.locaions", list);
                                                for (Player p : Bukkit.getOnlinePlayers()) {
                                                    if (p.hasPermission(config.getString("anvil-admin"))) {
                                                        p.sendMessage("§7[§5Permanent§dAnvils§7] §cA permanent anvil has been forced to be removed at x:" + spl[0] + ", y:"
                                                                + spl[1] + ", z:" + spl[2] + ", World: " + spl[3]);
                                                    }
                                                }
                                                locs.save(f);
                                            } catch (IOException ex) {
                                                Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
                                            }
                                        }
                                    }
                                    // a damaged anvil gets its data value set back by one damage step
                                    if (w.getBlockAt(new Location(w, Double.parseDouble(spl[0]), Double.parseDouble(spl[1]), Double.parseDouble(spl[2]))).getType() == Material.ANVIL
                                            && !undamaged.contains(w.getBlockAt(new Location(w, Double.parseDouble(spl[0]), Double.parseDouble(spl[1]), Double.parseDouble(spl[2]))).getData())) {
                                        // Subtracting 4 removes one damage step per tick, e.g.
                                        // data 9 becomes 5 and then 1, which is in undamaged, so
                                        // it stops.
                                        int dmg = w.getBlockAt(new Location(w, Double.parseDouble(spl[0]), Double.parseDouble(spl[1]), Double.parseDouble(spl[2]))).getData();
                                        w.getBlockAt(new Location(w, Double.parseDouble(spl[0]), Double.parseDouble(spl[1]), Double.parseDouble(spl[2]))).setData((byte) (dmg - 4));
                                    }
                                }
                            }
                        } catch (ConcurrentModificationException ex) {
                            Logger.getLogger(main.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        }, 0L, 1L);
    }
    
    @Override
    public void onDisable(){
        // Named falling anvils and "emote:" stands are removed from every world so none stay
        // behind once the plugin is disabled.
        for(World w : Bukkit.getWorlds()){
            for(Entity e : w.getEntities()){
                if(e.getCustomName() != null){
                    if(e.getCustomName().equals("§fUsing §7[§5Permanent§dAnvils§7]") || e.getCustomName().contains("emote:")){
                        e.remove();
                    }
                }
            }
        }
        for(Player p : Bukkit.getOnlinePlayers()){
            // Players still in an anvil screen have it closed.
            if(p.getOpenInventory().getType() == InventoryType.ANVIL){
                p.closeInventory();
            }
        }
    }
    
}
