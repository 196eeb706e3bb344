// Stand-in for CC: Tweaked's API (see README): the arguments of a call from Lua, counted from 0.
package dan200.computercraft.api.lua;

import javax.annotation.Nullable;

@FunctionalInterface
public interface IArguments {
    @Nullable
    Object get(int index);

    default double getFiniteDouble(int index) throws LuaException {
        Object value = get(index);
        if (!(value instanceof Number number) || !Double.isFinite(number.doubleValue()))
            throw LuaValues.badArgument(index, "number", LuaValues.getType(value));
        return number.doubleValue();
    }
}
