// Stand-in for the Bukkit server: loads a plug-in jar, dispatches commands, fires events, runs ticks, and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Serves as server, plug-in manager, scheduler and console at once. main loads the jar named by
 * the first argument and passes each standard-input line to run until it returns false; end of
 * input counts as stop. A line starting "NAME:" drives that player through act, which fires block
 * and inventory events. Any other line is a console word, and unknown words go to the plug-in's
 * commands, found by lower-cased name or alias. Ticks advance one counter that all scheduled tasks
 * share.
 */
public class Host implements Server, PluginManager, BukkitScheduler, ConsoleCommandSender {
    public final Flat world = new Flat(this);
    final PrintStream out;
    private final File folder;
    private final Map<String, Ent.Human> players = new LinkedHashMap<>();
    private final Set<String> joined = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final List<long[]> times = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private long now;
    private JavaPlugin plugin;

    /** A server whose folder holds plugins/, printing to out. */
    public Host(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(new File("."), System.out);
        host.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = in.readLine();
        } while (host.run(line == null ? "stop" : line));
    }

    /** Reads plugin.yml from the jar, registers its commands and aliases, creates main and enables it. */
    @SuppressWarnings("unchecked")
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Host.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        for (Map.Entry<String, Map<String, Object>> c : ((Map<String, Map<String, Object>>) description.get("commands")).entrySet()) {
            PluginCommand command = new PluginCommand(c.getKey(), (String) c.getValue().get("usage"));
            commands.put(c.getKey().toLowerCase(), command);
            for (String alias : (List<String>) c.getValue().getOrDefault("aliases", Collections.emptyList())) {
                commands.put(alias.toLowerCase(), command);
            }
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins" + File.separator + description.get("name")));
        plugin.onEnable();
    }

    /** Runs one console line; false after "stop", which disables the plug-in. */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            if (w[0].endsWith(":")) {
                act(player(w[0].substring(0, w[0].length() - 1)), w);
                return true;
            }
            switch (w[0]) {
                case "": break;
                case "stop":
                    plugin.onDisable();
                    return false;
                case "join":
                    // A name that joined before, in any letter case, counts as having played
                    // before.
                    Ent.Human p = new Ent.Human(world, w[1], !joined.add(w[1].toLowerCase()));
                    players.put(w[1].toLowerCase(), p);
                    break;
                case "quit":
                    p = player(w[1]);
                    p.online = false;
                    p.remove();
                    players.remove(w[1].toLowerCase());
                    break;
                case "op": player(w[1]).op = true; break;
                case "perm": player(w[1]).permissions.add(w[2]); break;
                case "tp":
                    Location l = new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                    l.setYaw(w.length > 5 ? Float.parseFloat(w[5]) : 0);
                    player(w[1]).moveTo(l);
                    break;
                case "give":
                    ItemStack item = new ItemStack(Material.valueOf(w[2].toUpperCase()));
                    item.setAmount(w.length > 3 ? Integer.parseInt(w[3]) : 1);
                    player(w[1]).inventory.addItem(item);
                    break;
                case "setblock":
                    Block b = block(w, 1);
                    b.setType(Material.valueOf(w[4].toUpperCase()));
                    b.setData(w.length > 5 ? Byte.parseByte(w[5]) : 0);
                    break;
                case "block":
                    b = block(w, 1);
                    out.println(b.getType() + " " + b.getData());
                    break;
                case "entities":
                    for (Ent e : world.entities) {
                        if (!(e instanceof Player)) {
                            out.println(e);
                        }
                    }
                    break;
                case "inv":
                    ItemStack[] slots = player(w[1]).inventory.slots;
                    for (int i = 0; i < slots.length; i++) {
                        if (slots[i] != null) {
                            String name = slots[i].getItemMeta().getDisplayName();
                            out.println(i + " " + slots[i].getType() + " x" + slots[i].getAmount() + (name == null ? "" : " " + name));
                        }
                    }
                    break;
                case "tick": tick(w.length > 1 ? Integer.parseInt(w[1]) : 1); break;
                default: command(this, w[0], Arrays.copyOfRange(w, 1, w.length));
            }
        } catch (Exception e) {
            out.println("Error: " + e);
        }
        return true;
    }

    /** "NAME: /command args", "NAME: place|break|open X Y Z" or "NAME: close". */
    private void act(Ent.Human p, String[] w) {
        if (w[1].startsWith("/")) {
            command(p, w[1].substring(1), Arrays.copyOfRange(w, 2, w.length));
        } else if (w[1].equals("close")) {
            p.closeInventory();
        } else if (w[1].equals("place") && p.inventory.slots[0] != null) {
            Block b = block(w, 2);
            ItemStack hand = p.inventory.slots[0];
            Material oldType = b.getType();
            byte oldData = b.getData();
            b.setType(hand.getType());
            BlockPlaceEvent event = new BlockPlaceEvent(b, hand, p);
            callEvent(event);
            if (event.isCancelled()) {
                b.setType(oldType);
                b.setData(oldData);
            } else {
                hand.setAmount(hand.getAmount() - 1);
                p.inventory.slots[0] = hand.getAmount() > 0 ? hand : null;
            }
        } else if (w[1].equals("break")) {
            BlockBreakEvent event = new BlockBreakEvent(block(w, 2), p);
            callEvent(event);
            if (!event.isCancelled()) {
                event.getBlock().setType(Material.AIR);
            }
        } else if (w[1].equals("open") && block(w, 2).getType() == Material.ANVIL) {
            p.openInventory(new Inv(InventoryType.ANVIL, 3, block(w, 2).getLocation()));
        }
    }

    private Block block(String[] w, int at) {
        return world.at(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    private Ent.Human player(String name) {
        Ent.Human p = players.get(name.toLowerCase());
        if (p == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return p;
    }

    /** Finds a command by name or alias; an exception in it is printed in one line. */
    private void command(CommandSender sender, String label, String[] args) {
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) {
            out.println("Unknown command: " + label);
            return;
        }
        try {
            command.execute(sender, label, args);
        } catch (RuntimeException e) {
            out.println("Error in /" + label + ": " + e);
        }
    }

    /** Runs n ticks: each task runs when its time has come, then waits its period. */
    public void tick(int n) {
        for (int t = 0; t < n; t++, now++) {
            for (int i = 0; i < tasks.size(); i++) {
                // Due tasks run in scheduling order. For example, delay 20 and period 5 scheduled
                // at tick 0 run at ticks 20, 25 and 30.
                if (times.get(i)[0] <= now) {
                    times.get(i)[0] += times.get(i)[1];
                    try {
                        tasks.get(i).run();
                    } catch (RuntimeException e) {
                        out.println("Error in a task: " + e);
                    }
                }
            }
        }
    }

    static String xyz(Location l) { return l.getX() + " " + l.getY() + " " + l.getZ(); }

    @Override
    public int scheduleSyncRepeatingTask(Plugin owner, Runnable task, long delay, long period) {
        tasks.add(task);
        times.add(new long[] {now + delay, Math.max(period, 1)});
        // Task ids are the list size, so the first id is 1.
        return tasks.size();
    }

    /** Keeps each @EventHandler method with one parameter. */
    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1) {
                m.setAccessible(true);
                handlers.add(new Object[] {listener, m});
            }
        }
    }

    /** Calls each handler whose parameter fits; an exception in one is printed in one line. */
    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order, with no EventHandler priority or ignoreCancelled
        // check, unlike Bukkit.
        for (Object[] h : handlers) {
            Method m = (Method) h[1];
            if (m.getParameterTypes()[0].isInstance(event)) {
                try {
                    m.invoke(h[0], event);
                } catch (InvocationTargetException e) {
                    out.println("Error in " + m.getName() + ": " + e.getCause());
                } catch (IllegalAccessException e) {
                    out.println("Error in " + m.getName() + ": " + e);
                }
            }
        }
    }

    @Override
    public ConsoleCommandSender getConsoleSender() { return this; }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public List<World> getWorlds() { return Collections.singletonList(world); }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    @Override
    public Player getPlayerExact(String name) { return players.get(name.toLowerCase()); }

    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /**
     * The owner and title are ignored, and the inventory is always a chest with no location,
     * unlike Bukkit.
     */
    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inv(InventoryType.CHEST, size, null); }

    @Override
    public void sendMessage(String message) { out.println(message); }

    @Override
    public boolean hasPermission(String node) { return true; }

    @Override
    public String getName() { return "CONSOLE"; }
}
