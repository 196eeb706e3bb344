// Stand-in for CC: Tweaked (see README): a computer beside a block, calling a method on the peripheral there as CC does.
package dan200.computercraft.core.computer;

import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.LuaValues;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IDynamicPeripheral;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralCapability;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class Computer {
    private static final IComputerAccess ACCESS = new IComputerAccess() {
    };
    // The host calls from its server thread, so a main-thread task runs at once, where CC runs it at the next tick.
    private static final ILuaContext CONTEXT = task -> MethodResult.of(task.execute());

    private Computer() {
    }

    @Nullable
    public static IPeripheral find(Level level, BlockPos pos) {
        return level.getCapability(PeripheralCapability.get(), pos, null);
    }

    /**
     * Calls {@code method} on the peripheral at {@code pos}: an {@link IDynamicPeripheral} by the index of its name,
     * any other by its {@link LuaFunction} method of that name. A missing argument is nil (an empty Optional).
     */
    public static Object[] call(Level level, BlockPos pos, String method, Object... args) throws LuaException {
        IPeripheral peripheral = find(level, pos);
        if (peripheral == null) throw new LuaException("No peripheral attached");
        if (peripheral instanceof IDynamicPeripheral dynamic) {
            int index = Arrays.asList(dynamic.getMethodNames()).indexOf(method);
            if (index < 0) throw new LuaException("No such method " + method);
            return dynamic.callMethod(ACCESS, CONTEXT, index, i -> i < args.length ? args[i] : null).getResult();
        }
        for (Method candidate : peripheral.getClass().getMethods()) {
            if (!candidate.getName().equals(method) || !candidate.isAnnotationPresent(LuaFunction.class)) continue;
            Type[] types = candidate.getGenericParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) values[i] = argument(types[i], i < args.length ? args[i] : null, i);
            try {
                // The result is wrapped as one value, so a void method gives nil and a returned
                // MethodResult or Object[] is not unpacked as CC unpacks it.
                return new Object[]{candidate.invoke(peripheral, values)};
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof LuaException lua) throw lua;
                throw new LuaException("Java Exception Thrown: " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new LuaException("No such method " + method);
    }

    private static Object argument(Type type, @Nullable Object value, int index) throws LuaException {
        if (type instanceof ParameterizedType generic && generic.getRawType() == Optional.class)
            return value == null ? Optional.empty() : Optional.of(argument(generic.getActualTypeArguments()[0], value, index));
        if (type == double.class && value instanceof Number number) return number.doubleValue();
        if (type == boolean.class && value instanceof Boolean) return value;
        // An int or long parameter always fails here as "value expected", where CC accepts a Lua
        // number.
        if (type instanceof Class<?> c && !c.isPrimitive() && c.isInstance(value)) return value;
        String expected = type == double.class ? "number" : type == boolean.class || type == Boolean.class ? "boolean" : "value";
        throw LuaValues.badArgument(index, expected, LuaValues.getType(value));
    }
}
