/*
 * Runs the ChunkEcho plug-in against an in-memory server, with each test loading a fresh server
 * and plug-in, then feeding it console lines, raw events and scheduler ticks. The lobby tests
 * check that joined players are slowed and held in place, that building and player damage are
 * refused, and who may start a game. The other tests check the echo: a block change in one chunk
 * appears at the same chunk-relative spot of every loaded chunk, and spawned hanging entities,
 * primed TNT, spawner mobs and built golems get one copy per loaded chunk. Several copies appear
 * only after server.tick(), so many tests assert both before and after a tick.
 */
package com.obvovik.chunkecho;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Art;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Console;

/** Drives the plug-in through the stand-in server as its console does: lines, events and ticks. */
class ChunkEchoTest {

    private Server server;
    private World world;
    private Console console;
    /**
     * Kept so tests can read the game state and set it directly.
     */
    private ChunkEcho plugin;

    /**
     * A new server per test keeps worlds, players and game state from leaking between tests.
     */
    @BeforeEach
    void loadPlugin() throws Exception {
        server = new Server();
        // Has to come before loadPlugin and before any join, since World.loadChunk and World.spawn
        // reach the event manager through Bukkit.getServer().
        Bukkit.setServer(server);
        // Reads plugin.yml from the test class path, registers its commands and calls onEnable, so
        // the plug-in is enabled before the first console line runs.
        plugin = (ChunkEcho) server.loadPlugin(getClass().getClassLoader());
        world = server.getWorld();
        console = new Console(server);
    }

    private void run(String... lines) {
        // Lines run one after another, so each line sees the effects of the earlier ones.
        for (String line : lines) console.execute(line);
    }

    /** Starts a game with two players, which also loads the chunks of their spawn points. */
    private void startGame() {
        // Only alice is op, so it is her start that goes through.
        run("join alice op", "join bob", "cmd alice start");
        // One tick runs the tasks the scheduler has queued by then.
        server.tick();
    }

    private Material typeAt(int x, int y, int z) {
        return world.getBlockAt(x, y, z).getType();
    }

    /** Asserts the material at one chunk-relative spot of every loaded chunk. */
    private void assertInEveryChunk(Material expected, int relX, int y, int relZ) {
        for (Chunk chunk : world.getLoadedChunks()) {
            // Shifting the chunk number left by 4 gives the chunk's lowest block coordinate: for
            // chunk -1 and relX 15 that is -16 + 15 = -1, and for chunk 1 it is 31.
            assertEquals(expected, typeAt((chunk.getX() << 4) + relX, y, (chunk.getZ() << 4) + relZ),
                    "chunk " + chunk.getX() + "," + chunk.getZ());
        }
    }

    private long count(EntityType type) {
        // Players are kept in the server's own map, not among world entities, so they never add to
        // this count.
        return world.getEntities().stream().filter(entity -> entity.getType() == type).count();
    }

    @Test
    void lobbyFreezesJoiningPlayersUntilStart() {
        run("join alice op");
        Player alice = server.getPlayer("alice");
        // Slowness at amplifier 255 is set on join and removed by the start.
        assertEquals(255, alice.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        run("cmd alice start");
        assertNull(alice.getPotionEffect(PotionEffectType.SLOWNESS));
    }

    @Test
    void lobbyLocksMovesBuildingAndPlayerDamage() {
        run("join alice");
        Player alice = server.getPlayer("alice");
        // Spawn was at 0.5, 64, 0.5 (the stone at 63 plus one), so this move stays inside the same
        // block; the move to 5, 64, 5 below leaves that block, and x stays 0.9.
        run("move alice 0.9 64.5 0.9");
        assertEquals(0.9, alice.getLocation().getX());
        // Each of these four actions comes to nothing in the lobby: x stays 0.9, no iron block
        // appears, the stone at 63 remains and the click opens nothing.
        run("move alice 5 64 5", "place alice 1 64 1 IRON_BLOCK", "break alice 1 63 1", "click alice 1 63 1");
        assertEquals(0.9, alice.getLocation().getX());
        assertEquals(Material.AIR, typeAt(1, 64, 1));
        assertEquals(Material.STONE, typeAt(1, 63, 1));
        assertFalse(world.getBlockAt(1, 63, 1).getBlockData().isOpen());

        // The damage events go straight to the listeners: damage to the player is cancelled, while
        // damage to the zombie is not.
        EntityDamageEvent onPlayer = new EntityDamageEvent(alice, 1);
        server.getPluginManager().callEvent(onPlayer);
        assertTrue(onPlayer.isCancelled());
        Entity zombie = world.spawnEntity(alice.getLocation(), EntityType.ZOMBIE, SpawnReason.DEFAULT, entity -> {});
        EntityDamageEvent onZombie = new EntityDamageEvent(zombie, 1);
        server.getPluginManager().callEvent(onZombie);
        assertFalse(onZombie.isCancelled());
    }

    @Test
    void startChecksTheSenderAndPlayersThenSpreadsEveryone() {
        // No player has joined yet, and the console's start leaves the game in the lobby.
        run("cmd console start");
        assertEquals(GameState.LOBBY, plugin.getGameState());

        run("join alice", "join bob", "join carol", "cmd alice start");
        Player alice = server.getPlayer("alice");
        // Without op or chunkecho.start, the refusal is the first message alice receives.
        assertEquals("You do not have permission to do that.", alice.getMessages().get(0));
        assertEquals(GameState.LOBBY, plugin.getGameState());

        // The first spawn point of three lies at x 5774, z 0; a block there raises it.
        world.getBlockAt(5774, 70, 0).setBlockData(Bukkit.createBlockData(Material.STONE), false);
        alice.addPermission("chunkecho.start");
        run("cmd alice start");
        assertEquals(GameState.ACTIVE, plugin.getGameState());
        // Online players come back in join order (alice, bob, carol), and (i + 1) % 3 pairs carol
        // with alice, so all three sides get checked.
        List<Player> players = List.copyOf(server.getOnlinePlayers());
        for (int i = 0; i < players.size(); i++) {
            Location at = players.get(i).getLocation();
            // Every player stands one block above the highest non-air block of their column.
            assertEquals(world.getHighestBlockYAt(at.getBlockX(), at.getBlockZ()) + 1, at.getY());
            Location next = players.get((i + 1) % players.size()).getLocation();
            // Three corners 10000 apart lie 10000 / √3 ≈ 5773.5 from their centre, which matches
            // the x 5774 above; the delta of 2 leaves room for inexact positions.
            assertEquals(10000, Math.hypot(at.getX() - next.getX(), at.getZ() - next.getZ()), 2);
        }
        // The stone at y 70 plus one gives 71, so alice got the first spawn point.
        assertEquals(71, alice.getLocation().getY());

        run("cmd alice start");
        assertEquals("The game has already started.", alice.getMessages().get(alice.getMessages().size() - 1));
    }

    @Test
    void placeAndBreakCopyToEveryLoadedChunk() {
        startGame();
        // Block -1, 64, -1 lies in chunk -1, -1 at relative 15, 15 (-1 >> 4 is -1 and -1 & 15 is
        // 15), so the copies land at 15, 15 of each chunk.
        run("place alice -1 64 -1 IRON_BLOCK");
        assertInEveryChunk(Material.IRON_BLOCK, 15, 64, 15);
        // Copies go by relative spot, so the world origin stays air.
        assertEquals(Material.AIR, typeAt(0, 64, 0));
        // Breaking the copy in chunk 0, 0, rather than the block that was placed, clears the spot
        // in every chunk.
        run("break alice 15 64 15");
        assertInEveryChunk(Material.AIR, 15, 64, 15);
    }

    @Test
    void rightClickCopiesTheStateOfListedBlocksATickLater() {
        startGame();
        run("place alice 2 64 2 OAK_DOOR", "place alice 3 64 3 IRON_BLOCK");
        // The door's upper half at y 65 is copied along with the lower half.
        assertInEveryChunk(Material.OAK_DOOR, 2, 65, 2);
        run("click alice 2 65 2", "click alice 3 64 3");
        // x 18 is 2 + 16, the copy in chunk 1, 0, and right after the click it is still shut.
        assertFalse(world.getBlockAt(18, 64, 2).getBlockData().isOpen());
        server.tick();
        // After the tick both halves of the copy are open, although the click hit only the top
        // half.
        assertTrue(world.getBlockAt(18, 64, 2).getBlockData().isOpen());
        assertTrue(world.getBlockAt(18, 65, 2).getBlockData().isOpen());
        // The iron block's copy at 19 (3 + 16) reports closed.
        assertFalse(world.getBlockAt(19, 64, 3).getBlockData().isOpen());
    }

    @Test
    void bucketsCopyWhatTheBlockBecomesATickLater() {
        startGame();
        run("empty alice 5 64 5");
        // 21 is 5 + 16, and the water copy waits for the tick.
        assertEquals(Material.AIR, typeAt(21, 64, 5));
        server.tick();
        assertInEveryChunk(Material.WATER, 5, 64, 5);
        run("fill alice 5 64 5", "place alice 4 64 5 OAK_SLAB", "empty alice 4 64 5");
        server.tick();
        assertInEveryChunk(Material.AIR, 5, 64, 5);
        // Filling from the waterlogged slab leaves a slab, so the copies stay slabs.
        run("fill alice 4 64 5");
        server.tick();
        assertInEveryChunk(Material.OAK_SLAB, 4, 64, 5);
    }

    @Test
    void signTextIsCopiedAndReplayedUntilTheSignIsReplaced() {
        startGame();
        run("place alice 6 64 6 OAK_SIGN");
        // getState returns a snapshot, and the edits below reach the world only through update.
        Sign source = (Sign) world.getBlockAt(6, 64, 6).getState();
        source.getSide(Side.BACK).line(1, Component.text("back"));
        source.getSide(Side.BACK).setGlowingText(true);
        source.getSide(Side.FRONT).setColor(DyeColor.RED);
        source.setWaxed(true);
        source.update(true, false);
        run("sign alice 6 64 6 Hello|World");
        // 22 is 6 + 16, and before the tick the copy's front line is still empty.
        assertEquals(Component.empty(), ((Sign) world.getBlockAt(22, 64, 6).getState()).getSide(Side.FRONT).line(0));
        server.tick();
        assertSignCopied((Sign) world.getBlockAt(22, 64, 6).getState());

        // Chunk 5, 5 loads after the text was set, and its copy at 86 (5 × 16 + 6) gets the same
        // text after a tick.
        run("load 5 5");
        server.tick();
        assertSignCopied((Sign) world.getBlockAt(86, 64, 86).getState());

        // Replacing the sign with iron drops its text, so the new sign is blank and chunk 6, 6
        // (102 = 96 + 6) gets no text.
        run("place alice 6 64 6 IRON_BLOCK", "place alice 6 64 6 OAK_SIGN", "load 6 6");
        server.tick();
        assertEquals(Component.empty(), ((Sign) world.getBlockAt(102, 64, 102).getState()).getSide(Side.FRONT).line(0));
    }

    private void assertSignCopied(Sign copy) {
        // Checks each property set on the source sign: both front lines, the front colour, the
        // back line and its glow, and the wax.
        SignSide front = copy.getSide(Side.FRONT);
        SignSide back = copy.getSide(Side.BACK);
        assertEquals(Component.text("Hello"), front.line(0));
        assertEquals(Component.text("World"), front.line(1));
        assertEquals(DyeColor.RED, front.getColor());
        assertEquals(Component.text("back"), back.line(1));
        assertTrue(back.isGlowingText());
        assertTrue(copy.isWaxed());
    }

    @Test
    void igniteCopiesFireOrTheLitBlock() {
        startGame();
        // The fire copies are checked before any tick, the campfire copies only after one.
        run("ignite 7 64 7", "place alice 8 64 7 CAMPFIRE", "ignite 8 64 7");
        assertInEveryChunk(Material.FIRE, 7, 64, 7);
        server.tick();
        assertInEveryChunk(Material.CAMPFIRE, 8, 64, 7);
    }

    @Test
    void hangingEntitiesAreCopiedOnceIntoEveryLoadedChunk() {
        startGame();
        // Counted before hanging; the painting and both frames lie in chunk 0, 0, so no chunk is
        // added.
        int chunks = world.getLoadedChunks().length;
        run("hang alice 8 65 8 PAINTING NORTH AZTEC", "hang alice 9 65 8 ITEM_FRAME EAST",
                "hang alice 10 65 8 GLOW_ITEM_FRAME WEST");
        // Equal counts mean one of each kind per loaded chunk, with the original included.
        assertEquals(chunks, count(EntityType.PAINTING));
        assertEquals(chunks, count(EntityType.ITEM_FRAME));
        assertEquals(chunks, count(EntityType.GLOW_ITEM_FRAME));
        for (Entity entity : world.getEntities()) {
            if (entity instanceof Painting painting) {
                assertEquals(Art.AZTEC, painting.getArt());
                assertEquals(BlockFace.NORTH, painting.getFacing());
                // & 0xF keeps the x within its chunk, which is 8 for every copy.
                assertEquals(8, painting.getLocation().getBlockX() & 0xF);
            }
        }
        // 26 is 10 + 16: the glow frame's copy in chunk 1, 0 keeps its WEST facing.
        assertTrue(world.getEntities().stream().anyMatch(e -> e instanceof Hanging h && h.getFacing() == BlockFace.WEST
                && e.getType() == EntityType.GLOW_ITEM_FRAME && e.getLocation().getBlockX() == 26));
    }

    @Test
    void primedTntIsCopiedOnceWithTheSameFuse() {
        startGame();
        run("spawn TNT DEFAULT 9 64 9 40");
        // The original and its copies add up to one TNT per loaded chunk.
        assertEquals(world.getLoadedChunks().length, count(EntityType.TNT));
        // The cast holds because only TNT has been spawned in this world.
        assertTrue(world.getEntities().stream().allMatch(e -> ((TNTPrimed) e).getFuseTicks() == 40));
    }

    @Test
    void builtGolemsGetOneTwinEachAndClearTheCopiedStructure() {
        startGame();
        int chunks = world.getLoadedChunks().length;
        // A T of four iron blocks topped by a carved pumpkin at x 10, z 10, which the echo copies
        // into each chunk.
        run("place alice 10 64 10 IRON_BLOCK", "place alice 10 65 10 IRON_BLOCK", "place alice 9 65 10 IRON_BLOCK",
                "place alice 11 65 10 IRON_BLOCK", "place alice 10 66 10 CARVED_PUMPKIN");
        run("spawn IRON_GOLEM BUILD_IRONGOLEM 10.5 64 10.5");
        assertEquals(chunks, count(EntityType.IRON_GOLEM));
        // In chunk 1, 0 the copied body (26, 64), left arm (25, 65) and head (26, 66) are gone.
        assertEquals(Material.AIR, typeAt(26, 64, 10));
        assertEquals(Material.AIR, typeAt(25, 65, 10));
        assertEquals(Material.AIR, typeAt(26, 66, 10));

        run("place alice 4 64 12 SNOW_BLOCK", "place alice 4 65 12 SNOW_BLOCK", "place alice 4 66 12 JACK_O_LANTERN");
        run("spawn SNOW_GOLEM BUILD_SNOWMAN 4.5 64 12.5");
        assertEquals(chunks, count(EntityType.SNOW_GOLEM));
        // The snow golem's copied lantern at 20 (4 + 16) is cleared as well.
        assertEquals(Material.AIR, typeAt(20, 66, 12));
    }

    @Test
    void onlySpawnerMobsAreCopied() {
        startGame();
        run("spawn ZOMBIE SPAWNER 11 64 11", "spawn ZOMBIE DEFAULT 12 64 12");
        // The SPAWNER zombie counts once per loaded chunk, while the DEFAULT one adds only itself,
        // hence the + 1.
        assertEquals(world.getLoadedChunks().length + 1, count(EntityType.ZOMBIE));
    }

    @Test
    void chunksLoadedLaterReplayThePatternOfTheCurrentGameOnly() {
        startGame();
        // Chunk 4, 4 loads after the block was placed, so its spot is 64 + 3, 64 + 5 = 67, 69.
        run("place alice 3 64 5 IRON_BLOCK", "load 4 4");
        assertEquals(Material.AIR, typeAt(67, 64, 69));
        server.tick();
        assertEquals(Material.IRON_BLOCK, typeAt(67, 64, 69));

        // Back in the lobby by hand, chunk 5, 5 (83, 85) then gets nothing.
        plugin.setGameState(GameState.LOBBY);
        run("load 5 5");
        server.tick();
        assertEquals(Material.AIR, typeAt(83, 64, 85));

        // A new game starts, and chunk 6, 6 (99, 101) does not get the block placed in the
        // previous game.
        run("cmd alice start", "load 6 6");
        server.tick();
        assertEquals(Material.AIR, typeAt(99, 64, 101));
    }
}
