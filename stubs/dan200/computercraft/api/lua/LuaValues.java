// Stand-in for CC: Tweaked's API (see README): Lua type names and CC's "bad argument" error.
package dan200.computercraft.api.lua;

import java.util.Map;

import javax.annotation.Nullable;

public final class LuaValues {
    private LuaValues() {
    }

    public static String getType(@Nullable Object value) {
        if (value == null) return "nil";
        if (value instanceof String) return "string";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Number) return "number";
        if (value instanceof Map) return "table";
        return "userdata";
    }

    public static LuaException badArgument(int index, String expected, String actual) {
        return new LuaException("bad argument #" + (index + 1) + " (" + expected + " expected, got " + actual + ")");
    }
}
