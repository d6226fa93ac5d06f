// Stand-in for the Paper server's console (see README.md): loads a plug-in jar and turns typed lines into events, a line a tick.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.kyori.adventure.text.Component;

import org.bukkit.Art;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.block.data.Bisected.Half;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class Console {
    private static final String USAGE = "usage: join NAME [op] | cmd NAME|console LINE | move NAME X Y Z | damage NAME AMOUNT"
            + " | place NAME X Y Z MATERIAL | break|click|empty|fill NAME X Y Z | sign NAME X Y Z TEXT | ignite X Y Z"
            + " | hang NAME X Y Z TYPE FACE [ART] | spawn TYPE REASON X Y Z [FUSE] | load CX CZ | block X Y Z"
            + " | entities | player NAME | stop";

    private final Server server;
    private final World world;

    public Console(Server server) { this.server = server; this.world = server.getWorld(); }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        Bukkit.setServer(server);
        URLClassLoader loader = new URLClassLoader(new URL[] {Path.of(args[0]).toUri().toURL()}, Console.class.getClassLoader());
        JavaPlugin plugin = server.loadPlugin(loader);
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank()) console.execute(line);
            } catch (RuntimeException e) {
                server.print(USAGE + " (" + e.getMessage() + ")");
            }
            server.tick();
        }
        plugin.onDisable();
    }

    /** Carries out one line; the caller runs the tick after it. */
    public void execute(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "cmd" -> server.dispatchCommand(w[1].equals("console") ? server.getConsoleSender() : player(w[1]), rest(line, 2));
            case "move" -> {
                Player player = player(w[1]);
                Location to = location(w, 2);
                if (fire(new PlayerMoveEvent(player, player.getLocation(), to))) player.teleport(to);
            }
            // Nothing takes health whether or not the event is cancelled, and the event keeps no
            // amount, unlike Paper, where an uncancelled damage event lowers the entity's health.
            case "damage" -> fire(new EntityDamageEvent(player(w[1]), Double.parseDouble(w[2])));
            case "place" -> {
                // The name is looked up only so that an unknown player fails; the place event
                // below names no player or held item, unlike Paper's BlockPlaceEvent, whose
                // handlers can read both.
                player(w[1]);
                Block block = block(w, 2);
                Block above = block.getRelative(BlockFace.UP);
                BlockData old = block.getBlockData();
                BlockData oldAbove = above.getBlockData();
                BlockData data = Bukkit.createBlockData(Material.valueOf(w[5]));
                block.setBlockData(data, true);
                BlockPlaceEvent event = new BlockPlaceEvent(block);
                // A door sets its top half in the block above too, in one event for both.
                if (data instanceof Door door) {
                    door.setHalf(Half.TOP);
                    above.setBlockData(door, true);
                    event = new BlockMultiPlaceEvent(List.of(block.getState(), above.getState()), block);
                }
                if (!fire(event)) {
                    block.setBlockData(old, true);
                    above.setBlockData(oldAbove, true);
                }
            }
            case "break" -> {
                player(w[1]);
                Block block = block(w, 2);
                // The block becomes air with nothing dropped, and the event carries no player,
                // unlike Paper, where a player's break can drop items and BlockBreakEvent names
                // who broke it.
                if (fire(new BlockBreakEvent(block))) set(block, Material.AIR);
            }
            case "click" -> {
                Block block = block(w, 2);
                if (fire(new PlayerInteractEvent(player(w[1]), Action.RIGHT_CLICK_BLOCK, block))) {
                    flip(block);
                    // A door's two halves open and close together.
                    if (block.getBlockData() instanceof Door door) flip(block.getRelative(door.getHalf() == Half.TOP ? BlockFace.DOWN : BlockFace.UP));
                }
            }
            case "empty" -> {
                Block block = block(w, 2);
                if (fire(new PlayerBucketEmptyEvent(player(w[1]), block))) water(block, true);
            }
            case "fill" -> {
                Block block = block(w, 2);
                if (fire(new PlayerBucketFillEvent(player(w[1]), block))) water(block, false);
            }
            case "sign" -> {
                player(w[1]);
                Block block = block(w, 2);
                if (!(block.getState() instanceof Sign sign)) throw new IllegalArgumentException("no sign there");
                // Handlers see only the block, since this event holds no lines, unlike Paper's
                // SignChangeEvent, whose lines handlers can read and rewrite; here the typed text,
                // split on | into at most four lines, goes onto the front side only after the
                // event passes.
                if (fire(new SignChangeEvent(block))) {
                    String[] lines = rest(line, 5).split("\\|", 4);
                    for (int i = 0; i < lines.length; i++) sign.getSide(Side.FRONT).line(i, Component.text(lines[i]));
                    sign.update(true, false);
                }
            }
            case "ignite" -> {
                Block block = block(w, 1);
                BlockData data = block.getBlockData();
                if (!fire(new BlockIgniteEvent(block))) return;
                // Air catches fire; any other block, such as a campfire, is lit in place.
                if (data.getMaterial().isAir()) {
                    set(block, Material.FIRE);
                    return;
                }
                data.setLit(true);
                block.setBlockData(data, true);
            }
            case "hang" -> {
                player(w[1]);
                Hanging hanging = (Hanging) world.create(EntityType.valueOf(w[5]).getEntityClass(), location(w, 2));
                BlockFace face = BlockFace.valueOf(w[6]);
                hanging.setFacingDirection(face, true);
                if (w.length > 7 && hanging instanceof Painting painting) painting.setArt(Art.valueOf(w[7]), true);
                if (fire(new HangingPlaceEvent(hanging, face))) world.addEntity(hanging);
            }
            case "spawn" -> {
                Integer fuse = w.length > 6 ? Integer.valueOf(w[6]) : null;
                world.spawnEntity(location(w, 3), EntityType.valueOf(w[1]), SpawnReason.valueOf(w[2]), entity -> {
                    if (fuse != null && entity instanceof TNTPrimed tnt) tnt.setFuseTicks(fuse);
                });
            }
            case "load" -> world.loadChunk(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            case "block" -> printBlock(block(w, 1));
            case "entities" -> world.getEntities().forEach(entity -> server.print(describe(entity)));
            case "player" -> {
                Player player = player(w[1]);
                Location at = player.getLocation();
                server.print(player.getName() + " at " + at.getX() + " " + at.getY() + " " + at.getZ() + " effects "
                        + player.getActivePotionEffects().stream().map(e -> e.getType() + " " + e.getAmplifier()).toList());
            }
            default -> throw new IllegalArgumentException("unknown verb " + w[0]);
        }
    }

    private boolean fire(Event event) {
        server.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private static String rest(String line, int words) { return line.trim().split("\\s+", words + 1)[words]; }
    private static void set(Block block, Material material) { block.setBlockData(Bukkit.createBlockData(material), true); }

    private static void flip(Block block) {
        BlockData data = block.getBlockData();
        data.setOpen(!data.isOpen());
        block.setBlockData(data, true);
    }

    /** Air and water turn into water or air; any other block is waterlogged or drained instead. */
    private static void water(Block block, boolean water) {
        BlockData data = block.getBlockData();
        if (data.getMaterial().isAir() || data.getMaterial() == Material.WATER) {
            set(block, water ? Material.WATER : Material.AIR);
            return;
        }
        data.setWaterlogged(water);
        block.setBlockData(data, true);
    }
    private Block block(String[] w, int i) { return world.getBlockAt(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2])); }
    private Location location(String[] w, int i) { return new Location(world, Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2])); }

    private void printBlock(Block block) {
        String text = block.getX() + " " + block.getY() + " " + block.getZ() + ": " + block.getBlockData();
        if (block.getState() instanceof Sign sign) {
            text += " front " + side(sign.getSide(Side.FRONT)) + " back " + side(sign.getSide(Side.BACK)) + " waxed " + sign.isWaxed();
        }
        server.print(text);
    }

    private static String side(SignSide side) {
        return IntStream.range(0, 4).mapToObj(i -> Server.plain(side.line(i))).collect(Collectors.joining("|", "[", "]"))
                + " glowing " + side.isGlowingText() + " " + side.getColor();
    }

    private static String describe(Entity entity) {
        Location at = entity.getLocation();
        String text = entity.getType() + " at " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ()
                + " metadata " + entity.metadataKeys();
        if (entity instanceof TNTPrimed tnt) text += " fuse " + tnt.getFuseTicks();
        if (entity instanceof Painting painting) text += " art " + painting.getArt();
        if (entity instanceof Hanging hanging) text += " facing " + hanging.getFacing();
        return text;
    }
}
