// Stand-in for the Paper server API (see README.md): a flat world in memory (STONE below y 64, AIR from 64 up) with chunks and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;

public final class World {
    private record Pos(int x, int y, int z) {}

    private final Map<Pos, BlockData> blocks = new HashMap<>();
    private final Map<Pos, Sign> signs = new HashMap<>();
    /**
     * Chunks never unload here, while a server unloads chunks that nothing keeps loaded.
     */
    private final Set<Pos> loadedChunks = new LinkedHashSet<>();
    private final List<Entity> entities = new ArrayList<>();

    public World() {
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) loadedChunks.add(new Pos(x, 0, z));
    }

    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Sign getSign(int x, int y, int z) { return signs.get(new Pos(x, y, z)); }
    public void setSign(int x, int y, int z, Sign sign) { signs.put(new Pos(x, y, z), sign); }
    /**
     * This only wraps the coordinates and loads nothing, unlike Bukkit, whose getChunkAt loads or
     * generates the chunk.
     */
    public Chunk getChunkAt(int x, int z) { return new Chunk(this, x, z); }
    public boolean isChunkLoaded(int x, int z) { return loadedChunks.contains(new Pos(x, 0, z)); }
    public Chunk[] getLoadedChunks() { return loadedChunks.stream().map(p -> getChunkAt(p.x(), p.z())).toArray(Chunk[]::new); }
    public List<Entity> getEntities() { return List.copyOf(entities); }
    public void addEntity(Entity entity) { entities.add(entity); }

    public BlockData getBlockData(int x, int y, int z) {
        BlockData data = blocks.get(new Pos(x, y, z));
        return data != null ? data.clone() : Bukkit.createBlockData(y < 64 ? Material.STONE : Material.AIR);
    }

    /** A sign turned into another block loses its text. */
    public void setBlockData(int x, int y, int z, BlockData data) {
        blocks.put(new Pos(x, y, z), data.clone());
        if (!Tag.ALL_SIGNS.isTagged(data.getMaterial())) signs.remove(new Pos(x, y, z));
    }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) {
            if (getBlockData(x, y, z).getMaterial() != Material.AIR) return y;
        }
        return getMinHeight();
    }

    public void loadChunk(int x, int z) {
        if (loadedChunks.add(new Pos(x, 0, z))) {
            Bukkit.getServer().getPluginManager().callEvent(new ChunkLoadEvent(getChunkAt(x, z)));
        }
    }

    /** Makes an entity at a spot without adding it to the world. */
    public <T extends Entity> T create(Class<T> type, Location at) {
        try {
            T entity = type.getDeclaredConstructor().newInstance();
            entity.teleport(at);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type + " cannot be spawned", e);
        }
    }

    public <T extends Entity> T spawn(Location at, Class<T> type, SpawnReason reason, Consumer<? super T> function) {
        T entity = create(type, at);
        function.accept(entity);
        EntitySpawnEvent event = entity instanceof LivingEntity living
                ? new CreatureSpawnEvent(living, reason) : new EntitySpawnEvent(entity);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) entities.add(entity);
        return entity;
    }

    public Entity spawnEntity(Location at, EntityType type, SpawnReason reason, Consumer<? super Entity> function) {
        return spawn(at, type.getEntityClass(), reason, function);
    }
}
