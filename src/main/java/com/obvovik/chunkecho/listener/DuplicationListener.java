/*
 * Copies every player-made block change in one chunk to the same chunk-relative position in every
 * other loaded chunk of that world, and records it in a pattern keyed by relative x, z and
 * absolute y. Block, bucket, interaction, ignite and sign events all end in duplicateBlockData or
 * duplicateSign, which walk the other chunks through forEachOtherLoadedChunk. Paintings, item
 * frames, primed TNT, built golems and spawner mobs are copied as new entities tagged with the
 * duplicate metadata key, so their spawn events are not mirrored again. Chunks that load later get
 * the recorded pattern replayed a tick after loading, and resetPattern empties both maps.
 */
package com.obvovik.chunkecho.listener;

import com.obvovik.chunkecho.ChunkEcho;
import com.obvovik.chunkecho.GameState;
import com.obvovik.chunkecho.util.CompatConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.GlowItemFrame;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Snowman;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Mirrors changes made in one chunk into every other loaded chunk.
 * Every block change in one chunk is copied to the same chunk-relative
 * position in all other loaded chunks, and the change is remembered as a
 * chunk-relative pattern so chunks that load later are caught up.
 */
public class DuplicationListener implements Listener {

    private final ChunkEcho plugin;

    /** Pattern of block changes to replay into chunks as they load. */
    private final Map<Integer, BlockData> blockPattern = new HashMap<>();

    /** Sign text mirrored in addition to the block data itself. */
    private final Map<Integer, SignSnapshot> signPattern = new HashMap<>();

    public DuplicationListener(ChunkEcho plugin) {
        this.plugin = plugin;
    }

    /**
     * Clears both the block pattern and the sign pattern, so chunks that load afterwards receive
     * no replayed changes until new ones are recorded.
     */
    public void resetPattern() {
        blockPattern.clear();
        signPattern.clear();
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        // Every mirroring handler returns early outside the ACTIVE state, so nothing is copied or
        // recorded then.
        if (plugin.getGameState() != GameState.ACTIVE) return;
        Block placed = event.getBlockPlaced();
        // The placed block's current data is copied, so its rotation, half and other states match
        // in every mirrored chunk.
        duplicateBlockData(placed, placed.getBlockData());
        // Doors, beds and tall plants set more than one block, and each of them is mirrored.
        if (event instanceof BlockMultiPlaceEvent multiPlace) {
            for (BlockState state : multiPlace.getReplacedBlockStates()) {
                // Each replaced state is used only for its position; the data copied is what that
                // block holds now, after the placement.
                duplicateBlockData(state.getBlock(), state.getBlock().getBlockData());
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (plugin.getGameState() != GameState.ACTIVE) return;
        // A break is mirrored as plain air at the same relative position, and the pattern records
        // air so later-loaded chunks lose that block too.
        duplicateBlockData(event.getBlock(), Bukkit.createBlockData(Material.AIR));
    }

    /**
     * Mirrors the state of doors, trapdoors, buttons, fence gates, crops,
     * sweet berry bushes, cocoa and levers after a right-click. The clicked
     * block's data is copied one tick later, once the interaction has applied.
     */
    @EventHandler(ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (plugin.getGameState() != GameState.ACTIVE) return;
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Block block = event.getClickedBlock();
        if (block == null) return;
        // Other right-clicks, such as opening chests, are not mirrored.
        if (!isDuplicableInteraction(block.getType())) return;

        // The task runs next tick, so re-check that the chunk is still loaded.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // x >> 4 gives the chunk coordinate, including for negatives: x = -17 gives chunk -2.
            if (block.getWorld().isChunkLoaded(block.getX() >> 4, block.getZ() >> 4)) {
                duplicateBlockData(block, block.getBlockData());
                // A door's other half opens and closes with it, so it is mirrored too.
                if (block.getBlockData() instanceof Door door) {
                    // The other half is the block below a top half or above a bottom half, so both
                    // halves stay open or closed together.
                    Block other = block.getRelative(door.getHalf() == Bisected.Half.TOP ? BlockFace.DOWN : BlockFace.UP);
                    duplicateBlockData(other, other.getBlockData());
                }
            }
        });
    }

    /**
     * True for every door, trapdoor, button, fence gate and crop tag member, plus sweet berry
     * bushes, cocoa and levers; these are the blocks whose right-click state onInteract copies.
     */
    private boolean isDuplicableInteraction(Material material) {
        return Tag.DOORS.isTagged(material)
                || Tag.TRAPDOORS.isTagged(material)
                || Tag.BUTTONS.isTagged(material)
                || Tag.FENCE_GATES.isTagged(material)
                || Tag.CROPS.isTagged(material)
                || material == Material.SWEET_BERRY_BUSH
                || material == Material.COCOA
                || material == Material.LEVER;
    }

    @EventHandler(ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        if (plugin.getGameState() != GameState.ACTIVE) return;
        Block block = event.getBlock();
        // Reading the fluid data must be deferred by a tick.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (block.getWorld().isChunkLoaded(block.getX() >> 4, block.getZ() >> 4)) {
                duplicateBlockData(block, block.getBlockData());
            }
        });
    }

    @EventHandler(ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent event) {
        if (plugin.getGameState() != GameState.ACTIVE) return;
        Block block = event.getBlock();
        // The position becomes air, or a waterlogged block only loses its water, so it is read a tick
        // later.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (block.getWorld().isChunkLoaded(block.getX() >> 4, block.getZ() >> 4)) {
                duplicateBlockData(block, block.getBlockData());
            }
        });
    }

    @EventHandler(ignoreCancelled = true)
    public void onSignChange(SignChangeEvent event) {
        if (plugin.getGameState() != GameState.ACTIVE) return;

        Block block = event.getBlock();
        // Text is applied after this event, so mirror it a tick later.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (block.getWorld().isChunkLoaded(block.getX() >> 4, block.getZ() >> 4)) {
                duplicateSign(block);
            }
        });
    }

    private void duplicateSign(Block source) {
        // Only a block whose state is a Sign is copied; anything else is neither mirrored nor
        // recorded.
        if (!(source.getState() instanceof Sign sourceSign)) return;
        World world = source.getWorld();
        Chunk sourceChunk = source.getChunk();
        // & 0xF keeps the low four bits, the position inside the chunk: x = -17 gives 15, and
        // chunk -2 starts at -32, so -32 + 15 = -17.
        int relX = source.getX() & 0xF;
        int relZ = source.getZ() & 0xF;
        int y = source.getY();

        forEachOtherLoadedChunk(world, sourceChunk, chunk -> {
            int targetX = (chunk.getX() << 4) + relX;
            int targetZ = (chunk.getZ() << 4) + relZ;
            Block targetBlock = world.getBlockAt(targetX, y, targetZ);
            // Text is only written where the target already holds a sign, normally the one
            // mirrored when the sign was placed.
            if (targetBlock.getState() instanceof Sign targetSign) {
                copySignSide(sourceSign.getSide(Side.FRONT), targetSign.getSide(Side.FRONT));
                copySignSide(sourceSign.getSide(Side.BACK), targetSign.getSide(Side.BACK));
                targetSign.setWaxed(sourceSign.isWaxed());
                targetSign.update(true, false); // force the update, without physics
            }
        });

        // The snapshot is stored after mirroring, so chunks that load later get the same text
        // through applyPattern.
        signPattern.put(patternKey(relX, relZ, y), captureSignSnapshot(sourceSign));
    }

    private void copySignSide(SignSide source, SignSide target) {
        target.setGlowingText(source.isGlowingText());
        target.setColor(source.getColor());
        // A sign side holds four lines, indices 0 to 3.
        for (int i = 0; i < 4; i++) {
            target.line(i, source.line(i));
        }
    }

    /**
     * Copies each line, glow flag and colour of both sides and the waxed flag into a new snapshot,
     * so the pattern keeps the text once the source sign changes or unloads.
     */
    private SignSnapshot captureSignSnapshot(Sign sign) {
        SignSnapshot snapshot = new SignSnapshot();
        SignSide front = sign.getSide(Side.FRONT);
        SignSide back = sign.getSide(Side.BACK);
        for (int i = 0; i < 4; i++) {
            snapshot.frontLines[i] = front.line(i);
            snapshot.backLines[i] = back.line(i);
        }
        snapshot.frontGlowing = front.isGlowingText();
        snapshot.backGlowing = back.isGlowingText();
        snapshot.frontColor = front.getColor();
        snapshot.backColor = back.getColor();
        snapshot.waxed = sign.isWaxed();
        return snapshot;
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockIgnite(BlockIgniteEvent event) {
        if (plugin.getGameState() != GameState.ACTIVE) return;
        Block block = event.getBlock();
        // Flint and steel lights a campfire or candle in place instead of setting fire, so its state
        // is read a tick later.
        if (!block.getType().isAir()) {
            // A non-air target means the ignite lit an existing block, so that block's new data is
            // copied a tick later rather than fire.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (block.getWorld().isChunkLoaded(block.getX() >> 4, block.getZ() >> 4)) {
                    duplicateBlockData(block, block.getBlockData());
                }
            });
            return;
        }
        // An ignite at an air position becomes fire in every other loaded chunk and in the
        // pattern.
        duplicateBlockData(block, Bukkit.createBlockData(Material.FIRE));
    }

    @EventHandler(ignoreCancelled = true)
    public void onHangingPlace(HangingPlaceEvent event) {
        if (plugin.getGameState() != GameState.ACTIVE) return;
        duplicateHanging(event.getEntity(), event.getBlockFace());
    }

    private void duplicateHanging(Hanging source, BlockFace face) {
        World world = source.getWorld();
        // The anchor is the block holding the hanging entity's location, and its chunk-relative
        // coordinates place each copy.
        Block anchor = source.getLocation().getBlock();
        Chunk sourceChunk = anchor.getChunk();
        int relX = anchor.getX() & 0xF;
        int relZ = anchor.getZ() & 0xF;
        int y = anchor.getY();

        forEachOtherLoadedChunk(world, sourceChunk, chunk -> {
            int targetX = (chunk.getX() << 4) + relX;
            int targetZ = (chunk.getZ() << 4) + relZ;
            Location targetLoc = new Location(world, targetX, y, targetZ);

            // GlowItemFrame is tested before ItemFrame because it is a subtype and would otherwise
            // be spawned as a plain frame; other hanging kinds are not copied.
            if (source instanceof Painting srcPainting) {
                world.spawn(targetLoc, Painting.class, CreatureSpawnEvent.SpawnReason.CUSTOM, painting -> {
                    // The true argument forces the facing even if the copy would not otherwise fit
                    // there.
                    painting.setFacingDirection(face, true);
                    painting.setArt(srcPainting.getArt(), true);
                    painting.setMetadata(ChunkEcho.DUPLICATE_METADATA_KEY, new FixedMetadataValue(plugin, true));
                });
            } else if (source instanceof GlowItemFrame srcFrame) {
                world.spawn(targetLoc, GlowItemFrame.class, CreatureSpawnEvent.SpawnReason.CUSTOM, frame -> {
                    frame.setFacingDirection(face, true);
                    frame.setItem(srcFrame.getItem());
                    frame.setRotation(srcFrame.getRotation());
                    frame.setMetadata(ChunkEcho.DUPLICATE_METADATA_KEY, new FixedMetadataValue(plugin, true));
                });
            } else if (source instanceof ItemFrame srcFrame) {
                world.spawn(targetLoc, ItemFrame.class, CreatureSpawnEvent.SpawnReason.CUSTOM, frame -> {
                    frame.setFacingDirection(face, true);
                    frame.setItem(srcFrame.getItem());
                    frame.setRotation(srcFrame.getRotation());
                    frame.setMetadata(ChunkEcho.DUPLICATE_METADATA_KEY, new FixedMetadataValue(plugin, true));
                });
            }
        });
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntitySpawn(EntitySpawnEvent event) {
        if (plugin.getGameState() != GameState.ACTIVE) return;
        Entity entity = event.getEntity();
        // Copies spawned by this listener carry the duplicate key, so they are skipped here
        // instead of being mirrored again.
        if (entity.hasMetadata(ChunkEcho.DUPLICATE_METADATA_KEY)) return;

        if (entity instanceof TNTPrimed tnt) {
            duplicateTnt(tnt);
        }
    }

    /**
     * Each copy spawns at the centre of the matching block with the source's remaining fuse, so
     * all copies explode at about the same time.
     */
    private void duplicateTnt(TNTPrimed source) {
        Block sourceBlock = source.getLocation().getBlock();
        World world = source.getWorld();
        Chunk sourceChunk = sourceBlock.getChunk();
        int relX = sourceBlock.getX() & 0xF;
        int relZ = sourceBlock.getZ() & 0xF;
        int y = sourceBlock.getY();
        int fuseTicks = source.getFuseTicks();

        forEachOtherLoadedChunk(world, sourceChunk, chunk -> {
            double targetX = (chunk.getX() << 4) + relX + 0.5;
            double targetZ = (chunk.getZ() << 4) + relZ + 0.5;
            Location targetLoc = new Location(world, targetX, y, targetZ);

            world.spawn(targetLoc, TNTPrimed.class, CreatureSpawnEvent.SpawnReason.CUSTOM, tnt -> {
                tnt.setFuseTicks(fuseTicks);
                tnt.setMetadata(ChunkEcho.DUPLICATE_METADATA_KEY, new FixedMetadataValue(plugin, true));
            });
        });
    }

    @EventHandler(ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (plugin.getGameState() != GameState.ACTIVE) return;
        if (event.getEntity().hasMetadata(ChunkEcho.DUPLICATE_METADATA_KEY)) return;

        if (event.getEntityType() == EntityType.IRON_GOLEM
                && event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.BUILD_IRONGOLEM) {
            // Only golems built from blocks are handled here; other iron golem or snow golem
            // spawns are not mirrored.
            duplicateBuiltGolem((IronGolem) event.getEntity(), IronGolem.class, IRON_GOLEM_STRUCTURE);
        } else if (event.getEntityType() == CompatConstants.SNOW_GOLEM
                && event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.BUILD_SNOWMAN) {
            duplicateBuiltGolem((Snowman) event.getEntity(), Snowman.class, SNOWMAN_STRUCTURE);
        } else if (event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER) {
            duplicateSpawnerMob(event.getEntity());
        }
    }

    private void duplicateSpawnerMob(LivingEntity source) {
        Block sourceBlock = source.getLocation().getBlock();
        World world = source.getWorld();
        Chunk sourceChunk = sourceBlock.getChunk();
        int relX = sourceBlock.getX() & 0xF;
        int relZ = sourceBlock.getZ() & 0xF;
        int y = sourceBlock.getY();
        EntityType type = source.getType();

        forEachOtherLoadedChunk(world, sourceChunk, chunk -> {
            double targetX = (chunk.getX() << 4) + relX + 0.5;
            double targetZ = (chunk.getZ() << 4) + relZ + 0.5;
            Location targetLoc = new Location(world, targetX, y, targetZ);

            // The copy is tagged inside the spawn callback, so the key is already set when its
            // CreatureSpawnEvent reaches onCreatureSpawn and returns early.
            world.spawnEntity(targetLoc, type, CreatureSpawnEvent.SpawnReason.CUSTOM,
                    entity -> entity.setMetadata(ChunkEcho.DUPLICATE_METADATA_KEY, new FixedMetadataValue(plugin, true)));
        });
    }

    // ===== Iron golem / snow golem =====

    /**
     * Materials of a built iron golem / snowman structure. The mirrored
     * structure blocks in the other chunks are cleared back to air when the
     * twin golems are spawned there.
     */
    private static final Set<Material> IRON_GOLEM_STRUCTURE = EnumSet.of(
            Material.IRON_BLOCK, Material.CARVED_PUMPKIN, Material.JACK_O_LANTERN);
    private static final Set<Material> SNOWMAN_STRUCTURE = EnumSet.of(
            Material.SNOW_BLOCK, Material.CARVED_PUMPKIN, Material.JACK_O_LANTERN);

    /**
     * Spawns a golem of the given class at the matching position in each other loaded chunk and
     * clears the structure blocks the mirrored build left there, since those copies did not become
     * golems by themselves.
     */
    private <T extends Entity> void duplicateBuiltGolem(T source, Class<T> golemClass, Set<Material> structureMaterials) {
        Block sourceBlock = source.getLocation().getBlock();
        World world = source.getWorld();
        Chunk sourceChunk = sourceBlock.getChunk();
        int relX = sourceBlock.getX() & 0xF;
        int relZ = sourceBlock.getZ() & 0xF;
        int y = sourceBlock.getY();

        // Offsets are found once, in the first other chunk that has structure blocks, and reused
        // for every chunk, so all mirrors are cleared in the same shape.
        List<int[]> structureOffsets = detectStructureOffsets(
                world, sourceChunk, relX, relZ, y, structureMaterials);

        forEachOtherLoadedChunk(world, sourceChunk, chunk -> {
            int targetX = (chunk.getX() << 4) + relX;
            int targetZ = (chunk.getZ() << 4) + relZ;

            // 0.5 is added on x and z to stand the golem in the centre of its block.
            Location targetLoc = new Location(world, targetX + 0.5, y, targetZ + 0.5);
            world.spawn(targetLoc, golemClass, CreatureSpawnEvent.SpawnReason.CUSTOM,
                    golem -> golem.setMetadata(ChunkEcho.DUPLICATE_METADATA_KEY, new FixedMetadataValue(plugin, true)));

            for (int[] offset : structureOffsets) {
                // Clearing without physics keeps neighbouring blocks from updating or dropping as
                // the structure vanishes.
                world.getBlockAt(targetX + offset[0], y + offset[1], targetZ + offset[2])
                        .setBlockData(AIR_DATA, false);
            }
        });
    }

    /**
     * Shared air data for clearing golem structures.
     */
    private static final BlockData AIR_DATA = Bukkit.createBlockData(Material.AIR);

    /**
     * Returns offsets (relative to the golem's feet) of structure blocks found
     * around the mirrored position in the first other loaded chunk that has
     * any. Empty if none is found - the caller then clears nothing.
     */
    private List<int[]> detectStructureOffsets(World world, Chunk sourceChunk, int relX, int relZ,
            int y, Set<Material> structureMaterials) {
        for (Chunk chunk : world.getLoadedChunks()) {
            // The source chunk is skipped because its structure has already become the real golem.
            if (chunk.getX() == sourceChunk.getX() && chunk.getZ() == sourceChunk.getZ()) continue;

            int baseX = (chunk.getX() << 4) + relX;
            int baseZ = (chunk.getZ() << 4) + relZ;

            List<int[]> offsets = new ArrayList<>();
            // Golem structures fit inside a 3x3x3 region above the feet block.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (int dy = 0; dy <= 2; dy++) {
                        // With dx and dz from -1 to 1 and dy from 0 to 2, 27 positions are checked
                        // around and above the mirrored feet block.
                        Material material = world.getBlockAt(baseX + dx, y + dy, baseZ + dz).getType();
                        if (structureMaterials.contains(material)) {
                            offsets.add(new int[]{dx, dy, dz});
                        }
                    }
                }
            }

            // The first chunk giving a non-empty list wins; the rest are not scanned.
            if (!offsets.isEmpty()) return offsets;
        }
        return Collections.emptyList();
    }

    /**
     * Writes the given data at the same relative position in every other loaded chunk, then
     * records it in the pattern for chunks that load later.
     */
    private void duplicateBlockData(Block source, BlockData data) {
        World world = source.getWorld();
        Chunk sourceChunk = source.getChunk();
        int relX = source.getX() & 0xF;
        int relZ = source.getZ() & 0xF;
        int y = source.getY();

        // Positions outside the world's build height are neither mirrored nor recorded.
        if (y < world.getMinHeight() || y >= world.getMaxHeight()) return;

        forEachOtherLoadedChunk(world, sourceChunk, chunk -> {
            int targetX = (chunk.getX() << 4) + relX;
            int targetZ = (chunk.getZ() << 4) + relZ;
            Block target = world.getBlockAt(targetX, y, targetZ);
            // applyPhysics=false prevents physics cascades
            target.setBlockData(data, false);
        });

        // For relX 3, relZ 5 and y -64 the key is 3 | 80 | (448 << 8) = 114771.
        int key = patternKey(relX, relZ, y);
        // A later change at the same key replaces the earlier one, so the pattern holds only the
        // last data per position.
        blockPattern.put(key, data);
        // Replacing a sign with another block drops its mirrored text as well.
        if (!Tag.ALL_SIGNS.isTagged(data.getMaterial())) {
            signPattern.remove(key);
        }
    }

    /**
     * Runs the action for every loaded chunk except the source chunk.
     */
    private void forEachOtherLoadedChunk(World world, Chunk sourceChunk, Consumer<Chunk> action) {
        for (Chunk chunk : world.getLoadedChunks()) {
            // Chunks are compared by coordinates; the world is the same because only its loaded
            // chunks are walked.
            if (chunk.getX() == sourceChunk.getX() && chunk.getZ() == sourceChunk.getZ()) continue;
            action.accept(chunk);
        }
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // With an empty block pattern there is nothing to replay, and the sign pattern is skipped
        // too.
        if (plugin.getGameState() != GameState.ACTIVE || blockPattern.isEmpty()) return;

        Chunk chunk = event.getChunk();
        int chunkX = chunk.getX();
        int chunkZ = chunk.getZ();
        World world = chunk.getWorld();

        // Applied one tick after the load, if the chunk is still loaded.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The chunk may unload during the tick before the task runs; the task then does
            // nothing.
            if (!world.isChunkLoaded(chunkX, chunkZ)) return;
            applyPattern(world, chunkX, chunkZ);
        });
    }

    /**
     * Replays every recorded block and then every recorded sign into one chunk, placing each at
     * the chunk's origin plus the relative x and z decoded from its key.
     */
    private void applyPattern(World world, int chunkX, int chunkZ) {
        for (Map.Entry<Integer, BlockData> entry : blockPattern.entrySet()) {
            int key = entry.getKey();
            int y = decodeY(key);
            // A recorded y outside this world's height range is skipped.
            if (y < world.getMinHeight() || y >= world.getMaxHeight()) continue;

            int x = (chunkX << 4) + decodeRelX(key);
            int z = (chunkZ << 4) + decodeRelZ(key);
            Block block = world.getBlockAt(x, y, z);
            BlockData data = entry.getValue();

            // Blocks that already match are not rewritten, which avoids needless block updates on
            // chunks that already hold the pattern.
            if (!block.getBlockData().matches(data)) {
                block.setBlockData(data, false);
            }
        }

        // Signs are applied after blocks, so the sign block recorded in the block pattern is there
        // before its text is written.
        for (Map.Entry<Integer, SignSnapshot> entry : signPattern.entrySet()) {
            int key = entry.getKey();
            int y = decodeY(key);
            int x = (chunkX << 4) + decodeRelX(key);
            int z = (chunkZ << 4) + decodeRelZ(key);
            Block block = world.getBlockAt(x, y, z);
            if (block.getState() instanceof Sign sign) {
                applySignSnapshot(sign, entry.getValue());
                sign.update(true, false);
            }
        }
    }

    // ===== Pattern key encoding =====
    // chunk-relative x/z (0-15) + offset world y, packed into a single int.

    private static final int Y_OFFSET = 512;

    private static int patternKey(int relX, int relZ, int y) {
        // relX takes bits 0 to 3, relZ bits 4 to 7 and y + 512 the bits above, so any y of -512 or
        // above gives a non-negative value that decodes back exactly.
        return relX | (relZ << 4) | ((y + Y_OFFSET) << 8);
    }

    private static int decodeRelX(int key) {
        return key & 0xF;
    }

    private static int decodeRelZ(int key) {
        return (key >> 4) & 0xF;
    }

    private static int decodeY(int key) {
        // Reverses the offset: a key of 114771 shifted right by 8 is 448, and 448 - 512 is -64.
        return (key >> 8) - Y_OFFSET;
    }

    // ===== Sign mirroring =====

    private static final class SignSnapshot {
        /**
         * Four lines per side, matching the four lines a sign side holds.
         */
        final Component[] frontLines = new Component[4];
        final Component[] backLines = new Component[4];
        boolean frontGlowing;
        boolean backGlowing;
        DyeColor frontColor;
        DyeColor backColor;
        boolean waxed;
    }

    /**
     * Writes the stored front and back text, glow, colour and waxed flag onto a sign; the caller
     * must call update for it to take effect.
     */
    private void applySignSnapshot(Sign sign, SignSnapshot snapshot) {
        applySignSideSnapshot(sign.getSide(Side.FRONT), snapshot.frontLines, snapshot.frontGlowing, snapshot.frontColor);
        applySignSideSnapshot(sign.getSide(Side.BACK), snapshot.backLines, snapshot.backGlowing, snapshot.backColor);
        sign.setWaxed(snapshot.waxed);
    }

    /**
     * Glow and colour are set before the four lines, as copySignSide does.
     */
    private void applySignSideSnapshot(SignSide side, Component[] lines, boolean glowing, DyeColor color) {
        side.setGlowingText(glowing);
        side.setColor(color);
        for (int i = 0; i < 4; i++) {
            side.line(i, lines[i]);
        }
    }
}
