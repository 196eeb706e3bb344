/*
 * Exposes a sensor block entity to ComputerCraft as an "entity_sensor" peripheral that also
 * carries the sensor's own kind as a second type. scan asks the owner for detections and turns
 * each one into a Lua table. FOV, range and filter calls forward to the owner. For non-optical
 * owners, the optical-only setters and clearFilter throw LuaException, while the getters return
 * neutral values. Functions that scan or change state run on the main server thread; the getters
 * carry no such flag.
 */
package norrezo.ccoptical.block.entity;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

public final class EntitySensorPeripheral implements IPeripheral {

    /**
     * Every call reads or changes this block entity; the peripheral keeps no state of its own.
     */
    private final AbstractEntitySensorBlockEntity owner;

    public EntitySensorPeripheral(AbstractEntitySensorBlockEntity owner) {
        this.owner = owner;
    }

    @Override
    public String getType() {
        return "entity_sensor";
    }

    @Override
    public Set<String> getAdditionalTypes() {
        return Set.of(owner.getPeripheralKind());
    }

    @LuaFunction(mainThread = true)
    public final Map<String, Object> scan(Optional<Boolean> relativeCoords) {
        // Omitting the argument gives absolute coordinates.
        boolean rel = relativeCoords.orElse(false);
        List<AbstractEntitySensorBlockEntity.SensorDetection> detections = owner.scanAndGetDetections(rel);

        List<Map<String, Object>> result = new ArrayList<>();
        for (AbstractEntitySensorBlockEntity.SensorDetection d : detections) {
            result.add(d.toLuaMap());
        }
        // count is the size of the same list that fills "detections", so the two always agree.
        return Map.of(
            "count", detections.size(),
            "lastScanTick", owner.getLastScanTick(),
            "relativeCoords", rel,
            "detections", result
        );
    }

    @LuaFunction(mainThread = true)
    public final double setFov(double fov) throws LuaException {
        if (owner instanceof AbstractOpticalEntitySensorBlockEntity optical) {
            return optical.setFov(fov);
        }
        // Non-optical sensors have no FOV to set, so the script gets an error naming the sensor
        // kind.
        throw new LuaException("Sensor '" + owner.getPeripheralKind() + "' does not support FOV adjustment");
    }

    @LuaFunction
    public final double getFov() {
        if (owner instanceof AbstractOpticalEntitySensorBlockEntity optical) {
            return optical.getFov();
        }
        // Non-optical sensors report a full 360-degree view from all three FOV getters, the same
        // value that disables the cone test in optical sensors.
        return 360.0;
    }

    @LuaFunction
    public final double getMinFov() {
        if (owner instanceof AbstractOpticalEntitySensorBlockEntity optical) {
            return optical.getMinFov();
        }
        return 360.0;
    }

    @LuaFunction
    public final double getMaxFov() {
        if (owner instanceof AbstractOpticalEntitySensorBlockEntity optical) {
            return optical.getMaxFov();
        }
        return 360.0;
    }

    @LuaFunction
    public final double getRange() {
        return owner.getRange();
    }

    @LuaFunction(mainThread = true)
    public final List<String> setFilter(Optional<Object> filter) throws LuaException {
        if (owner instanceof AbstractOpticalEntitySensorBlockEntity optical) {
            // With no argument the parsed list is empty, so setFilter() with nothing passed clears
            // all filters.
            List<String> list = parseFilters(filter.orElse(null));
            optical.setFilters(list);
            // Returns the stored list after normalisation, so duplicates already appear only once.
            return optical.getFilters();
        }
        throw new LuaException("Sensor '" + owner.getPeripheralKind() + "' does not support filter");
    }

    @LuaFunction
    public final List<String> getFilter() {
        if (owner instanceof AbstractOpticalEntitySensorBlockEntity optical) {
            return optical.getFilters();
        }
        // Unlike setFilter, reading the filter on a non-optical sensor gives an empty list rather
        // than an error.
        return List.of();
    }

    @LuaFunction(mainThread = true)
    public final boolean clearFilter() throws LuaException {
        if (owner instanceof AbstractOpticalEntitySensorBlockEntity optical) {
            optical.clearFilters();
            return true;
        }
        throw new LuaException("Sensor '" + owner.getPeripheralKind() + "' does not support filter");
    }

    @LuaFunction
    public final boolean isOptical() {
        return owner instanceof AbstractOpticalEntitySensorBlockEntity;
    }

    /** Accepts a String, or a List/Map of Strings (serialised from a Lua table). */
    private static List<String> parseFilters(@Nullable Object filterObj) {
        // A Lua table arrives as a Map; only its values are read, and non-string or blank values
        // are skipped. For example, {"Zombie ", 5, "player"} yields ["zombie", "player"].
        List<String> result = new ArrayList<>();
        if (filterObj == null) return result;
        if (filterObj instanceof String s) {
            String trimmed = s.trim();
            if (!trimmed.isEmpty()) result.add(trimmed.toLowerCase(Locale.ROOT));
        } else if (filterObj instanceof Map<?, ?> map) {
            for (Object val : map.values()) {
                if (val instanceof String s) {
                    String trimmed = s.trim();
                    if (!trimmed.isEmpty()) result.add(trimmed.toLowerCase(Locale.ROOT));
                }
            }
        } else if (filterObj instanceof List<?> list) {
            for (Object val : list) {
                if (val instanceof String s) {
                    String trimmed = s.trim();
                    if (!trimmed.isEmpty()) result.add(trimmed.toLowerCase(Locale.ROOT));
                }
            }
        }
        return result;
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Two peripheral instances for the same block position compare equal even when created
        // separately.
        return other instanceof EntitySensorPeripheral peripheral
            && peripheral.owner.getBlockPos().equals(owner.getBlockPos());
    }

    @Override
    public Object getTarget() {
        // The target is the block entity itself.
        return owner;
    }
}
