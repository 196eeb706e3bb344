/*
 * Adds a zoomable field-of-view cone, a type filter and line-of-sight gating on top of the shared
 * entity-sensor scan. The base class hands each candidate to buildDetection, which rejects targets
 * outside the cone or out of view and then picks how much detail to report from the distance.
 * Narrowing the FOV with setFov raises getEffectiveRange, which getRange reports and which also
 * stretches the distances at which exact types and player names are revealed. FOV and filters are
 * written to NBT, and filter access is synchronized on the instance because Lua getters reach it
 * without being pinned to the main thread.
 */
package norrezo.ccoptical.block.entity;

import norrezo.ccoptical.Config;
import norrezo.ccoptical.compat.SableCompat;

import dev.ryanhcode.sable.companion.SubLevelAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Base for optical entity sensors that detect within a FOV cone pointing in a fixed direction.
 */
public abstract class AbstractOpticalEntitySensorBlockEntity extends AbstractEntitySensorBlockEntity {

    /**
     * A non-positive value means no FOV was ever set: getFov then reports the maximum FOV, and
     * saveAdditional writes no "fov" key.
     */
    private double currentFovDegrees = -1.0;
    /**
     * Holds trimmed, lower-cased filter terms; the linked set drops duplicates and keeps insertion
     * order, so getFilters returns terms in the order they were set.
     */
    private final Set<String> typeFilters = new LinkedHashSet<>();

    protected AbstractOpticalEntitySensorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    /** Base range in blocks before zoom-multiplier scaling. */
    public abstract double getBaseRange();

    /** Minimum FOV — maximum ("telephoto") zoom. */
    public abstract double getMinFov();

    /** Maximum FOV — minimum ("wide") zoom. */
    public abstract double getMaxFov();

    /** At minimum FOV, range = baseRange × zoomMultiplier. Linearly interpolated between fov min/max. */
    public abstract double getZoomMultiplier();

    public double getFov() {
        // An unset FOV means the widest view, which is also the lowest zoom.
        if (currentFovDegrees <= 0.0) return getMaxFov();
        // Clamping on read keeps a stored value inside the bounds even if the configured min or
        // max changed after it was saved.
        return Mth.clamp(currentFovDegrees, getMinFov(), getMaxFov());
    }

    public double setFov(double fov) {
        // The clamped value is stored and returned, so the caller sees the FOV actually applied,
        // e.g. a request of 1 with a minimum of 10 returns 10.
        double clamped = Mth.clamp(fov, getMinFov(), getMaxFov());
        currentFovDegrees = clamped;
        setChanged();
        return clamped;
    }

    /** Returns the effective detection range, scaled by zoom (fov) level. */
    public double getEffectiveRange() {
        double minFov = getMinFov();
        double maxFov = getMaxFov();
        double fov = getFov();
        // The 0.001 floor avoids dividing by zero when min and max FOV are equal; in that case fov
        // equals max, so the factor is 0.
        double span = Math.max(1.0e-3, maxFov - minFov);
        // The factor is 0 at maximum FOV and 1 at minimum FOV. With min 10, max 70, fov 40, zoom 3
        // and base 32, the factor is 0.5, the multiplier 2 and the range 64.
        double factor = Mth.clamp((maxFov - fov) / span, 0.0, 1.0);
        double multiplier = 1.0 + (getZoomMultiplier() - 1.0) * factor;
        return getBaseRange() * multiplier;
    }

    /**
     * Replaces every previous filter rather than adding to them; null and blank entries are
     * dropped.
     */
    public synchronized void setFilters(Collection<String> filters) {
        typeFilters.clear();
        for (String f : filters) {
            if (f != null && !f.isBlank()) {
                typeFilters.add(f.trim().toLowerCase(Locale.ROOT));
            }
        }
        setChanged();
    }

    public synchronized List<String> getFilters() {
        // Returns a copy so callers can iterate or change it outside the lock.
        return new ArrayList<>(typeFilters);
    }

    public synchronized void clearFilters() {
        typeFilters.clear();
        setChanged();
    }

    @Override
    public synchronized boolean matchesFilter(Entity entity, SensorDetection detection) {
        // With no filters, every detection passes.
        if (typeFilters.isEmpty()) return true;
        String detType = detection.type().toLowerCase(Locale.ROOT);
        String exact = exactType(entity).toLowerCase(Locale.ROOT);
        // For a namespaced id such as "a:b" the short form is "b", so a filter can omit the
        // namespace.
        String shortName = exact.contains(":") ? exact.substring(exact.indexOf(':') + 1) : exact;
        String sizeClass = classifyBySize(entity).toLowerCase(Locale.ROOT);
        for (String f : typeFilters) {
            // A term matches if it equals the detection type, the exact id, the short id or the
            // size class.
            if (detType.equals(f) || exact.equals(f) || shortName.equals(f) || sizeClass.equals(f)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public double getRange() {
        return getEffectiveRange();
    }

    @Override
    protected int getScanIntervalTicks() {
        return Config.opticalSensorScanIntervalTicks();
    }

    @Override
    protected int getMaxTargetsPerScan() {
        return Config.opticalSensorMaxTargetsPerScan();
    }

    @Override
    protected SensorDetection buildDetection(ServerLevel level, Entity entity, double distance, Vec3 sensorOrigin, Vec3 sensorLocal, Set<UUID> ownSubLevelUUIDs, SubLevelAccess ownSub) {
        boolean sublevel = isSubLevelDetection(level, entity);
        AABB bounds = entity.getBoundingBox();
        Vec3 centerGlobal = SableCompat.getGlobalPosition(level, entity.level(), bounds.getCenter());

        AABB losBounds;
        // A sublevel target that is not a dummy sublevel entity is checked against a 4-block cube
        // around its global centre instead of its own bounds.
        if (sublevel && !(entity instanceof SableCompat.DummySubLevelEntity)) {
            losBounds = new AABB(
                centerGlobal.x - 2.0, centerGlobal.y - 2.0, centerGlobal.z - 2.0,
                centerGlobal.x + 2.0, centerGlobal.y + 2.0, centerGlobal.z + 2.0
            );
        } else {
            losBounds = bounds;
        }

        // Sublevel targets are aimed at the point of losBounds nearest the sensor; ordinary
        // entities at their global centre.
        Vec3 aimPoint = sublevel ? closestPointOnAabb(sensorOrigin, losBounds) : centerGlobal;
        Vec3 toTarget = aimPoint.subtract(sensorOrigin);
        // A target at the sensor origin is rejected, because its direction cannot be normalised.
        if (toTarget.lengthSqr() < 1.0e-6) return null;

        // FOV cone check
        double fov = getFov();
        Vec3 forward = getSensorForwardGlobal();
        // An FOV of 360 or more, or a zero forward vector, skips the cone test.
        if (fov < 360.0 && forward.lengthSqr() > 1.0e-6) {
            // The cone is tested with the cosine of half the FOV: at 60 degrees the target
            // direction must have a dot product of at least cos 30 ≈ 0.866 with forward.
            double minDot = Mth.cos((float) Math.toRadians(fov * 0.5));
            if (toTarget.normalize().dot(forward.normalize()) < minDot) return null;
        }

        // LOS check from a point offset slightly in front to avoid self-occlusion
        Vec3 losOrigin = forward.lengthSqr() > 1.0e-6
            ? sensorOrigin.add(forward.normalize().scale(0.35))
            : sensorOrigin;

        // Sublevel targets and ordinary entities go through different line-of-sight helpers; only
        // the latter receives the sensor's block position and its own sublevel ids.
        boolean visible;
        if (sublevel) {
            visible = losSkippingAllSublevels(level, losOrigin, aimPoint);
        } else {
            visible = losOnlyOwnSublevel(level, getBlockPos(), losOrigin, aimPoint, ownSubLevelUUIDs);
        }
        if (!visible) return null;

        // The scale is the zoom ratio, never below 1. At base 32 and effective range 64, both
        // precision distances double. The inner floor guards against a base range below 1.
        double scale = Math.max(1.0, getEffectiveRange() / Math.max(1.0, getBaseRange()));
        double effectiveTypeDistance = Config.opticalSensorTypePrecisionDistance() * scale;
        double effectiveNameDistance = Config.opticalSensorNamePrecisionDistance() * scale;

        // Sublevels are always typed "sublevel"; other entities get their exact id within the type
        // distance and a size class beyond it.
        String type = sublevel ? "sublevel"
            : distance <= effectiveTypeDistance ? exactType(entity) : classifyBySize(entity);
        String name = maybePlayerName(entity, distance, effectiveNameDistance);

        // A dummy sublevel entity supplies its sublevel directly; otherwise the sublevel is looked
        // up at the entity position, and both fields stay null if none is found.
        UUID slUuid = null;
        String slName = null;
        if (sublevel) {
            if (entity instanceof SableCompat.DummySubLevelEntity dummy) {
                slUuid = dummy.getSubLevel().getUniqueId();
                slName = dummy.getSubLevel().getName();
            } else {
                SubLevelAccess sl = SableCompat.findSubLevelAt((ServerLevel) entity.level(), entity.position());
                if (sl != null) { slUuid = sl.getUniqueId(); slName = sl.getName(); }
            }
        }

        // The reported offset is toTarget, so for sublevels it points at the nearest point of the
        // box rather than at the centre.
        return new SensorDetection(entity.getStringUUID(), type, name, sublevel,
            toTarget.x(), toTarget.y(), toTarget.z(),
            distance, slUuid, slName);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The key is omitted when the FOV is unset, so loading falls back to -1.
        if (currentFovDegrees > 0.0) tag.putDouble("fov", currentFovDegrees);
        synchronized (this) {
            if (!typeFilters.isEmpty()) {
                ListTag list = new ListTag();
                for (String f : typeFilters) list.add(StringTag.valueOf(f));
                tag.put("filters", list);
            }
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key resets the FOV to unset instead of keeping a value from before the load.
        if (tag.contains("fov", Tag.TAG_DOUBLE)) currentFovDegrees = tag.getDouble("fov");
        else currentFovDegrees = -1.0;
        synchronized (this) {
            // Filters are cleared first, so a tag without "filters" leaves the sensor unfiltered.
            typeFilters.clear();
            if (tag.contains("filters", Tag.TAG_LIST)) {
                ListTag list = tag.getList("filters", Tag.TAG_STRING);
                for (int i = 0; i < list.size(); i++) typeFilters.add(list.getString(i));
            }
        }
    }
}
