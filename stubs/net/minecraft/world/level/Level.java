// Stand-in for Minecraft 1.21.1 (see README): a world that holds blocks, block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    // Reading it also registers the vanilla blocks, as the game's bootstrap does before any level exists.
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    public final Random random = new Random();
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    /**
     * Fixed at 63 in every dimension; the game reads it from the level's generator settings.
     */
    public int getSeaLevel() {
        return 63;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    /** Sets the block; an {@link EntityBlock} gets a new block entity, the old one is dropped. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored, nothing updates neighbours, the result is always true, and a block
        // entity is replaced even for the same block; the game keeps that block entity and returns
        // false when nothing changed.
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) setBlockEntity(blockEntity);
        }
        return true;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    protected Collection<BlockEntity> blockEntities() {
        return blockEntities.values();
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    /** The entities, other than {@code except}, whose boxes intersect {@code box} and pass the predicate. */
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities)
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(entity))
                found.add(entity);
        return found;
    }

    /**
     * Walks the blocks along the segment and returns the first non-air block it enters (each a full cube),
     * the one holding the start included, or a miss at the end.
     */
    public BlockHitResult clip(ClipContext context) {
        // The context's block and fluid modes are never read; the game tests each block's
        // collision or outline shape and fluids when asked.
        Vec3 from = context.getFrom();
        Vec3 d = context.getTo().subtract(from);
        int[] cell = {Mth.floor(from.x), Mth.floor(from.y), Mth.floor(from.z)};
        double[] start = {from.x, from.y, from.z};
        double[] delta = {d.x, d.y, d.z};
        int[] step = new int[3];
        double[] next = new double[3];
        double[] span = new double[3];
        for (int a = 0; a < 3; a++) {
            step[a] = (int) Math.signum(delta[a]);
            span[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / delta[a]);
            next[a] = step[a] == 0 ? Double.POSITIVE_INFINITY
                    : (step[a] > 0 ? cell[a] + 1 - start[a] : start[a] - cell[a]) * span[a];
        }
        double t = 0.0;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (!getBlockState(pos).isAir()) return new BlockHitResult(from.add(d.scale(t)), pos, false);
            int a = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            t = next[a];
            next[a] += span[a];
            cell[a] += step[a];
        }
        return BlockHitResult.miss(context.getTo());
    }

    /** Asks the provider registered for the block entity's type at {@code pos}. */
    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }
}
