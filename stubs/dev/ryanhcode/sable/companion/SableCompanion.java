// Stand-in for Sable's companion API (see README). A sub-level's blocks and entities live in its plot, a column
// region of one extra level of the server (not its parent level); its pose carries plot coordinates into the parent.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();
    public static final ResourceKey<Level> PLOT_LEVEL = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("sable", "plots"));
    /** Plots stand this far apart along x, far from anything a parent level holds. */
    private static final int PLOT_SPACING = 100_000;

    private final List<SubLevel> subLevels = new ArrayList<>();

    private SableCompanion() {
    }

    /**
     * Makes a sub-level over {@code parent} whose plot box is sx × sy × sz, with its corner standing at
     * {@code corner}, turned {@code yawDegrees} about the vertical (counter-clockwise seen from above).
     */
    public SubLevel create(ServerLevel parent, String name, Vec3 corner, double yawDegrees, int sx, int sy, int sz) {
        BlockPos plotCorner = new BlockPos(PLOT_SPACING * (subLevels.size() + 1), 0, 0);
        Pose3d pose = new Pose3d(new Vector3d(corner.x, corner.y, corner.z), new Quaterniond().rotateY(Math.toRadians(yawDegrees)),
                new Vector3d(plotCorner.getX(), plotCorner.getY(), plotCorner.getZ()));
        SubLevel subLevel = new SubLevel(name, parent, parent.getServer().createLevel(PLOT_LEVEL), plotCorner, new BlockPos(sx, sy, sz), pose);
        subLevels.add(subLevel);
        return subLevel;
    }

    /** The sub-levels over {@code level} whose bounding boxes meet {@code box}. */
    public Iterable<SubLevel> getAllIntersecting(Level level, BoundingBox3dc box) {
        return subLevels.stream().filter(s -> s.parent == level && s.boundingBox().intersects(box)).toList();
    }

    /** The sub-level whose plot in {@code level} holds the column at x, z. */
    @Nullable
    public SubLevel getContaining(Level level, double x, double z) {
        for (SubLevel s : subLevels)
            if (s.plotLevel == level && x >= s.plotCorner.getX() && x < s.plotCorner.getX() + s.size.getX()
                    && z >= s.plotCorner.getZ() && z < s.plotCorner.getZ() + s.size.getZ())
                return s;
        return null;
    }

    @Nullable
    public SubLevel getContaining(Level level, Vec3 position) {
        return getContaining(level, position.x, position.z);
    }

    /** The position carried out of the plot that holds it, else the position itself. */
    public Vector3d projectOutOfSubLevel(Level level, Vector3dc position, Vector3d dest) {
        SubLevel containing = getContaining(level, position.x(), position.z());
        return containing == null ? dest.set(position) : containing.pose.transformPosition(position, dest);
    }

    @Nullable
    public SubLevel getTrackingSubLevel(Entity entity) {
        for (SubLevel s : subLevels)
            if (s.parent == entity.level() && s.boundingBox().contains(entity.getX(), entity.getY(), entity.getZ()))
                return s;
        return null;
    }

    @Nullable
    public SubLevel getLastTrackingSubLevel(Entity entity) {
        return getTrackingSubLevel(entity);
    }

    @Nullable
    public SubLevel getVehicleSubLevel(Entity entity) {
        return getTrackingSubLevel(entity);
    }

    @Nullable
    public SubLevel getTrackingOrVehicleSubLevel(Entity entity) {
        return getTrackingSubLevel(entity);
    }

    public static final class SubLevel implements SubLevelAccess {
        private final UUID uuid = UUID.randomUUID();
        private final String name;
        private final Level parent;
        private final ServerLevel plotLevel;
        private final BlockPos plotCorner;
        private final BlockPos size;
        private final Pose3d pose;

        private SubLevel(String name, Level parent, ServerLevel plotLevel, BlockPos plotCorner, BlockPos size, Pose3d pose) {
            this.name = name;
            this.parent = parent;
            this.plotLevel = plotLevel;
            this.plotCorner = plotCorner;
            this.size = size;
            this.pose = pose;
        }

        /** The level that holds the plot. */
        public ServerLevel plotLevel() {
            return plotLevel;
        }

        /** The corner of the plot box, in the plot level. */
        public BlockPos plotCorner() {
            return plotCorner;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Pose3dc logicalPose() {
            return pose;
        }

        @Override
        public BoundingBox3dc boundingBox() {
            double[] min = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
            double[] max = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
            for (int i = 0; i < 8; i++) {
                Vector3d corner = pose.transformPosition(new Vector3d(
                        plotCorner.getX() + ((i & 1) == 0 ? 0 : size.getX()),
                        plotCorner.getY() + ((i & 2) == 0 ? 0 : size.getY()),
                        plotCorner.getZ() + ((i & 4) == 0 ? 0 : size.getZ())), new Vector3d());
                for (int a = 0; a < 3; a++) {
                    min[a] = Math.min(min[a], corner.get(a));
                    max[a] = Math.max(max[a], corner.get(a));
                }
            }
            return new BoundingBox3d(min[0], min[1], min[2], max[0], max[1], max[2]);
        }
    }
}
