package norrezo.ccoptical.compat;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Compatibility layer for the Sable physics library.
 * <p>
 * This class uses Sable's public API throughout, with try-catch
 * blocks for graceful degradation on unsupported Sable versions.
 */
public final class SableCompat {

	/**
	 * Static helpers only; not instantiated.
	 */
	private SableCompat() {
	}


	// -----------------------------------------------------------------------
	// Entity scanning (covers sub-level boundaries)
	// -----------------------------------------------------------------------

	/**
	 * Collects all entities in the given AABB, enriched with additional sub-levels
	 * whose bounding boxes physically overlap the AABB.
	 * <p>
	 * This method queries those additional sub-levels
	 * via {@link SableCompanion}'s spatial indexing and creates
	 * {@link DummySubLevelEntity} proxies to represent them in the collection.
	 *
	 * @param level            the main dimension level
	 * @param box              the global AABB to scan
	 * @param excludeUUIDs     sub-level UUIDs to skip (entities on these are ignored)
	 * @param filter           entity predicate (typically {@code e -> e != selfEntity})
	 * @param scanLevel        currently unused
	 * @return de-duplicated list of entities found in the given AABB
	 */
	public static List<Entity> collectEntities(ServerLevel level, AABB box,
											   Set<UUID> excludeUUIDs, Predicate<Entity> filter,
											   ServerLevel scanLevel) {
		// The cast picks the overload that takes an entity to exclude; here none is excluded
		// beyond the filter.
		List<Entity> all = new ArrayList<>(level.getEntities((Entity) null, box, filter));

		for (SubLevelAccess sl : getIntersectingSubLevels(level, box)) {
			if (excludeUUIDs.contains(sl.getUniqueId())) {
				continue;
			}
			AABB bounds = toAabb(sl.boundingBox());
			// Exact overlap test against the caller's box; the library query result is not relied
			// on to be exact.
			if (!bounds.intersects(box)) {
				continue;
			}

			DummySubLevelEntity fake = new DummySubLevelEntity(level, sl,
					bounds.getCenter(), bounds);
			// The caller's filter sees the proxy just like a real entity.
			if (filter.test(fake)) {
				all.add(fake);
			}
		}

		// Runs after the proxies are added, so real entities that belong to an excluded sub-level
		// are removed as well.
		all.removeIf(e -> isEntityOfSubLevels(e, excludeUUIDs, level));
		return deduplicate(all);
	}

	/**
	 * Overload where the filter level matches the entity scan level.
	 */
	public static List<Entity> collectEntities(ServerLevel level, AABB box,
											   Set<UUID> excludeUUIDs, Predicate<Entity> filter) {
		// Uses the entity level as scanLevel.
		return collectEntities(level, box, excludeUUIDs, filter, level);
	}

	// sable companion methods

	public static Iterable<? extends SubLevelAccess> getIntersectingSubLevels(
			ServerLevel level, AABB box) {
		try {
			// Throwable also catches linkage errors from an incompatible Sable, which then yield
			// no sub-levels.
			return SableCompanion.INSTANCE.getAllIntersecting(
					level, new BoundingBox3d(box));
		} catch (Throwable ignored) {
			return List.of();
		}
	}

	public static boolean isEntityOfSubLevels(Entity entity, Set<UUID> subLevels, ServerLevel mainLevel) {
		// A proxy carries its sub-level directly, so no position lookup is needed.
		if (entity instanceof DummySubLevelEntity dummy) {
			return subLevels.contains(dummy.getSubLevel().getUniqueId());
		}
		try {
			// Each lookup has its own try, so one failing call does not skip the checks after it.
			// Any single match is enough.
			SubLevelAccess containing = SableCompanion.INSTANCE.getContaining(entity.level(), entity.position());
			if (containing != null && subLevels.contains(containing.getUniqueId())) {
				return true;
			}
		} catch (Throwable ignored) {
		}

		try {
			SubLevelAccess tracking = SableCompanion.INSTANCE.getTrackingSubLevel(entity);
			if (tracking != null && subLevels.contains(tracking.getUniqueId())) {
				return true;
			}
		} catch (Throwable ignored) {
		}

		try {
			SubLevelAccess lastTracking = SableCompanion.INSTANCE.getLastTrackingSubLevel(entity);
			if (lastTracking != null && subLevels.contains(lastTracking.getUniqueId())) {
				return true;
			}
		} catch (Throwable ignored) {
		}

		try {
			SubLevelAccess vehicle = SableCompanion.INSTANCE.getVehicleSubLevel(entity);
			if (vehicle != null && subLevels.contains(vehicle.getUniqueId())) {
				return true;
			}
		} catch (Throwable ignored) {
		}

		try {
			SubLevelAccess trackingOrVehicle = SableCompanion.INSTANCE.getTrackingOrVehicleSubLevel(entity);
			if (trackingOrVehicle != null && subLevels.contains(trackingOrVehicle.getUniqueId())) {
				return true;
			}
		} catch (Throwable ignored) {
		}

		return false;
	}

	// -----------------------------------------------------------------------
	// Sub-level spatial lookup
	// -----------------------------------------------------------------------

	/**
	 * Finds which sub-level contains the given local position.
	 * Uses {@code getContaining} (column-based XZ lookup) first, then falls back
	 * to an O(n) volumetric scan through intersecting sub-levels.
	 *
	 * @param level  the level that owns Sable's sub-level containers
	 * @param pos    a position in local coordinates relative to the sub-level
	 * @return the containing sub-level, or {@code null} if none contains it
	 */
	@Nullable
	public static SubLevelAccess findSubLevelAt(ServerLevel level, Vec3 pos) {
		return findSubLevelAt(level, pos.x, pos.y, pos.z);
	}

	@Nullable
	public static SubLevelAccess findSubLevelAt(ServerLevel level, double x, double y, double z) {
		try {
			SubLevelAccess sl = SableCompanion.INSTANCE.getContaining(
					level, x, z);
			if (sl != null)
				return sl;
		} catch (Throwable ignored) {
		}

		try {
			// Fallback queries a 1-block cube around the point, then keeps the first sub-level
			// whose bounds contain it. The comparisons are inclusive, so points on a face count.
			for (SubLevelAccess sl : SableCompanion.INSTANCE.getAllIntersecting(
					level, new BoundingBox3d(
							x - 0.5, y - 0.5, z - 0.5,
							x + 0.5, y + 0.5, z + 0.5))) {
				BoundingBox3dc bb = sl.boundingBox();
				if (x >= bb.minX() && x <= bb.maxX()
						&& y >= bb.minY() && y <= bb.maxY()
						&& z >= bb.minZ() && z <= bb.maxZ()) {
					return sl;
				}
			}
		} catch (Throwable ignored) {
		}
		return null;
	}

	@Nullable
	public static SubLevelAccess findSubLevelAtChunk(ServerLevel level, int chunkX, int chunkZ) {
		try {
			return SableCompanion.INSTANCE.getContaining(
					level, chunkX, chunkZ);
		} catch (Throwable ignored) {
		}
		return null;
	}

	// -----------------------------------------------------------------------
	// Sub-level UUID set (own + neighbours for intersection tests)
	// -----------------------------------------------------------------------

	/**
	 * Gathers this sub-level's own UUID plus all neighbour sub-level UUIDs
	 * whose bounding boxes intersect this sub-level's volume.
	 *
	 * @param level   the main dimension level
	 * @param self    this sub-level's container
	 * @return set of own UUID + neighbour UUIDs
	 */
	public static Set<UUID> gatherOwnSubLevelUUIDs(ServerLevel level, SubLevelAccess self) {
		Set<UUID> uuids = new HashSet<>();
		// The own UUID is added before the query, so the set is never empty even if the lookup
		// fails. Duplicates from the query collapse in the set.
		uuids.add(self.getUniqueId());
		try {
			for (SubLevelAccess sl : SableCompanion.INSTANCE.getAllIntersecting(
					level, self.boundingBox())) {
				uuids.add(sl.getUniqueId());
			}
		} catch (Throwable ignored) {
		}
		return uuids;
	}

	// -----------------------------------------------------------------------
	// Dimension / sub-level detection
	// -----------------------------------------------------------------------

	/**
	 * Returns {@code true} if the given level is a Sable physics sub-level
	 * rather than the main world.
	 * <p>
	 * Detection: compares the level instance against the overworld instance
	 * obtained from the server. On the main world these are the same object;
	 * on a sub-level they are different. The Nether and the End are main worlds too.
	 *
	 * @param level  the level to check
	 */
	public static boolean isSubLevel(Level level) {
		try {
			ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
			// Any level other than the overworld counts as a sub-level unless its dimension is the
			// Nether or the End. If the server lookup throws, the level is treated as main.
			return overworld != null && overworld != level
					&& level.dimension() != Level.NETHER && level.dimension() != Level.END;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Returns the main (overworld) level for the server.
	 * On a sub-level, this is a different {@link ServerLevel} instance than the
	 * level passed in.
	 *
	 * @param level  the server-side level (may be a sub-level)
	 * @return the overworld {@link ServerLevel}, or {@code level} itself if unavailable
	 */
	public static ServerLevel getMainWorld(ServerLevel level) {
		try {
			ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
			return overworld != null ? overworld : level;
		} catch (Throwable ignored) {
			return level;
		}
	}

	// -----------------------------------------------------------------------
	// Local ↔ global coordinate transforms
	// -----------------------------------------------------------------------

	/**
	 * Transforms a point from local sub-level coordinates to global (world) coordinates
	 * using the sub-level's logical pose.
	 */
	public static Vec3 localToGlobal(SubLevelAccess sub, Vec3 localPos) {
		try {
			Vector3d v = new Vector3d(localPos.x, localPos.y, localPos.z);
			sub.logicalPose().transformPosition(v, v);
			return new Vec3(v.x, v.y, v.z);
		} catch (Throwable ignored) {
			// On failure the local position is returned unchanged, so callers cannot tell it apart
			// from an identity pose.
			return localPos;
		}
	}

	/**
	 * Transforms a position from the given level's local coordinates to the main
	 * world's global coordinate space.
	 * <p>
	 * If the input level is the main world, the position is returned unchanged.
	 * If it is a sub-level, the containing sub-level is found and its logical pose
	 * is applied.
	 *
	 * @param mainLevel     the main world level
	 * @param sourceLevel   the level whose coordinates the source position is in
	 * @param localPos      the position in the source level's coordinate space
	 * @return the position in global (main world) coordinate space
	 */
	public static Vec3 getGlobalPosition(ServerLevel mainLevel, Level sourceLevel, Vec3 localPos) {
		if (sourceLevel == mainLevel) {
			return localPos;
		}
		if (!isSubLevel(sourceLevel)) {
			return localPos;
		}
		try {
			// Any failure here, including the cast, leaves the position unchanged.
			SubLevelAccess sub = findSubLevelAt(
					(ServerLevel) sourceLevel, localPos);
			if (sub == null) {
				return localPos;
			}
			return localToGlobal(sub, localPos);
		} catch (Throwable ignored) {
			return localPos;
		}
	}

	/**
	 * Projects a position out of any sub-level volume.
	 * <p>
	 * Tries Sable's built-in {@code projectOutOfSubLevel} first, then falls back
	 * to transforming through the containing sub-level's logical pose.
	 */
	public static Vec3 projectOutOfSubLevel(Level level, Vec3 localPos) {
		Vector3d input = new Vector3d(localPos.x, localPos.y, localPos.z);
		Vector3d result = new Vector3d();
		projectOutOfSubLevel(level, input, result);
		return new Vec3(result.x, result.y, result.z);
	}

	/**
	 * JOML variant: writes the projected position to {@code dest}.
	 * Tries Sable's built-in {@code projectOutOfSubLevel} first, then falls back
	 * to transforming through the containing sub-level's logical pose.
	 */
	public static Vector3d projectOutOfSubLevel(Level level, Vector3dc input, Vector3d dest) {
		try {
			// A fresh copy is handed to the library, so the read-only input is left untouched
			// whatever the call does with its argument.
			Vector3d tmp = new Vector3d(input.x(), input.y(), input.z());
			SableCompanion.INSTANCE.projectOutOfSubLevel(level, tmp, dest);
			// Sable's projection counts only if it moved the point by more than one block (squared
			// distance above 1.0). For example, input (10, 64, 10) projected to (10.5, 64, 10.5)
			// has a squared distance of 0.5, so it is treated as no projection and the pose
			// fallback runs.
			if (dest.distanceSquared(input) > 1.0) {
				return dest;
			}
		} catch (Throwable ignored) {
		}
		try {
			SubLevelAccess sl = SableCompanion.INSTANCE.getContaining(
					level, input.x(), input.z());
			if (sl != null) {
				// Writes the posed position into dest; the same one-block rule then decides
				// whether to accept it.
				sl.logicalPose().transformPosition(input, dest);
				if (dest.distanceSquared(input) > 1.0) {
					return dest;
				}
			}
		} catch (Throwable ignored) {
		}
		// Neither method moved the point far enough, so dest ends up equal to the input.
		return dest.set(input);
	}

	// -----------------------------------------------------------------------
	// AABB transforms and conversion
	// -----------------------------------------------------------------------

	/**
	 * Transforms a local AABB to global coordinates by transforming all 8 corners
	 * through the sub-level's logical pose. The result is a conservative world AABB.
	 */
	public static AABB localBoundsToGlobal(AABB localBox, SubLevelAccess sub) {
		try {
			double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
			double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
			// Bits 0, 1 and 2 of i pick min or max for X, Y and Z. For example, i = 5 (binary 101)
			// gives (maxX, minY, maxZ). The infinite seeds let the first corner set both bounds.
			// Under rotation the result encloses the turned box and can be larger than it.
			for (int i = 0; i < 8; i++) {
				double x = (i & 1) == 0 ? localBox.minX : localBox.maxX;
				double y = (i & 2) == 0 ? localBox.minY : localBox.maxY;
				double z = (i & 4) == 0 ? localBox.minZ : localBox.maxZ;
				Vector3d v = new Vector3d(x, y, z);
				sub.logicalPose().transformPosition(v, v);
				minX = Math.min(minX, v.x);
				minY = Math.min(minY, v.y);
				minZ = Math.min(minZ, v.z);
				maxX = Math.max(maxX, v.x);
				maxY = Math.max(maxY, v.y);
				maxZ = Math.max(maxZ, v.z);
			}
			return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
		} catch (Throwable ignored) {
		}
		// If the pose throws, the untransformed local box is returned.
		return localBox;
	}

	/**
	 * Converts a Sable {@link BoundingBox3dc} to a Minecraft {@link AABB}.
	 */
	public static AABB toAabb(BoundingBox3dc box) {
		return new AABB(box.minX(), box.minY(), box.minZ(),
				box.maxX(), box.maxY(), box.maxZ());
	}

	// -----------------------------------------------------------------------
	// Global distance calculation
	// -----------------------------------------------------------------------

	/**
	 * Calculates the distance from a global-space origin to an entity,
	 * transforming the entity's position into global space first.
	 * <p>
	 * Dummy proxies always represent a sub-level in global space;
	 * their distance uses the closest point on the proxy AABB to the origin.
	 *
	 * @param scanLevel   the main level used as the transform target
	 * @param entity      the entity or dummy proxy
	 * @param globalOrigin the reference point in global coordinates
	 * @return (non-squared) distance in global space
	 */
	public static double globalDistance(ServerLevel scanLevel, Entity entity, Vec3 globalOrigin) {
		AABB bounds = entity.getBoundingBox();
		if (entity instanceof DummySubLevelEntity) {
			// Uses the nearest point of the proxy box, so an origin inside it gives 0. For
			// example, an origin at x = 0 with a box spanning x 3..5, and both other axes covering
			// the origin, gives 3.
			return globalOrigin.distanceTo(closestPointOnAabb(globalOrigin, bounds));
		}
		Vec3 center = bounds.getCenter();
		// Real entities are measured from their box centre after conversion to global space.
		Vec3 tg = getGlobalPosition(scanLevel, entity.level(), center);
		return globalOrigin.distanceTo(tg);
	}

	// -----------------------------------------------------------------------
	// Line-of-sight ray casting (covers sub-level boundaries)
	// -----------------------------------------------------------------------

	/**
	 * Casts a ray from {@code from} to {@code to} and determines if there is
	 * an unobstructed line of sight.
	 * <p>
	 * Any hit block blocks the view, <em>unless</em> it is the sensor block itself
	 * or lies in an own sub-level (matching the sensor's own sub-level or a neighbour).
	 * Gives up after 16 pass-throughs.
	 *
	 * @param level       the level to cast from (main world or sub-level)
	 * @param sensorPos   the sensor block's own BlockPos (ignored), or {@code null}
	 * @param from        the ray origin
	 * @param to          the ray target
	 * @param ownUUIDs    UUID set of our sub-level and its neighbours
	 * @return {@code true} if the ray reaches {@code to} without obstruction
	 */
	public static boolean hasLineOfSight(ServerLevel level, @Nullable BlockPos sensorPos,
										 Vec3 from, Vec3 to, Set<UUID> ownUUIDs) {
		ServerLevel traceLevel = level;
		BlockPos effectiveSensorPos = sensorPos;
		// When called for a sub-level, the ray is traced in the main world, so from and to must
		// already be global. The sensor-block skip then only applies in the level it was given
		// for.
		if (isSubLevel(level)) {
			traceLevel = getMainWorld(level);
			effectiveSensorPos = null;
		}
		Vec3 cur = from;
		Vec3 tgt = to;
		// At most 16 pass-throughs. Running out counts as blocked, not visible.
		for (int i = 0; i < 16; i++) {
			BlockHitResult hit = traceLevel.clip(new ClipContext(cur, tgt,
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
					CollisionContext.empty()));
			if (hit.getType() == HitResult.Type.MISS) {
				return true;
			}
			if (effectiveSensorPos != null && hit.getBlockPos().equals(effectiveSensorPos)) {
				Vec3 d = tgt.subtract(cur);
				// A near-zero remaining vector means the ray has reached the target, and it also
				// avoids normalising a zero vector.
				if (d.lengthSqr() < 1e-6) return true;
				// Resume 0.05 past the hit along the remaining direction so the next clip does not
				// stop on the same face again.
				cur = hit.getLocation().add(d.normalize().scale(0.05));
			} else if (isOwnSubLevelBlockAtHit(traceLevel, hit.getLocation(), ownUUIDs)) {
				Vec3 d = tgt.subtract(cur);
				if (d.lengthSqr() < 1e-6) return true;
				cur = hit.getLocation().add(d.normalize().scale(0.05));
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Ray casts to the entity's bounding box points.
	 * Tries the bounding-box centre first, then each of the 8 corners.
	 * Returns {@code true} if any point has line-of-sight.
	 */
	public static boolean hasLineOfSightToBounds(ServerLevel level, BlockPos sensorPos,
												 Vec3 from, AABB bounds, Set<UUID> ownUUIDs) {
		// Centre first, then the 8 corners. That is up to 9 rays of up to 16 clips each, or 144
		// clips in the worst case.
		if (hasLineOfSight(level, sensorPos, from, bounds.getCenter(), ownUUIDs)) {
			return true;
		}
		for (Vec3 p : aabbCorners(bounds)) {
			if (hasLineOfSight(level, sensorPos, from, p, ownUUIDs)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Currently identical to {@link #hasLineOfSightToBounds}.
	 */
	public static boolean hasLineOfSightToBoundsIgnoringSublevelBlocks(ServerLevel level, BlockPos sensorPos,
																	   Vec3 from, AABB bounds, Set<UUID> ownUUIDs) {
		return hasLineOfSightToBounds(level, sensorPos, from, bounds, ownUUIDs);
	}

	private static Vec3[] aabbCorners(AABB b) {
		return new Vec3[]{
				new Vec3(b.minX, b.minY, b.minZ), new Vec3(b.minX, b.minY, b.maxZ),
				new Vec3(b.minX, b.maxY, b.minZ), new Vec3(b.minX, b.maxY, b.maxZ),
				new Vec3(b.maxX, b.minY, b.minZ), new Vec3(b.maxX, b.minY, b.maxZ),
				new Vec3(b.maxX, b.maxY, b.minZ), new Vec3(b.maxX, b.maxY, b.maxZ),
		};
	}

	/**
	 * Checks whether the ray hit position lies inside one of our own sub-levels.
	 * If so, the block is treated transparent (ray passes through it).
	 */
	public static boolean isOwnSubLevelBlockAtHit(ServerLevel mainLevel, Vec3 pos, Set<UUID> uuids) {
		// An empty set can never match, so the lookup is skipped.
		if (uuids.isEmpty()) return false;
		try {
			SubLevelAccess sl = SableCompanion.INSTANCE.getContaining(mainLevel, pos);
			return sl != null && uuids.contains(sl.getUniqueId());
		} catch (Throwable ignored) {
			return false;
		}
	}

	// -----------------------------------------------------------------------
	// Helper methods
	// -----------------------------------------------------------------------

	/**
	 * Returns the closest point on an AABB to the given reference point.
	 */
	public static Vec3 closestPointOnAabb(Vec3 from, AABB bounds) {
		return new Vec3(
				Math.max(bounds.minX, Math.min(bounds.maxX, from.x)),
				Math.max(bounds.minY, Math.min(bounds.maxY, from.y)),
				Math.max(bounds.minZ, Math.min(bounds.maxZ, from.z)));
	}

	/**
	 * Finds the {@link ServerLevel} that contains the given sub-level,
	 * by iterating all levels on the server and testing whether the sub-level
	 * is reachable from its bounding-box centre (projected into local coords).
	 */
	@Nullable
	public static ServerLevel findLevelForSubLevel(ServerLevel overworld, SubLevelAccess sub) {
		BoundingBox3dc bb = sub.boundingBox();
		double cx = (bb.minX() + bb.maxX()) * 0.5;
		double cz = (bb.minZ() + bb.maxZ()) * 0.5;
		double cy = (bb.minY() + bb.maxY()) * 0.5;
		Vector3d local = new Vector3d();
		for (ServerLevel level : overworld.getServer().getAllLevels()) {
			// The overworld is skipped, so a sub-level held by the overworld is never reported.
			if (level == overworld) continue;
			try {
				// The global bounding-box centre is turned into local coordinates, and only X and
				// Z are used for the column lookup.
				sub.logicalPose().transformPositionInverse(
						new Vector3d(cx, cy, cz), local);
				SubLevelAccess found = SableCompanion.INSTANCE.getContaining(
						level, local.x, local.z);
				// Matched by UUID, because another sub-level may occupy the same column.
				if (found != null && found.getUniqueId().equals(sub.getUniqueId())) {
					return level;
				}
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	/**
	 * Converts a global-space AABB to the local coordinate space of a sub-level
	 * by transforming all 8 corners through the sub-level's logical pose inverse.
	 */
	public static AABB globalBoundsToLocal(AABB globalBox, SubLevelAccess sub) {
		double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < 8; i++) {
			double x = (i & 1) == 0 ? globalBox.minX : globalBox.maxX;
			double y = (i & 2) == 0 ? globalBox.minY : globalBox.maxY;
			double z = (i & 4) == 0 ? globalBox.minZ : globalBox.maxZ;
			Vector3d v = new Vector3d(x, y, z);
			sub.logicalPose().transformPositionInverse(v, v);
			minX = Math.min(minX, v.x);
			minY = Math.min(minY, v.y);
			minZ = Math.min(minZ, v.z);
			maxX = Math.max(maxX, v.x);
			maxY = Math.max(maxY, v.y);
			maxZ = Math.max(maxZ, v.z);
		}
		// Unlike localBoundsToGlobal, there is no try here, so pose failures propagate to the
		// caller.
		return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
	}

	/**
	 * De-duplicates a list of entities by UUID, preserving insertion order.
	 */
	private static List<Entity> deduplicate(List<Entity> entities) {
		// The empty case returns an immutable list, while the non-empty case returns a fresh
		// ArrayList, so callers must not rely on being able to modify the result.
		if (entities.isEmpty()) {
			return List.of();
		}
		LinkedHashMap<UUID, Entity> map = new LinkedHashMap<>();
		for (Entity e : entities) {
			// put replaces the value but keeps the key's first position, so for a repeated UUID
			// the last entity wins at the slot where that UUID first appeared.
			map.put(e.getUUID(), e);
		}
		return new ArrayList<>(map.values());
	}

	/**
	 * Inner class representing a sub-level as a synthetic marker entity.
	 * Its bounding box is set to the sub-level's global bounds so that
	 * AABB intersection tests work normally.
	 */
	public static class DummySubLevelEntity extends Marker {

		private final SubLevelAccess subLevel;

		public DummySubLevelEntity(Level mainLevel, SubLevelAccess subLevel, Vec3 center, AABB box) {
			super(EntityType.MARKER, mainLevel);
			this.subLevel = subLevel;
			this.setPos(center.x, center.y, center.z);
			this.setBoundingBox(box);
			// Sharing the sub-level's UUID lets deduplicate collapse several proxies of one
			// sub-level into a single entry.
			this.setUUID(safeUniqueId(subLevel));
		}

		public SubLevelAccess getSubLevel() {
			return subLevel;
		}

		/**
		 * Keeps the proxy inert.
		 */
		@Override
		public void tick() {
			// Noop
		}
	}

	private static UUID safeUniqueId(SubLevelAccess sub) {
		try {
			UUID id = sub.getUniqueId();
			if (id != null)
				return id;
		} catch (Throwable ignored) {
		}
		// Fallback id from the identity hash with the high 64 bits zero. The mask keeps a negative
		// hash from sign-extending into the upper word; for example, a hash of -1 gives
		// 0x00000000FFFFFFFF. Two proxies for the same object get the same id, so deduplicate
		// still merges them.
		return new UUID(0L, System.identityHashCode(sub) & 0xFFFFFFFFL);
	}
}
