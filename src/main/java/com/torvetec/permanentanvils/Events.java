/*
 * Listens for server events to guard and use blocks recorded as permanent anvils, whose positions
 * are stored as "x:y:z:world" strings under the key anvils.locaions in Locations/anvils.yml in the
 * plugin data folder. Placing a gold block with a specific display name adds an entry and turns
 * the block into an anvil. Breaking a recorded anvil, or the block under one, is refused unless
 * the player holds the admin permission, in which case the entry is removed instead. Opening a
 * recorded anvil can stack an armor stand and a named falling anvil on the player, closing the
 * inventory takes them down, and two handlers keep that falling anvil from landing or being picked
 * up. Handlers that read positions reload the file on every event, so entries saved by one are
 * seen by the next.
 */
package com.torvetec.permanentanvils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.EntityBlockFormEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.plugin.Plugin;

/**
 * Registered from main.onEnable, and its instance fields read main.instance, so instance must be
 * set before this is constructed.
 */
class Events implements Listener{
        
        /**
         * Static, so each construction overwrites the one plugin reference shared by all
         * instances.
         */
        public static Plugin plugin;
        public Events(Plugin plugin){
            this.plugin = plugin;
        }
            
            /**
             * Captured once when the listener is built; the permission-node, anvil-admin and
             * no-perms keys are read through it.
             */
            FileConfiguration config = main.instance.getConfig();
            /**
             * Players added by emote when they open a recorded anvil with permission, and removed
             * again by endEmote; spawning the riders is gated by main.emoted, not by this list.
             */
            public static ArrayList<Player> emote = new ArrayList<>();
        
            @EventHandler
            public void preventForm(EntityBlockFormEvent event){
                if(event.getEntity() instanceof FallingBlock){
                    FallingBlock b = (FallingBlock)event.getEntity();
                    if(b.getCustomName() != null && b.getCustomName().equals("§fUsing §7[§5Permanent§dAnvils§7]")){
                        event.setCancelled(true);
                    }
                }
            }
            
            @EventHandler
            public void emote(InventoryOpenEvent event){
                // Only anvil inventories count, and only while the emote config flag is true.
                if(event.getInventory().getType() == InventoryType.ANVIL && main.instance.getConfig().getBoolean("emote")){
                    Player p = (Player)event.getPlayer();
                    // Taken from the block so the coordinates match the stored keys, e.g. an anvil
                    // at 10, 64, -5 in world becomes "10.0:64.0:-5.0:world".
                    Location l = event.getInventory().getLocation().getBlock().getLocation();
                            File anvils = new File(main.instance.getDataFolder(), File.separator + "Locations");
                            File f = new File(anvils, File.separator + "anvils.yml");
                            FileConfiguration locs = YamlConfiguration.loadConfiguration(f);
                            List<String> list = locs.getStringList("anvils.locaions");
                    // Anvils that are not recorded open normally, with no riders and no permission
                    // check.
                    if(list.contains(l.getX()+":"+l.getY()+":"+l.getZ()+":"+l.getBlock().getWorld().getName())){
                        if(p.hasPermission(config.getString("permission-node"))){
                            emote.add(p);
                        // main.emoted keeps a second open from stacking another set of riders
                        // while the first is still up.
                        if(!main.emoted.contains(p)){
                            main.emoted.add(p);
                            // The stand is spawned 10 blocks up, then made the player's passenger
                            // with the anvil on top of it, so the player carries both; endEmote
                            // finds the stand again by its "emote:" name.
                            ArmorStand as = (ArmorStand) p.getWorld().spawnEntity(p.getLocation().add(0, 10, 0), EntityType.ARMOR_STAND);
                            as.setCustomName("emote:"+p.getName());
                            as.setSmall(true);
                            as.setInvulnerable(true);
                            as.setVisible(false);
                            as.setGravity(false);
                            // Spawned far above with gravity off and no drop item. The same
                            // display name is checked by preventForm, preventPickup and onDisable.
                            FallingBlock anvil = p.getWorld().spawnFallingBlock(p.getLocation().add(0, 300, 0), Material.ANVIL, (byte) 0);
                            anvil.setCustomName("§fUsing §7[§5Permanent§dAnvils§7]");
                            anvil.setCustomNameVisible(true);
                            anvil.setInvulnerable(true);
                            anvil.setDropItem(false);
                            anvil.setGravity(false);
                            as.setPassenger(anvil);
                            p.setPassenger(as);
                        }
                        }
                        else{
                            // Without the permission the anvil screen is cancelled after the
                            // no-perms text is sent, with & colour codes translated.
                            p.sendMessage("§7[§5Permanent§dAnvils§7] "+ChatColor.translateAlternateColorCodes('&', config.getString("no-perms")));
                            event.setCancelled(true);
                        }
                    }
                }
            }
            
            
            @EventHandler
            public void preventPickup(PlayerPickupItemEvent event){
                if(event.getItem().getItemStack().getItemMeta().getDisplayName() != null && event.getItem().getItemStack().getItemMeta().getDisplayName().equals("§fUsing §7[§5Permanent§dAnvils§7]")){
                    event.getItem().remove();
                    event.setCancelled(true);
                }
            }
            
            @EventHandler
            public void endEmote(InventoryCloseEvent event){
                Player p = (Player)event.getPlayer();
                if(main.emoted.contains(p)){
                if(event.getInventory().getType() == InventoryType.ANVIL){
                    // The stand rides the player, so a 10-block search around them finds it; only
                    // a stand named for this player that still carries its anvil is taken down.
                    for(Entity en : p.getNearbyEntities(10, 10, 10)){
                        if(en instanceof ArmorStand){
                            if(en.getCustomName() != null && en.getCustomName().equals("emote:"+p.getName()) && en.getPassenger() != null){
                                // The passenger goes first, then the stand is detached and
                                // removed, so neither entity is left behind.
                                en.getPassenger().remove();
                                p.removePassenger(en);
                                en.remove();
                            }
                        }
                    }
                }
                // Cleared for any closed inventory type once the player is in main.emoted, which
                // lets the next anvil open spawn riders again.
                emote.remove(p);
                main.emoted.remove(p);
                }
            }
            
            
            @EventHandler
            public void delanvils(BlockBreakEvent event){
                Player p = event.getPlayer();
                // The block directly above the broken one, e.g. breaking 10, 63, -5 checks the key
                // "10.0:64.0:-5.0:world".
                Location l = event.getBlock().getLocation().add(0, 1, 0);
                File anvils = new File(main.instance.getDataFolder(), File.separator + "Locations");
                File f = new File(anvils, File.separator + "anvils.yml");
                FileConfiguration locs = YamlConfiguration.loadConfiguration(f);
                List<String> list = locs.getStringList("anvils.locaions");
                if(list.contains(l.getX()+":"+l.getY()+":"+l.getZ()+":"+event.getBlock().getWorld().getName())){
                    event.setCancelled(true);
                    p.sendMessage("§7[§5Permanent§dAnvils§7] §cYou can't do that because theres a permanent anvil above this block");
                }
                // The !isCancelled test lets the first check win, and the key above must also be
                // absent, so a recorded anvil with another recorded anvil on top can't be removed.
                if(event.getBlock().getType() == Material.ANVIL && !event.isCancelled() && list.contains(event.getBlock().getLocation().getX()+":"+event.getBlock().getLocation().getY()+":"+event.getBlock().getLocation().getZ()+":"+event.getBlock().getWorld().getName()) && !list.contains(l.getX()+":"+l.getY()+":"+l.getZ()+":"+event.getBlock().getWorld().getName()) && p.hasPermission(config.getString("anvil-admin"))){
                    try {
                        // The entry is removed and saved, but the event isn't cancelled, so the
                        // block itself still breaks.
                        list.remove(event.getBlock().getLocation().getX()+":"+event.getBlock().getLocation().getY()+":"+event.getBlock().getLocation().getZ()+":"+event.getBlock().getWorld().getName());
                        locs.set("anvils.locaions", list);
                        p.sendMessage("§7[§5Permanent§dAnvils§7] §fYou removed a permanent anvil from x:"+event.getBlock().getLocation().getX()+", y:"+event.getBlock().getLocation().getY()+", z:"+event.getBlock().getLocation().getZ()+" in World: "+event.getBlock().getWorld().getName());
                        p.getWorld().playSound(event.getBlock().getLocation(), Sound.BLOCK_ANVIL_BREAK, 1, 1);
                        locs.save(f);
                    } catch (IOException ex) {
                        // Save failures are logged under the Commands logger name; by then the
                        // message and the sound have already gone out.
                        Logger.getLogger(Commands.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                
                // Same test as the admin branch but for players without anvil-admin: the block
                // stays and the no-perms text is sent.
                if(list.contains(event.getBlock().getLocation().getX()+":"+event.getBlock().getLocation().getY()+":"+event.getBlock().getLocation().getZ()+":"+event.getBlock().getWorld().getName()) && !list.contains(l.getX()+":"+l.getY()+":"+l.getZ()+":"+event.getBlock().getWorld().getName()) && event.getBlock().getType() == Material.ANVIL && !p.hasPermission(config.getString("anvil-admin"))){
                    event.setCancelled(true);
                    p.sendMessage("§7[§5Permanent§dAnvils§7] "+ChatColor.translateAlternateColorCodes('&', config.getString("no-perms")));
                }
            }
            
            @EventHandler
            public void anvils(BlockPlaceEvent event){
                Player p = event.getPlayer();
                // Yaw is shifted into the 0 to 360 range so the ranges at the end can be tested in
                // order, e.g. -90 becomes 270.
                float yaw = p.getLocation().getYaw();
                if (yaw < 0){
                    yaw += 360;
                }
                // Without the permission the gold block is not placed; this branch and the next
                // test the same item and differ only in the permission.
                if(event.getBlock().getType() == Material.GOLD_BLOCK && event.getItemInHand().getItemMeta().getDisplayName() != null && event.getBlock().getType() == Material.GOLD_BLOCK && event.getItemInHand().getItemMeta().getDisplayName().equals("§7[§5Permanent§dAnvils§7] §f§l- §7§lRight Click") && !p.hasPermission(config.getString("permission-node"))){
                    p.sendMessage("§7[§5Permanent§dAnvils§7] "+ChatColor.translateAlternateColorCodes('&', config.getString("no-perms")));
                    event.setCancelled(true);
                }
                if(event.getBlock().getType() == Material.GOLD_BLOCK && event.getItemInHand().getItemMeta().getDisplayName() != null && event.getBlock().getType() == Material.GOLD_BLOCK && event.getItemInHand().getItemMeta().getDisplayName().equals("§7[§5Permanent§dAnvils§7] §f§l- §7§lRight Click") && p.hasPermission(config.getString("permission-node"))){
                    File anvils = new File(main.instance.getDataFolder(), File.separator + "Locations");
                    File f = new File(anvils, File.separator + "anvils.yml");
                    FileConfiguration locs = YamlConfiguration.loadConfiguration(f);
                    List<String> list = locs.getStringList("anvils.locaions");
                    // A spot that is already in the list is refused, which keeps duplicate keys
                    // out of the file.
                    if(list.contains(event.getBlock().getLocation().getX()+":"+event.getBlock().getLocation().getY()+":"+event.getBlock().getLocation().getZ()+":"+event.getBlock().getWorld().getName())){
                        event.setCancelled(true);
                        p.sendMessage("§7[§5Permanent§dAnvils§7] §cYou can't place a permanent anvil there because there's already an anvil placed");
                    }
                    else if (event.getBlock().getWorld().getBlockAt(event.getBlock().getLocation().add(0, -1, 0)).getType().isSolid()) {
                        list.add(event.getBlock().getLocation().getX()+":"+event.getBlock().getLocation().getY()+":"+event.getBlock().getLocation().getZ()+":"+event.getBlock().getWorld().getName());
                        locs.set("anvils.locaions", list);
                        try {
                            // Saved before the effects and the block change; if saving throws, the
                            // catch logs it and the placed gold block is left as it is.
                            locs.save(f);
                            // One of three effect sets is picked at random from the values 0 to 2.
                            int r = new Random().nextInt(3);
                            switch (r) {
                                case 0:
                                    p.getWorld().spawnParticle(Particle.TOTEM, event.getBlock().getLocation().add(0.5, 0.5, 0.5), 1000, 0.1, 0.2, 0.1, 0.3);
                                    p.getWorld().playSound(event.getBlock().getLocation(), Sound.ENTITY_SLIME_SQUISH, 1, 1);
                                    break;
                                case 1:
                                    p.getWorld().spawnParticle(Particle.SPELL_WITCH, event.getBlock().getLocation().add(0.5, 0.5, 0.5), 1000, 0.1, 0.2, 0.1, 0.3);
                                    p.getWorld().playSound(event.getBlock().getLocation(), Sound.ENTITY_SPLASH_POTION_BREAK, 1, 1);
                                    p.getWorld().playSound(event.getBlock().getLocation(), Sound.ENTITY_SPLASH_POTION_BREAK, 1, 1);
                                    p.getWorld().playSound(event.getBlock().getLocation(), Sound.ENTITY_SPLASH_POTION_BREAK, 1, 1);
                                    p.getWorld().playSound(event.getBlock().getLocation(), Sound.ENTITY_SPLASH_POTION_BREAK, 1, 1);
                                    break;
                                case 2:
                                    p.getWorld().spawnParticle(Particle.FLAME, event.getBlock().getLocation().add(0.5, 0.5, 0.5), 1000, 0.1, 0.1, 0.1, 0.04);
                                    p.getWorld().playSound(event.getBlock().getLocation(), Sound.ITEM_FIRECHARGE_USE, 1, 1);
                                    break;
                                default:
                                    break;
                            }
                            p.sendMessage("§7[§5Permanent§dAnvils§7] §fPermanent Anvil created at x:"+event.getBlock().getLocation().getX()+", y:"+event.getBlock().getLocation().getY()+", z:"+event.getBlock().getLocation().getZ()+" in World: "+event.getBlock().getWorld().getName());
                            // orient the anvil by the direction the player is facing
                            if ((yaw >= 315) || (yaw < 45)) {
                                // After normalising, a yaw of 10 gives data 1, 90 gives 2, 180
                                // gives 3 and 270 gives 0.
                                event.getBlock().setType(Material.ANVIL);
                                event.getBlock().setData((byte) 1);
                            } else if (yaw < 135) {
                                event.getBlock().setType(Material.ANVIL);
                                event.getBlock().setData((byte) 2);
                            } else if (yaw < 225) {
                                event.getBlock().setType(Material.ANVIL);
                                event.getBlock().setData((byte) 3);
                            } else if (yaw < 315) {
                                event.getBlock().setType(Material.ANVIL);
                                event.getBlock().setData((byte) 0);
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(Commands.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    else if (!event.getBlock().getWorld().getBlockAt(event.getBlock().getLocation().add(0, -1, 0)).getType().isSolid()) {
                        p.sendMessage("§7[§5Permanent§dAnvils§7] §cYou can't place a permanent anvil over §c§l"+event.getBlock().getWorld().getBlockAt(event.getBlock().getLocation().add(0, -1, 0)).getType().name().toLowerCase().replaceAll("_", " "));
                        event.setCancelled(true);
                    }
                }
            }
    }
