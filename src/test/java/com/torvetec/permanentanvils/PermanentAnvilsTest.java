/*
 * Runs the plug-in's compiled classes from target/classes in a Host rooted in a fresh temporary
 * folder and drives it with text lines. "join", "quit" and "op" manage players, "Name: ..." acts
 * as that player, and a bare line such as "anvil" is answered as from the console; "tick",
 * "place", "break", "open" and "stop" move the world along. All output goes to one UTF-8 buffer,
 * and run hands back only the slice its own lines wrote. Tests assert on that text, on block type
 * and data, on the anvils.yml list read back from disk and on entities in the world. Every test
 * starts from the state load sets: Alex online and op, Bob online without op.
 */
package com.torvetec.permanentanvils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.EntityBlockFormEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Loads the plug-in into the stand-in server as its console does and drives it with console lines. */
class PermanentAnvilsTest {
    /**
     * NAME is the display name expected on the item that /anvil and /giveanvil hand out. DECOR is
     * the custom name of the floating decorative block, and is also used as an item name in the
     * pickup test.
     */
    static final String NAME = "§7[§5Permanent§dAnvils§7] §f§l- §7§lRight Click", DECOR = "§fUsing §7[§5Permanent§dAnvils§7]";
    static final String NO_PERMS = "§cYou don't have permission to do that";
    /**
     * JUnit gives each test a new empty folder, so config.yml and anvils.yml never carry over from
     * another test.
     */
    @TempDir File dir;
    /**
     * Holds everything printed since load; run and expect read it by byte offset, and the banner
     * test reads it whole.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Host host;

    @BeforeEach
    void load() throws Exception {
        // The stream writes UTF-8, the same charset run decodes with, so § colour codes in
        // messages compare equal to the constants above.
        host = new Host(dir, new PrintStream(out, true, "UTF-8"));
        host.load(new File("target/classes"));
        // Only Alex is made op, so Alex passes the admin checks and Bob's commands draw NO_PERMS
        // in the tests below.
        run("join Alex", "op Alex", "join Bob", "quit Bob", "join Bob");
    }

    String run(String... lines) {
        // The offset taken before the lines run marks where their output starts. For example, with
        // 120 bytes already written, the returned string decodes bytes 120 up to the new size.
        int from = out.size();
        for (String line : lines) {
            host.run(line);
        }
        return new String(out.toByteArray(), from, out.size() - from, StandardCharsets.UTF_8);
    }

    void expect(String text, String... lines) {
        String said = run(lines);
        // The captured text is the failure message, so a failing test shows what was actually
        // printed.
        assertTrue(said.contains(text), said);
    }

    Block block(int x, int y, int z) { return host.world.getBlockAt(new Location(host.world, x, y, z)); }

    Player player(String name) { return Bukkit.getPlayerExact(name); }

    File anvils() { return new File(dir, "plugins/PermanentAnvils/Locations/anvils.yml"); }

    /**
     * Reads the file again on every call, so it reflects the plug-in's last save; a missing file
     * yields an empty list.
     */
    List<String> stored() { return YamlConfiguration.loadConfiguration(anvils()).getStringList("anvils.locaions"); }

    /**
     * Collects both decorative kinds: the falling block named DECOR and the mount named "emote:"
     * plus a player name, as the emote test shows.
     */
    List<Entity> decorations() {
        List<Entity> found = new ArrayList<>();
        for (Entity e : host.world.getEntities()) {
            if (e.getCustomName() != null && (e.getCustomName().equals(DECOR) || e.getCustomName().startsWith("emote:"))) {
                found.add(e);
            }
        }
        return found;
    }

    /**
     * Gives Alex the item, places it at 0 64 0 and returns what those two lines printed.
     */
    String placeAnvil() { return run("Alex: /anvil", "Alex: place 0 64 0"); }

    @Test
    void enableWritesConfigShowsBannerAndSchedulesRepair() {
        assertTrue(out.toString().contains("By Rowan"));
        FileConfiguration config = YamlConfiguration.loadConfiguration(new File(dir, "plugins/PermanentAnvils/config.yml"));
        assertEquals("permanentanvils.admin", config.getString("anvil-admin"));
        placeAnvil();
        // A placed anvil starts at data 1. Setting 10 here and ticking shows the scheduled task
        // taking 4 off per tick: 10, then 6, then 2.
        block(0, 64, 0).setData((byte) 10);
        run("tick");
        assertEquals(6, block(0, 64, 0).getData());
        run("tick");
        assertEquals(2, block(0, 64, 0).getData());
    }

    @Test
    void anvilGivesTheNamedItemToAnAdminOnly() {
        expect("has been added", "Alex: /anvil");
        assertEquals(NAME, player("Alex").getItemInHand().getItemMeta().getDisplayName());
        // Without a "Name:" prefix the command comes from the console, which /anvil turns away.
        expect("Player only Command", "anvil");
        expect(NO_PERMS, "Bob: /anvil");
        // 2304 stone is 36 stacks of 64, enough to fill a player's main inventory so that no slot
        // is left for the anvil.
        expect("Your inventory is full", "join Carl", "op Carl", "give Carl STONE 2304", "Carl: /anvil");
    }

    @Test
    void giveanvilGivesToAnOnlinePlayerWithItsErrors() {
        String said = run("Alex: /giveanvil Bob");
        // Text sent to a player shows in the output prefixed with the name in brackets. That
        // prefix lets one run check both the receiver's line and the giver's line.
        assertTrue(said.contains("[Bob] §7[§5Permanent§dAnvils§7] §fYou got a permanent anvil"));
        assertTrue(said.contains("[Alex] §7[§5Permanent§dAnvils§7] §fA permanent anvil has been given to Bob"));
        assertEquals(NAME, player("Bob").getItemInHand().getItemMeta().getDisplayName());
        expect("has been given to Bob", "giveanvil Bob");
        expect("doesn't exist or is not online", "Alex: /giveanvil Carl");
        expect("Usage: /giveanvil <player>", "Alex: /giveanvil");
        expect(NO_PERMS, "Bob: /giveanvil Alex");
        // Bob is filled with stone only for the last case, so the message must name him as the
        // full target.
        run("quit Bob", "join Bob", "give Bob STONE 2304");
        expect("Bob's inventory is full", "Alex: /giveanvil Bob");
    }

    @Test
    void anvillistShowsStoredAnvils() {
        // The list command answers both as anvillist and as anvils; an empty or missing file gives
        // the "no anvils" reply.
        expect("You have no anvils placed", "anvillist");
        placeAnvil();
        String said = run("anvils");
        assertTrue(said.contains("Permanent Anvils Placed: 1") && said.contains("x:0.0, y:64.0, z:0.0, World: world"));
        assertTrue(said.contains("Showing page 1/1"));
        expect(NO_PERMS, "Bob: /anvillist");
    }

    @Test
    void anvillistPagesTwelveAnvils() throws Exception {
        // Twelve entries go straight to disk before any command, so the listing has to come from
        // the file. At five per page that makes three pages, and page 3 holds only entries 10 and
        // 11, which the x:9.0 check confirms.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            list.add(i + ".0:64.0:0.0:world");
        }
        YamlConfiguration locs = new YamlConfiguration();
        locs.set("anvils.locaions", list);
        locs.save(anvils());
        expect("Type /anvils 2 to go to the next page", "anvils");
        String last = run("anvils 3");
        assertTrue(last.contains("x:11.0") && last.contains("x:10.0") && !last.contains("x:9.0"));
        assertTrue(last.contains("Type /anvils 2 to go to the prev page") && last.contains("Showing page 3/3"));
        expect("This page doesn't exist!", "anvils 4");
        String nan = run("anvils x");
        // A non-number argument gets only the number error, not the missing-page reply as well.
        assertTrue(nan.contains("\"x\" is not a valid number!") && !nan.contains("doesn't exist"));
    }

    @Test
    void anvilreloadRereadsTheConfigFromDisk() throws Exception {
        File file = new File(dir, "plugins/PermanentAnvils/config.yml");
        run("emote enable");
        // The config keeps no-perms as a single-quoted YAML scalar, where '' stands for one
        // apostrophe. Replacing that text changes the message on disk only.
        Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("&cYou don''t", "&eNo").getBytes(StandardCharsets.UTF_8));
        expect("Config file reloaded", "anvilreload");
        assertEquals("&eNo have permission to do that", main.instance.getConfig().getString("no-perms"));
        // Emote was enabled just before the edit but reads false after the reload. This shows the
        // reload replaces in-memory values with the file's, and that emote enable had not written
        // to disk.
        assertFalse(main.instance.getConfig().getBoolean("emote"));
        // The & codes read from the file are shown to players as § codes.
        expect("§eNo have permission", "Bob: /anvilreload");
    }

    @Test
    void emoteSwitchesTheLoadedConfig() {
        expect("Emote has been §aenabled", "emote enable");
        assertTrue(main.instance.getConfig().getBoolean("emote"));
        expect("Emote is already §aenabled", "emote enable");
        expect("Emote has been §cdisabled", "emote disable");
        assertFalse(main.instance.getConfig().getBoolean("emote"));
        expect("Emote is already §cdisabled", "emote disable");
        // Only enable and disable are accepted; any other word gets the usage line.
        expect("Usage: /emote <enable/disable>", "emote on");
        expect(NO_PERMS, "Bob: /emote enable");
    }

    @Test
    void placingTheItemMakesAStoredAnvil() {
        String said = placeAnvil();
        assertTrue(said.contains("[Alex] §7[§5Permanent§dAnvils§7] §fPermanent Anvil created at x:0.0, y:64.0, z:0.0 in World: world"));
        // Lines starting "particle " and "sound " are printed when the world plays effects.
        assertTrue(said.contains("particle ") && said.contains("sound "));
        assertEquals(Material.ANVIL, block(0, 64, 0).getType());
        assertEquals(1, block(0, 64, 0).getData());
        assertEquals(1, stored().size());
        assertTrue(stored().contains("0.0:64.0:0.0:world"));
    }

    @Test
    void placingFacesThePlayerAndIsRefusedWhereItMayNot() {
        for (int i = 1; i < 4; i++) {
            // Yaw 90, 180 and -90 give data 2, 3 and 0, and the default facing used by placeAnvil
            // gives 1. Index i-1 pairs each yaw with the data value expected at x = i.
            run("tp Alex 0 64 0 " + new int[] {90, 180, -90}[i - 1], "Alex: /anvil", "Alex: place " + i + " 64 0");
            assertEquals(new int[] {2, 3, 0}[i - 1], block(i, 64, 0).getData());
        }
        expect("there's already an anvil placed", "Alex: /anvil", "Alex: place 1 64 0");
        // Alex still holds the item refused at x 1, and placing it with air underneath is refused
        // and leaves no block.
        expect("You can't place a permanent anvil over §c§lair", "Alex: place 0 66 0");
        assertEquals(Material.AIR, block(0, 66, 0).getType());
        // Bob's gold block goes down as normal, showing only the named item is checked. He is then
        // given the named item, and placing it is refused because he is not op.
        run("give Bob GOLD_BLOCK", "Bob: place 0 64 1", "Alex: /giveanvil Bob");
        assertEquals(Material.GOLD_BLOCK, block(0, 64, 1).getType());
        expect(NO_PERMS, "Bob: place 0 64 0");
        assertEquals(Material.AIR, block(0, 64, 0).getType());
        // Only the three anvils from the loop are stored; the refused placements added nothing.
        assertEquals(3, stored().size());
    }

    @Test
    void onlyAnAdminBreaksAStoredAnvil() {
        placeAnvil();
        expect(NO_PERMS, "Bob: break 0 64 0");
        // Breaking the block under a stored anvil is refused as well, so both blocks stay.
        expect("permanent anvil above this block", "Alex: break 0 63 0");
        assertEquals(Material.ANVIL, block(0, 64, 0).getType());
        assertEquals(Material.STONE, block(0, 63, 0).getType());
        String said = run("Alex: break 0 64 0");
        assertTrue(said.contains("You removed a permanent anvil from x:0.0, y:64.0, z:0.0") && said.contains("sound BLOCK_ANVIL_BREAK"));
        assertEquals(Material.AIR, block(0, 64, 0).getType());
        assertTrue(stored().isEmpty());
    }

    @Test
    void repairTaskDropsAnAnvilThatIsGone() {
        placeAnvil();
        // The anvil is replaced outside the plug-in, so the next repair tick finds stone where the
        // stored anvil should be.
        block(0, 64, 0).setType(Material.STONE);
        String said = run("tick");
        assertTrue(said.contains("[Alex] §7[§5Permanent§dAnvils§7] §cA permanent anvil has been forced to be removed at x:0.0, y:64.0, z:0.0, World: world"));
        // The removal notice goes to the op only.
        assertFalse(said.contains("[Bob]"));
        assertTrue(stored().isEmpty());
    }

    @Test
    void emoteMountsTheFloatingAnvilWhileTheAnvilIsOpen() {
        placeAnvil();
        // A plain anvil at 2 64 0 is not in the list. Opening it, or opening the stored one while
        // emote is off, must spawn nothing.
        run("setblock 2 64 0 ANVIL", "Alex: open 0 64 0", "Alex: open 2 64 0");
        assertTrue(decorations().isEmpty());
        run("emote enable", "Alex: open 2 64 0");
        assertTrue(decorations().isEmpty());
        run("Alex: open 0 64 0");
        // The chain is player, then armour-stand mount named "emote:Alex", then the DECOR falling
        // block riding it.
        Entity stand = player("Alex").getPassenger();
        assertEquals("emote:Alex", stand.getCustomName());
        assertEquals(DECOR, stand.getPassenger().getCustomName());
        assertTrue(stand.getPassenger() instanceof FallingBlock);
        run("Alex: close");
        assertTrue(decorations().isEmpty());
        assertNull(player("Alex").getPassenger());
        expect(NO_PERMS, "Bob: open 0 64 0");
        // CRAFTING is the view a player has with nothing open, so Bob's refused open left no anvil
        // screen up.
        assertEquals(InventoryType.CRAFTING, player("Bob").getOpenInventory().getType());
    }

    @Test
    void decorativeBlocksNeverFormAndItemsAreNotPickedUp() {
        Location at = new Location(host.world, 0, 70, 0);
        // Two identical falling anvils, of which only decor is named, so the plain one shows that
        // cancelling depends on the name.
        FallingBlock decor = host.world.spawnFallingBlock(at, Material.ANVIL, (byte) 0), plain = host.world.spawnFallingBlock(at, Material.ANVIL, (byte) 0);
        decor.setCustomName(DECOR);
        EntityBlockFormEvent form = new EntityBlockFormEvent(decor), plainForm = new EntityBlockFormEvent(plain);
        host.callEvent(form);
        host.callEvent(plainForm);
        assertTrue(form.isCancelled());
        assertFalse(plainForm.isCancelled());
        ItemStack stack = new ItemStack(Material.ANVIL);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(DECOR);
        stack.setItemMeta(meta);
        Item item = host.world.dropItem(at, stack);
        PlayerPickupItemEvent pickup = new PlayerPickupItemEvent(item);
        host.callEvent(pickup);
        assertTrue(pickup.isCancelled());
        // Besides cancelling the pickup, the named item is taken out of the world.
        assertFalse(host.world.getEntities().contains(item));
    }

    @Test
    void disableRemovesDecorationsAndClosesAnvils() {
        placeAnvil();
        run("emote enable", "Alex: open 0 64 0");
        // Two entities: the mount and the falling block.
        assertEquals(2, decorations().size());
        // Stopping disables the plug-in, which must remove both decorations and close Alex's anvil
        // view.
        run("stop");
        assertTrue(decorations().isEmpty());
        assertEquals(InventoryType.CRAFTING, player("Alex").getOpenInventory().getType());
    }
}
