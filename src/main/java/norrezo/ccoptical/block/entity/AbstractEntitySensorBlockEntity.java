package norrezo.ccoptical.block.entity;

import norrezo.ccoptical.Config;
import norrezo.ccoptical.compat.SableCompat;

import dan200.computercraft.api.peripheral.IPeripheral;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.scores.Team;

import org.joml.Vector3d;

public abstract class AbstractEntitySensorBlockEntity extends BlockEntity {

    /** Typed detection row returned to Lua. */
    public record SensorDetection(
            String id,
            String type,
            @Nullable String name,
            boolean sublevel,
            double x,
            double y,
            double z,
            double distance,
            @Nullable UUID subLevelUUID,
            @Nullable String subLevelName
    ) {
        /**
         * Insertion order is kept for Lua. A null name or sub-level field is left out rather than
         * stored as nil, and the sublevel flag is not part of the map.
         */
        public Map<String, Object> toLuaMap() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("type", type);
            if (name != null) m.put("name", name);
            m.put("x", x);
            m.put("y", y);
            m.put("z", z);
            m.put("distance", distance);
            if (subLevelUUID != null) m.put("subLevelUUID", subLevelUUID.toString());
            if (subLevelName != null) m.put("subLevelName", subLevelName);
            return m;
        }
    }

    /**
     * A single peripheral instance is returned for every side.
     */
    private final EntitySensorPeripheral peripheral = new EntitySensorPeripheral(this);
    private List<SensorDetection> lastDetections = List.of();
    private long lastScanTick = Long.MIN_VALUE;
    private Vec3 sensorForwardGlobal = Vec3.ZERO;
    /**
     * Empty when the sensor is on the main world.
     */
    private Set<UUID> ownSubLevelUUIDsForScan = Set.of();
    /** The sub-level this sensor is physically inside (null if on main world). */
    private SubLevelAccess lastOwnSub = null;

    protected AbstractEntitySensorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    // ── Sub-class contract ────────────────────────────────────────────────────

    public abstract String getPeripheralKind();
    public abstract double getRange();

    protected abstract int getScanIntervalTicks();
    protected abstract int getMaxTargetsPerScan();

    /**
     * Build one detection from a candidate entity during a scan.
     *
     * @param overworld  main-world ServerLevel
     * @param entity     the entity or DummySubLevelEntity
     * @param gdist      distance from sensor to entity
     * @param globalSourcePos sensor position in global (main-world) coordinates
     * @param localSourcePos  sensor position in local (sub-level) coordinates (same as
     *                        globalSourcePos when the sensor is on the main world)
     * @param ownStructUuids  UUIDs of the containing sub-level (empty on main world)
     * @param ownSub     the sub-level container, or null
     */
    protected abstract @Nullable SensorDetection buildDetection(
            ServerLevel overworld, Entity entity, double gdist,
            Vec3 globalSourcePos, Vec3 localSourcePos,
            Set<UUID> ownStructUuids,
            @Nullable SubLevelAccess ownSub);

    // ── Optional customisation hooks ──────────────────────────────────────────

    protected Vec3 getSensorOrigin()      { return Vec3.atCenterOf(worldPosition); }
    /**
     * Vec3.ZERO means omnidirectional.
     */
    protected Vec3 getSensorForward()     { return Vec3.ZERO; }
    protected Vec3 getSensorForwardGlobal() { return this.sensorForwardGlobal; }
    /** UUIDs of the sensor's own sub-level from the last scan. */
    public Set<UUID> getOwnSubLevelUUIDsForScan() { return this.ownSubLevelUUIDsForScan; }
    /**
     * Null when the last scan found no own sub-level.
     */
    public SubLevelAccess getOwnSubLevel()               { return this.lastOwnSub; }

    // ── Public accessors ──────────────────────────────────────────────────────

    @Nullable
    public IPeripheral getPeripheral(@Nullable Direction side) { return peripheral; }

    /**
     * Synchronized so that the 64-bit value is read whole and is visible across threads, because
     * serverTick reads it outside the lock.
     */
    public synchronized long getLastScanTick() { return lastScanTick; }

    /** Used by peripheral methods for a fresh Lua-triggered scan.
     *
     * @param relativeCoords when {@code true} and the sensor is inside a
     *                       sub-level, returned detections are expressed in
     *                       the sub-level's local frame. Otherwise world coordinates.
     */
    public synchronized List<SensorDetection> scanAndGetDetections(boolean relativeCoords) {
        // Off the server, nothing is scanned and lastDetections stays as it was.
        if (level instanceof ServerLevel serverLevel) {
            doScan(serverLevel, relativeCoords);
            return lastDetections;
        }
        return List.of();
    }

    // ── Ticker ────────────────────────────────────────────────────────────────

    public static void serverTick(Level lvl, BlockPos pos, BlockState state,
                                  AbstractEntitySensorBlockEntity blockEntity) {
        if (!(lvl instanceof ServerLevel serverLevel)) return;
        // A zero or negative interval becomes 1, which means a scan on every tick.
        int interval = Math.max(1, blockEntity.getScanIntervalTicks());
        long gameTime = serverLevel.getGameTime();
        long lastTick = blockEntity.getLastScanTick();
        // Long.MIN_VALUE means no scan has happened yet and must be tested first, because gameTime
        // - Long.MIN_VALUE would overflow. With interval 20 and a last scan at tick 100, tick 119
        // is skipped and tick 120 scans.
        if (lastTick != Long.MIN_VALUE && gameTime - lastTick < interval) return;
        synchronized (blockEntity) {
            // The interval check above runs without the lock, so two callers can both pass it; the
            // scans themselves still run one at a time.
            blockEntity.doScan(serverLevel, false);
        }
    }

    // ── Own sub-structure detection ───────────────────────────────────────────

    private record OwnSubResult(SubLevelAccess sub, Vec3 globalOrigin) {}

    /**
     * Find the sub-level this sensor is physically inside, together with the
     * sensor's position in global coordinates.
     *
     * <p>Resolution order (first success wins):
     * <ol>
     *   <li>project the current (possibly sub-level-local) position out;</li>
     *   <li>search growing boxes around the position for a sub-level whose
     *       bounding box contains the pose-transformed position;</li>
     *   <li>fallbacks: main world at the position, then the current dimension.</li>
     * </ol>
     */
    @Nullable
    private OwnSubResult findOwnSubLevel(ServerLevel currentLevel, ServerLevel overworld,
                                         Vec3 localOrigin, double scanRange) {
        // 1. Fast path: project the position out of its sub-level.
        Vector3d gResult = new Vector3d();
        try {
            SableCompat.projectOutOfSubLevel(currentLevel,
                    new Vector3d(localOrigin.x, localOrigin.y, localOrigin.z), gResult);
            Vec3 global = new Vec3(gResult.x, gResult.y, gResult.z);
            // If projecting moves the point by more than one block, the origin was
            // sub-level-local; a smaller move means it is already global, and the growing-box
            // search runs instead.
            if (global.distanceToSqr(localOrigin) > 1.0) {
                SubLevelAccess sl = SableCompat.findSubLevelAt(overworld, global);
                if (sl != null) return new OwnSubResult(sl, global);
            }
        } catch (Throwable ignored) {}

        // SEARCH: boxes growing in 16-block xz steps with a generous vertical
        // extent, for up to `rCap` rings.
        int rCap = Math.min(60, (int) Math.ceil(scanRange / 4.0) + 4);
        for (int ring = 1; ring <= rCap; ring++) {
            double r = ring * 16.0;
            AABB searchBox = new AABB(
                    localOrigin.x - r, localOrigin.y - 512, localOrigin.z - r,
                    localOrigin.x + r, localOrigin.y + 512, localOrigin.z + r);
            try {
                Iterable<? extends SubLevelAccess> candidates =
                        SableCompat.getIntersectingSubLevels(overworld, searchBox);
                for (SubLevelAccess candidate : candidates) {
                    try {
                        // Transform the local point with the candidate's pose and
                        // check that it lies within the candidate's bounding box.
                        Vector3d test = new Vector3d(localOrigin.x, localOrigin.y, localOrigin.z);
                        // The point is transformed in place, and the bounds test below is
                        // inclusive on every face.
                        candidate.logicalPose().transformPosition(test, test);
                        BoundingBox3dc bb = candidate.boundingBox();
                        if (test.x() >= bb.minX() && test.x() <= bb.maxX()
                                && test.y() >= bb.minY() && test.y() <= bb.maxY()
                                && test.z() >= bb.minZ() && test.z() <= bb.maxZ()) {
                            Vec3 global = new Vec3(test.x(), test.y(), test.z());
                            return new OwnSubResult(candidate, global);
                        }
                    } catch (Throwable ignored) {}
                }
            } catch (Throwable ignored) {}
        }

        // FALLBACK 1: look up a sub-level at the position in the main world.
        try {
            SubLevelAccess sl = SableCompat
                    .findSubLevelAt(overworld, localOrigin);
            if (sl != null) {
                Vector3d v = new Vector3d(localOrigin.x, localOrigin.y, localOrigin.z);
                // The local origin is mapped through the found sub-level's pose to give the global
                // origin.
                sl.logicalPose().transformPosition(v, v);
                Vec3 global = new Vec3(v.x(), v.y(), v.z());
                return new OwnSubResult(sl, global);
            }
        } catch (Throwable ignored) {}

        // FALLBACK 2: look up a sub-level at the position in the CURRENT dimension.
        try {
            // The same dimension was already tried just above, so it is not searched twice.
            if (currentLevel == overworld) return null;
            SubLevelAccess sl = SableCompat
                    .findSubLevelAt(currentLevel, localOrigin);
            if (sl == null) return null;
            Vector3d v = new Vector3d(localOrigin.x, localOrigin.y, localOrigin.z);
            sl.logicalPose().transformPosition(v, v);
            Vec3 global = new Vec3(v.x(), v.y(), v.z());
            return new OwnSubResult(sl, global);
        } catch (Throwable ignored) {}

        // Null means the sensor is treated as being on the main world.
        return null;
    }

    // ── Core scan ─────────────────────────────────────────────────────────────

    /**
     * Scans the main world around the sensor's global position, excluding the
     * sensor's own sub-level. Other intersecting sub-levels are added as dummy
     * entities, and real entities inside them are collected as well.
     *
     * @param relativeCoords  when {@code true} and the sensor is inside a
     *                        sub-level, detections are converted into that
     *                        sub-level's local frame.
     */
    protected synchronized void doScan(ServerLevel currentLevel, boolean relativeCoords) {
        // The sensor may live in a sub-level dimension, but all collection and sub-level lookups
        // run in its main world.
        ServerLevel overworld = SableCompat.isSubLevel(currentLevel)
                ? SableCompat.getMainWorld(currentLevel) : currentLevel;

        Vec3 localOrigin = getSensorOrigin();  // sensor in LOCAL coords
        double range = Math.max(1.0, getRange());
        int maxTargets = Math.max(1, getMaxTargetsPerScan());

        // ── Own sub-structure handling ────────────────────────────────────────
        OwnSubResult own = findOwnSubLevel(currentLevel, overworld, localOrigin, range);
        SubLevelAccess ownSub = own != null ? own.sub() : null;
        // With no own sub-level, local and global coordinates are the same.
        Vec3 globalOrigin = own != null ? own.globalOrigin() : localOrigin;

        // This is refreshed on every scan and becomes null when no own sub-level is found.
        this.lastOwnSub = ownSub;

        // UUID of the containing sub-structure — exclude it so the sensor doesn't
        // detect its own contraption.
        UUID ownUUID = null;
        if (ownSub != null) ownUUID = ownSub.getUniqueId();

        // Build global scan box
        AABB globalScanBox;
        if (ownSub != null) {
            try {
                AABB localBox = new AABB(localOrigin.x - range, localOrigin.y - range, localOrigin.z - range,
                        localOrigin.x + range, localOrigin.y + range, localOrigin.z + range);
                globalScanBox = SableCompat.localBoundsToGlobal(localBox, ownSub);
            } catch (Throwable t) {
                // If the local-to-global conversion fails, an axis-aligned box around the global
                // origin is used instead.
                globalScanBox = boxAround(globalOrigin, range); // fallback: treat as global
            }
        } else {
            globalScanBox = boxAround(globalOrigin, range);
        }

        // Look direction: Vec3.ZERO means omnidirectional; otherwise a local
        // vector transformed into global space through the own sub-level's pose.
        Vec3 gLook;
        Vec3 localForward = getSensorForward();
        // Only the Vec3.ZERO instance itself counts as omnidirectional, since this is a reference
        // comparison; a separately built zero vector is treated as a direction.
        if (localForward != Vec3.ZERO && ownSub != null) {
            try {
                // The direction is mapped by transforming two points and subtracting them, so the
                // pose's translation cancels. If the origin maps to (10,0,0) and the forward
                // (0,0,1) maps to (10,0,1), the global look is (0,0,1).
                Vector3d d0 = new Vector3d(0, 0, 0);
                Vector3d d1 = new Vector3d(localForward.x, localForward.y, localForward.z);
                ownSub.logicalPose().transformPosition(d0, d0);
                ownSub.logicalPose().transformPosition(d1, d1);
                gLook = new Vec3(d1.x() - d0.x(), d1.y() - d0.y(), d1.z() - d0.z()).normalize();
            } catch (Throwable t) { gLook = localForward; }
        } else {
            gLook = localForward;
        }
        this.sensorForwardGlobal = gLook;

        // ── Collect candidates ────────────────────────────────────────────────
        Set<UUID> excludeSet = ownUUID != null ? Set.of(ownUUID) : Set.of();
        // Publish the own-UUID set for sub-classes.
        this.ownSubLevelUUIDsForScan = excludeSet;
        // If collectEntities throws, this empty list stays, and dummies and sub-level entities are
        // still added.
        List<Entity> candidates = new ArrayList<>();
        try {
            candidates = SableCompat.collectEntities(
                    overworld, globalScanBox, excludeSet,
                    AbstractEntitySensorBlockEntity::isEntityCandidate, overworld);
        } catch (Throwable ignored) {}

        // Add dummy entities for intersecting sub-levels (other contraptions).
        Iterable<? extends SubLevelAccess> intersecting;
        try {
            intersecting = SableCompat.getIntersectingSubLevels(overworld, globalScanBox);
        } catch (Throwable t) { intersecting = List.of(); }
        try {
            for (SubLevelAccess sl : intersecting) {
                UUID uuid = sl.getUniqueId();
                // On the main world ownUUID is null, so equals is always false and no sub-level is
                // skipped.
                if (uuid.equals(ownUUID)) continue;
                // Checking for a dummy with the same UUID keeps one entry per sub-level when
                // collectEntities has already returned it.
                boolean dup = candidates.stream().anyMatch(e ->
                        e instanceof SableCompat.DummySubLevelEntity
                        && e.getUUID().equals(uuid));
                if (dup) continue;
                var box = sl.boundingBox();
                // A dummy is placed at the centre of the sub-level's bounding box, and its range
                // check uses that centre. A large sub-level whose box overlaps the scan box but
                // whose centre lies beyond range is left out.
                double hx = (box.minX() + box.maxX()) * 0.5;
                double hy = (box.minY() + box.maxY()) * 0.5;
                double hz = (box.minZ() + box.maxZ()) * 0.5;
                Vec3 center = new Vec3(hx, hy, hz);
                double gdist = globalOrigin.distanceTo(center);
                if (gdist > range) continue;
                AABB aabb = SableCompat.toAabb(box);
                candidates.add(new SableCompat.DummySubLevelEntity(overworld, sl, center, aabb));
            }
        } catch (Throwable ignored) {}

        // Also collect real entities living inside each intersecting sub-level,
        // searching the scan box converted into that sub-level's local bounds.
        try {
            for (SubLevelAccess sl : intersecting) {
                UUID uuid = sl.getUniqueId();
                if (uuid.equals(ownUUID)) continue;
                ServerLevel subDim = SableCompat.findLevelForSubLevel(overworld, sl);
                if (subDim == null) continue;
                AABB localBox = SableCompat.globalBoundsToLocal(globalScanBox, sl);
                for (Entity e : subDim.getEntities((Entity) null, localBox,
                        AbstractEntitySensorBlockEntity::isEntityCandidate)) {
                    // Entities already collected from the main world are not added a second time.
                    if (!candidates.contains(e)) candidates.add(e);
                }
            }
        } catch (Throwable ignored) {}

        // ── Process candidates ────────────────────────────────────────────────
        // Nearest first, so that the target cap below keeps the nearest candidates.
        candidates = new ArrayList<>(candidates);
        // Sorting by global position puts entities in the main world, dummies and entities inside
        // other sub-levels on one common scale.
        candidates.sort(Comparator.comparingDouble(e -> globalOrigin.distanceToSqr(
                SableCompat.getGlobalPosition(overworld, e.level(), e.position()))));
        List<SensorDetection> detections = new ArrayList<>();
        Set<UUID> found = new HashSet<>();

        for (Entity entity : candidates) {
            // The cap counts only accepted detections, so candidates dropped by range, a null
            // build or the filter do not use up slots.
            if (detections.size() >= maxTargets) break;
            UUID eid = entity.getUUID();
            // Nearest-first order means that, for a repeated UUID, the nearest copy is the one
            // kept.
            if (found.contains(eid)) continue;

            double dist;
            if (entity instanceof SableCompat.DummySubLevelEntity) {
                dist = globalOrigin.distanceTo(new Vec3(entity.getX(), entity.getY(), entity.getZ()));
            } else if (SableCompat.isSubLevel(entity.level())) {
                // Real entity inside another sub-level: measure from its global position.
                Vec3 global = SableCompat.getGlobalPosition(
                        overworld, entity.level(), entity.position());
                dist = globalOrigin.distanceTo(global);
            } else {
                dist = Math.sqrt(entity.distanceToSqr(globalOrigin.x, globalOrigin.y, globalOrigin.z));
            }
            if (dist > range) continue;

            SensorDetection d = buildDetection(overworld, entity, dist, globalOrigin, localOrigin, excludeSet, ownSub);
            if (d == null) continue;

            // Type / name / custom filter
            if (!matchesFilter(entity, d)) continue;

            // The UUID is recorded only once a detection is accepted, so a rejected entry does not
            // block a later one with the same UUID.
            if (found.add(eid)) detections.add(d);
        }

        // ── Optional: convert detections to the own sub-level's local frame ──
        if (relativeCoords && ownSub != null && !detections.isEmpty()) {
            List<SensorDetection> relative = new ArrayList<>();
            try {
                for (SensorDetection d : detections) {
                    relative.add(toRelative(d, ownSub));
                }
            } catch (Throwable t) { relative.addAll(detections); }
            detections = relative;
        }

        // Distance is carried over unchanged by the frame conversion, so this keeps nearest-first
        // order. The cut below is a second guard on the count.
        detections.sort(Comparator.comparingDouble(SensorDetection::distance));
        if (detections.size() > maxTargets) detections = new ArrayList<>(detections.subList(0, maxTargets));
        // An immutable copy is stored, so the list returned to callers cannot be altered.
        lastDetections = List.copyOf(detections);
        // This uses the same level's clock that serverTick compares against.
        lastScanTick = currentLevel.getGameTime();
        setChanged();
    }

    // ── Line-of-sight helpers ─────────────────────────────────────────────────

    /**
     * Line-of-sight walk between two points in the main world using
     * {@link ClipContext.Block#COLLIDER}. Hits that lie inside any sub-level are
     * stepped over (~5 cm past the hit point); any other hit blocks the sight.
     */
    protected static boolean losSkippingAllSublevels(ServerLevel overworld, Vec3 from, Vec3 to) {
        Vec3 cur = from, tgt = to;
        // At most 48 obstacles are stepped over. When the limit runs out, the sight counts as
        // blocked.
        for (int i = 0; i < 48; i++) {
            BlockHitResult hit = overworld.clip(new ClipContext(
                    cur, tgt, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
            if (hit.getType() == HitResult.Type.MISS) return true;
            // A hit outside every sub-level is a real obstacle; a hit inside
            // a sub-level is skipped and the walk continues.
            try {
                // A failed lookup counts as a blocked sight.
                if (SableCompat.findSubLevelAt(overworld, hit.getLocation()) == null)
                    return false;
                Vec3 d = tgt.subtract(cur);
                // When the current point has reached the target, the segment is treated as clear.
                if (d.lengthSqr() < 1e-6) return true;
                // Stepping 0.05 past the hit along the remaining segment keeps the next clip from
                // hitting the same face again.
                cur = hit.getLocation().add(d.normalize().scale(0.05));
            } catch (Throwable t) { return false; }
        }
        return false;
    }

    /**
     * Line-of-sight that is blocked by every block except the sensor's own
     * block and blocks belonging to a sub-level in {@code ownUUIDs}. When
     * {@code level} is a sub-level, the walk happens in its main world.
     */
    protected static boolean losOnlyOwnSublevel(ServerLevel level,
                                           @Nullable BlockPos sensorPos,
                                           Vec3 from, Vec3 to, Set<UUID> ownUUIDs) {
        ServerLevel traceLevel = level;
        BlockPos effectiveSensorPos = sensorPos;
        if (SableCompat.isSubLevel(level)) {
            traceLevel = SableCompat.getMainWorld(level);
            // When the sensor is in a sub-level, no main-world block is excused as its own, so
            // only own-sub-level hits are skipped.
            effectiveSensorPos = null; // sub-level block positions are not main-world block positions.
        }
        Vec3 cur = from, tgt = to;
        for (int i = 0; i < 48; i++) {
            BlockHitResult hit = traceLevel.clip(new ClipContext(
                    cur, tgt, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
            if (hit.getType() == HitResult.Type.MISS) return true;
            if (effectiveSensorPos != null && hit.getBlockPos().equals(effectiveSensorPos)) {
                // Hit the sensor's own block — ignore it as a blocker.
                // Advance ~5 cm along the segment and keep walking.
                Vec3 d = tgt.subtract(cur);
                if (d.lengthSqr() < 1e-6) return true;
                cur = hit.getLocation().add(d.normalize().scale(0.05));
                continue;
            }
            // With no own UUIDs, any hit other than the sensor block blocks the sight.
            if (!ownUUIDs.isEmpty()) {
                try {
                    SubLevelAccess sl = SableCompat.findSubLevelAt(traceLevel, hit.getLocation());
                    if (sl != null && ownUUIDs.contains(sl.getUniqueId())) {
                        Vec3 d = tgt.subtract(cur);
                        if (d.lengthSqr() < 1e-6) return true;
                        cur = hit.getLocation().add(d.normalize().scale(0.05));
                        continue;
                    }
                } catch (Throwable t) { return false; }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Walk the straight segment inside our own sub-level's bounding box.
     * If any block is hit that is NOT the sensor's own block, line of sight is broken.
     */
    protected static boolean losInsideOwnSublevel(ServerLevel subLevel,
                                                   BlockPos sensorPos,
                                                   Vec3 localFrom, Vec3 localDir,
                                                   SubLevelAccess ownSub) {
        try {
            BoundingBox3dc ownBox = ownSub.boundingBox();
            Vec3 cur = localFrom;
            Vec3 dirNorm = localDir.normalize();
            // The walk moves in 1-block steps for at most 64 steps. If those run out without
            // leaving the box, the sight counts as clear.
            for (int i = 0; i < 64; i++) {
                Vec3 target = cur.add(dirNorm.scale(1.0));
                BlockHitResult hit = subLevel.clip(new ClipContext(
                        cur, target,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                        CollisionContext.empty()));
                if (hit.getType() == HitResult.Type.MISS) {
                    // The segment midpoint is converted to global coordinates before it is
                    // compared with the sub-level's bounding box.
                    Vec3 mid = SableCompat.localToGlobal(ownSub, cur.add(target).scale(0.5));
                    if (mid.x < ownBox.minX() || mid.x > ownBox.maxX()
                            || mid.y < ownBox.minY() || mid.y > ownBox.maxY()
                            || mid.z < ownBox.minZ() || mid.z > ownBox.maxZ()) {
                        return true;
                    }
                    cur = target;
                } else {
                    // Any block other than the sensor itself ends the sight inside the own
                    // sub-level.
                    if (!hit.getBlockPos().equals(sensorPos)) return false;
                    cur = hit.getLocation().add(dirNorm.scale(0.05));
                }
            }
            return true;
        } catch (Throwable ignored) {
            // Unlike the main-world walks, a failure here counts as a clear sight.
            return true;
        }
    }

    /**
     * LOS from a sensor inside a sub-structure out to a world position.
     * Reuses the same sub-level-skipping method as the main-world branch,
     * after converting the sensor's local origin to global space first.
     */
    protected static boolean fullLosFromSublevel(ServerLevel subLevel,
                                                  BlockPos bePos,
                                                  Vec3 localFrom, Vec3 localDir,
                                                  ServerLevel overworld,
                                                  Vec3 globalTarget,
                                                  SubLevelAccess ownSub) {
        // Step 1: LOS within our own sub-level
        if (!losInsideOwnSublevel(subLevel, bePos, localFrom, localDir, ownSub)) return false;
        Vec3 globalFrom;
        try {
            Vector3d v = new Vector3d(localFrom.x, localFrom.y, localFrom.z);
            ownSub.logicalPose().transformPosition(v, v);
            globalFrom = new Vec3(v.x(), v.y(), v.z());
        } catch (Throwable t) { globalFrom = localFrom; }
        // Step 2: LOS in overworld, skipping all sub-levels
        return losSkippingAllSublevels(overworld, globalFrom, globalTarget);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static AABB boxAround(Vec3 c, double r) {
        return new AABB(c.x - r, c.y - r, c.z - r, c.x + r, c.y + r, c.z + r);
    }

    protected static boolean isEntityCandidate(Entity e) {
        // Dummy sub-level entities are always accepted.
        if (e instanceof SableCompat.DummySubLevelEntity) return true;
        if (!e.isAlive() || e.isRemoved()) return false;
        if (e instanceof Player p && p.isSpectator()) return false;
        // Exclude hanging entities (paintings, item frames), display entities and markers.
        if (e instanceof HangingEntity) return false;
        if (e instanceof Display) return false;
        if (e instanceof Marker) return false;
        return true;
    }

    /** Override for custom type/name filtering. Default: accept all. */
    public boolean matchesFilter(Entity entity, SensorDetection detection) { return true; }

    /**
     * Returns {@code true} when the candidate is a dummy sub-level entity or
     * lives in a level other than {@code level}.
     */
    protected static boolean isSubLevelDetection(ServerLevel level, Entity entity) {
        if (entity instanceof SableCompat.DummySubLevelEntity) return true;
        return entity.level() != level;
    }

    protected static String classifyBySize(Entity entity) {
        // Players are always mid-sized, whatever their box.
        if (entity instanceof Player) return "object_mid";
        AABB b = entity.getBoundingBox();
        // The volume floor makes a zero-size box count as tiny but positive. For example, a
        // 0.6×1.8×0.6 box gives 0.648.
        double v = Math.max(0.0001, b.getXsize() * b.getYsize() * b.getZsize());
        if (v <= Config.sensorSmallVolumeMax()) return "object_small";
        if (v <= Config.sensorMidVolumeMax()) return "object_mid";
        return "object_large";
    }

    @Nullable
    protected static String maybePlayerName(Entity e, double dist, double nameDistance) {
        if (!(e instanceof Player p)) return null;
        // Names are revealed only when the config allows it and within nameDistance. A team that
        // never shows name tags also hides the name.
        if (!Config.sensorRevealPlayerNames() || dist > nameDistance) return null;
        Team t = p.getTeam();
        if (t != null && t.getNameTagVisibility() == Team.Visibility.NEVER) return null;
        return p.getScoreboardName();
    }

    protected static String exactType(Entity e) {
        // This is the registry id in lower case, in namespace:path form.
        return e.getType().builtInRegistryHolder().key().location().toString().toLowerCase(Locale.ROOT);
    }

    // ── Geometry helpers ──────────────────────────────────────────────────────

    /**
     * Closest point on {@code b} to {@code from}.
     */
    protected static Vec3 closestPointOnAabb(Vec3 from, AABB b) {
        // Each axis is clamped into the box. A point inside the box returns itself, and (5,0,0)
        // against a unit box at the origin gives (1,0,0).
        return new Vec3(
                Math.max(b.minX, Math.min(b.maxX, from.x)),
                Math.max(b.minY, Math.min(b.maxY, from.y)),
                Math.max(b.minZ, Math.min(b.maxZ, from.z))
        );
    }

    private static Vec3[] aabbCorners(AABB b) {
        return new Vec3[]{
                new Vec3(b.minX, b.minY, b.minZ), new Vec3(b.minX, b.minY, b.maxZ),
                new Vec3(b.minX, b.maxY, b.minZ), new Vec3(b.minX, b.maxY, b.maxZ),
                new Vec3(b.maxX, b.minY, b.minZ), new Vec3(b.maxX, b.minY, b.maxZ),
                new Vec3(b.maxX, b.maxY, b.minZ), new Vec3(b.maxX, b.maxY, b.maxZ),
        };
    }

    // ── Relative coordinate transform ─────────────────────────────────────

    protected static SensorDetection toRelative(SensorDetection d, SubLevelAccess ownSub) {
        try {
            Pose3dc pose = ownSub.logicalPose();
            Vector3d v = new Vector3d(d.x(), d.y(), d.z());
            pose.transformNormalInverse(v, v);
            return new SensorDetection(
                    d.id(), d.type(), d.name(), d.sublevel(),
                    v.x, v.y, v.z,
                    d.distance(),
                    d.subLevelUUID(), d.subLevelName());
        } catch (Throwable t) {
            // On failure, the detection keeps its world coordinates.
            return d;
        }
    }
}
