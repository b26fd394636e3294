/*
 * Handles five commands, chosen by comparing the command label, all behind the permission node
 * named by the config's "anvil-admin" entry. One toggles the "emote" flag and one reloads the
 * config. Two give a gold block item with a fixed display name, either to a named online player or
 * to the sender. The last lists stored coordinates from a YAML file in the data folder, five per
 * page. Everything reads the shared plugin config through main.instance, and a denial always sends
 * the "no-perms" text with its & colour codes translated.
 */
package com.torvetec.permanentanvils;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Commands implements CommandExecutor{

	@Override
	public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {
		// This config object is fetched once and used for permission and denial-text lookups,
		// while the emote branch calls getConfig() again.
		FileConfiguration config = main.instance.getConfig();
		// The item is built on every call, even for commands that never give it; containsAtLeast
		// compares stacks by type and meta, so the display name must stay identical for the
		// full-inventory checks to match it.
		ItemStack anvil = new ItemStack(Material.GOLD_BLOCK);
		ItemMeta anvilmeta = anvil.getItemMeta();
		anvilmeta.setDisplayName("§7" + "[§5Permanent§dAnvils§7] " + "§f" + "§l- " + "§7" + "§l" + "Right Click");
		anvil.setItemMeta(anvilmeta);
		if(cmd.getLabel().equalsIgnoreCase("emote")){
			if(cs.hasPermission(config.getString("anvil-admin"))){
				if(args.length == 1){
					// Any other word gets only the usage text, because the two checks below then
					// both fail and the flag is left as it is.
					if(args[0].equalsIgnoreCase("disable") || args[0].equalsIgnoreCase("enable")){}
					else{
						cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + "Usage: /" + cmd.getLabel() + " <enable/disable>");
					}
					if(args[0].equalsIgnoreCase("enable")){
						if(!main.instance.getConfig().getBoolean("emote")){
							// The flag is set in memory only; nothing here saves it to disk.
							main.instance.getConfig().set("emote", true);
							cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + "Emote has been " + "§a" + "enabled");
						}
						else{
							cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§c" + "Emote is already " + "§a" + "enabled");
						}
					}
					if(args[0].equalsIgnoreCase("disable")){
						if(main.instance.getConfig().getBoolean("emote")){
							main.instance.getConfig().set("emote", false);
							cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + "Emote has been " + "§c" + "disabled");
						}
						else{
							cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§c" + "Emote is already " + "§c" + "disabled");
						}
					}
				}
				else{
					cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + "Usage: /" + cmd.getLabel() + " <enable/disable>");
				}
			}
			else{
				cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + ChatColor.translateAlternateColorCodes('&', config.getString("no-perms")));
			}
		}
		if(cmd.getLabel().equalsIgnoreCase("giveanvil")){
			// This is an empty 54-slot window with a page title, six rows of nine; a player sender
			// sees it before the argument is even checked, and no items are put in it.
			Inventory anvillist = Bukkit.createInventory(null, 9 * 6, "Page 1/2");
			if(cs.hasPermission(config.getString("anvil-admin"))){
				// Only a player sender can be shown the window.
				if(cs instanceof Player){
					Player p = (Player) cs;
					p.openInventory(anvillist);
				}
				if(args.length == 1){
					Player give = Bukkit.getPlayerExact(args[0]);
					if(give != null){
						// An online player who has never played before gets no item, and the
						// sender gets no reply.
						if(give.isOnline() && give.hasPlayedBefore()){
							// Full means no empty slot and either no matching stack or at least 64
							// matching items in total; a full inventory holding a stack of 10 of
							// the item falls through to the else branch, where addItem can merge
							// into that stack.
							if(give.getInventory().firstEmpty() == -1 && !(give.getInventory().containsAtLeast(anvil, 1))){
								cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + give.getName() + "'s inventory is full");
							}
							else if(give.getInventory().firstEmpty() == -1 && give.getInventory().containsAtLeast(anvil, 64)){
								cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + give.getName() + "'s inventory is full");
							}
							else{
								give.getInventory().addItem(anvil);
								give.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + "You got a permanent anvil");
								cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + "A permanent anvil has been given to " + give.getName());
							}
						}
					}
					else{
						cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§c" + "This player doesn't exist or is not online");
					}
				}
				else{
					cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + "Usage: /" + cmd.getLabel() + " <player>");
				}
			}
			else{
				cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + ChatColor.translateAlternateColorCodes('&', config.getString("no-perms")));
			}
		}
		if(cmd.getLabel().equalsIgnoreCase("anvillist")){
			if(cs.hasPermission(config.getString("anvil-admin"))){
				// The file is read again on every call; for a missing file, loadConfiguration
				// returns an empty configuration, so the list is empty and the no-anvils message
				// is sent.
				File anvils = new File(main.instance.getDataFolder(), File.separator + "Locations");
				File f = new File(anvils, File.separator + "anvils.yml");
				FileConfiguration locs = YamlConfiguration.loadConfiguration(f);
				// Each entry is a colon-separated string whose first four fields are printed below
				// as x, y, z and world.
				List<String> list = locs.getStringList("anvils.locaions");
				int currentpage;
				if(list.isEmpty() == false){
					int pagesize = 5;
					if(args.length == 0){
						currentpage = 1;
					}
					else{
						try{
							currentpage = Integer.parseInt(args[0]);
						}
						catch(NumberFormatException e){
							System.out.println("[PermanentAnvils] \"" + args[0] + "\" is not a valid number!");
							cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§c" + "\"" + args[0] + "\" is not a valid number!");
							// Page 0 makes both slice tests fail, and the page-missing message is
							// then suppressed, so only the parse error is shown.
							currentpage = 0;
						}
					}
					List<String> subList = null;
					// This is the last, partial page: with 12 entries and page 3, 15 > 12 and 10 <
					// 12, so indices 10 and 11 are shown.
					if(pagesize * currentpage > list.size() && pagesize * (currentpage - 1) < list.size()){
						subList = list.subList(pagesize * (currentpage - 1), list.size());
					}
					else{
						// This is a full page: with 12 entries and page 2, 10 <= 12 gives indices
						// 5 to 9; a negative page fails the currentpage > 0 test.
						if(pagesize * currentpage <= list.size() && pagesize * currentpage != 0 && currentpage > 0){
							subList = list.subList(pagesize * (currentpage - 1), pagesize * currentpage);
						}
					}
					if(subList != null){
						cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + "Permanent Anvils Placed: " + list.size());
						// A next-page hint is sent while entries remain past this page; on the
						// last page a previous-page hint is sent, unless that last page is page 1.
						if(pagesize * currentpage < list.size()){
							cs.sendMessage("§d" + "Type /anvils " + (currentpage + 1) + " to go to the next page");
						}
						else{
							if(currentpage - 1 != 0){
								cs.sendMessage("§d" + "Type /anvils " + (currentpage - 1) + " to go to the prev page");
							}
						}
						for(String c : subList){
							// An entry with fewer than four fields makes the indexing below throw
							// ArrayIndexOutOfBoundsException.
							String[] spl = c.split(":");
							cs.sendMessage(" §f" + "x:" + spl[0] + ", y:" + spl[1] + ", z:" + spl[2] + ", World: " + spl[3]);
						}
						// round the entry count up to a multiple of the page size to get the page total
						int rounded = list.size();
						// For 12 entries the count rises to 15, which shows 3 pages. The loop
						// always ends because the list is non-empty here.
						while(list.isEmpty() == false){
							if(rounded % pagesize == 0){
								int pages = rounded/pagesize;
								cs.sendMessage("§d" + "Showing page " + currentpage + "/" + pages);
								break;
							}
							else{
								rounded = rounded + 1;
							}
						}
					}
					else{
						// This is reached for a page past the end or a negative page; a page of 0,
						// typed or from a failed parse, sends nothing here.
						if(pagesize * currentpage != 0){
							cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§c" + "This page doesn't exist!");
						}
					}
				}
				else{
					cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + "You have no anvils placed, use /anvil to get a permanent anvil item");
				}
			}
			else{
				cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + ChatColor.translateAlternateColorCodes('&', config.getString("no-perms")));
			}
		}
		if(cmd.getLabel().equalsIgnoreCase("anvilreload")){
			if(cs.hasPermission(config.getString("anvil-admin"))){
				// The reply goes out before the reload; reloadConfig reads config.yml from disk,
				// which drops in-memory changes such as an emote toggle, and saveConfig then
				// writes the reloaded values back.
				cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + "Config file reloaded");
				main.instance.reloadConfig();
				main.instance.saveConfig();
			}
			else{
				cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + ChatColor.translateAlternateColorCodes('&', config.getString("no-perms")));
			}
		}
		if(cmd.getLabel().equalsIgnoreCase("anvil")){
			// Unlike giveanvil, this command refuses console senders and gives the item to the
			// sender.
			if(cs instanceof Player){
				Player p = (Player) cs;
				if(cs.hasPermission(config.getString("anvil-admin"))){
					// This is the same two-part full-inventory test as in the giveanvil branch.
					if(p.getInventory().firstEmpty() == -1 && !(p.getInventory().containsAtLeast(anvil, 1))){
						cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + "Your inventory is full");
					}
					else if(p.getInventory().firstEmpty() == -1 && p.getInventory().containsAtLeast(anvil, 64)){
						cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + "Your inventory is full");
					}
					else{
						p.getInventory().addItem(anvil);
						cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§f" + "A Permanent Anvil has been added to yout inventory");
						
					}
				}
				else{
					cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + ChatColor.translateAlternateColorCodes('&', config.getString("no-perms")));
				}
			}
			else{
				cs.sendMessage("§7" + "[§5Permanent§dAnvils§7] " + "§c" + "Player only Command");
			}
		}
		// Each handled command sends its own usage text, so Bukkit's is not sent as well.
		return true;
	}

}
