/*
 * Exposes a Create Big Cannons cannon mount block entity to ComputerCraft computers as a
 * peripheral, reaching the mount, its contraption entity and that entity's contraption only
 * through reflective calls by method name. tryCreate wraps a block entity whose runtime class
 * matches, and callMethod maps each Lua method index to a private operation, scheduling assemble,
 * disassemble, fire and the two setters as main-thread tasks while reads run directly. Every
 * reflective step goes through invokeNoArgs, invokeWithArgs or invokeAnyWithArgs, which resolve
 * the method with findMethod or findAnyNamedMethod and turn a missing method or a thrown exception
 * into a LuaException. The pitch and yaw setters first pass ensureComputerRotationAllowed, which
 * applies the turning and weight limits read from Config.
 */
package norrezo.ccoptical.compat;

import norrezo.ccoptical.Config;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IDynamicPeripheral;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class CbcCannonMountPeripheral implements IDynamicPeripheral {
    /**
     * The position of each name is the index callMethod switches on, so inserting or reordering an
     * entry shifts every later case; getMethodNames hands out this same array.
     */
    private static final String[] METHODS = {
        "assemble",
        "disassemble",
        "fire",
        "isRunning",
        "setPitch",
        "setYaw",
        "getPitch",
        "getYaw",
        "getX",
        "getY",
        "getZ",
        "getMaxDepress",
        "getMaxElevate",
        "getDirection",
        "isLoaded",
        "isAssembled",
        "getCannonWeight"
    };

    /**
     * The wrapped block entity, which every reflective chain starts from and whose position alone
     * decides equality.
     */
    private final BlockEntity mount;

    private CbcCannonMountPeripheral(BlockEntity mount) {
        this.mount = mount;
    }

    @Nullable
    public static IPeripheral tryCreate(@Nullable BlockEntity blockEntity) {
        if (blockEntity == null) {
            return null;
        }
        // Matched by class name so Create Big Cannons is not needed at compile time.
        String className = blockEntity.getClass().getName();
        // getName gives the exact runtime class, so only these two classes match and a subclass of
        // either is not wrapped.
        if (!className.equals("rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity")
            && !className.equals("rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount.FixedCannonMountBlockEntity")) {
            return null;
        }
        return new CbcCannonMountPeripheral(blockEntity);
    }

    @Override
    public String getType() {
        return "cbc_cannon_mount";
    }

    @Override
    public Set<String> getAdditionalTypes() {
        return Set.of("cannon_mount");
    }

    @Override
    public String[] getMethodNames() {
        return METHODS;
    }

    @Override
    public MethodResult callMethod(IComputerAccess computer, ILuaContext context, int method, IArguments arguments) throws LuaException {
        // Indices follow the order of METHODS. What changes the mount or its cannon runs on the server thread.
        return switch (method) {
            case 0 -> context.executeMainThreadTask(() -> new Object[]{assemble()});
            case 1 -> context.executeMainThreadTask(() -> new Object[]{disassemble()});
            case 2 -> context.executeMainThreadTask(() -> new Object[]{fire()});
            // Reads like this one call straight into the block entity on whatever thread runs the
            // Lua call, without being scheduled.
            case 3 -> MethodResult.of(isRunning());
            case 4 -> {
                // The argument is read before scheduling, so a missing, non-numeric, NaN or
                // infinite value fails the call at once instead of inside the main-thread task.
                double pitch = arguments.getFiniteDouble(0);
                yield context.executeMainThreadTask(() -> new Object[]{setPitch(pitch)});
            }
            case 5 -> {
                double yaw = arguments.getFiniteDouble(0);
                yield context.executeMainThreadTask(() -> new Object[]{setYaw(yaw)});
            }
            case 6 -> MethodResult.of(getPitch());
            case 7 -> MethodResult.of(getYaw());
            // A position that getControllerBlockPos does not return as a BlockPos comes back as
            // null, which Lua sees as nil.
            case 8 -> MethodResult.of(getAxis("x"));
            case 9 -> MethodResult.of(getAxis("y"));
            case 10 -> MethodResult.of(getAxis("z"));
            case 11 -> MethodResult.of(getMaxDepress());
            case 12 -> MethodResult.of(getMaxElevate());
            case 13 -> MethodResult.of(getDirection());
            case 14 -> MethodResult.of(isLoaded());
            case 15 -> MethodResult.of(isAssembled());
            case 16 -> MethodResult.of(getCannonWeight());
            // Reached for any index outside 0 to 16, the range covered by METHODS.
            default -> throw new LuaException("No such method");
        };
    }

    @Nullable
    @Override
    public Object getTarget() {
        return mount;
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Two wrappers of different block entity objects at the same block position compare equal.
        if (other instanceof CbcCannonMountPeripheral peripheral) {
            return peripheral.mount.getBlockPos().equals(mount.getBlockPos());
        }
        return false;
    }

    /**
     * Gives exactly the same answer as isRunning.
     */
    private boolean isAssembled() throws LuaException {
        return isRunning();
    }

    private boolean isRunning() throws LuaException {
        Object result = invokeNoArgs(mount, "isRunning", false);
        // A null or non-Boolean result reads as false, while a missing isRunning method throws
        // from invokeNoArgs instead.
        return result instanceof Boolean value && value;
    }

    private double getPitch() throws LuaException {
        // getPitchOffset(1.0f) is consulted only when getDisplayPitch returns something that is
        // not a Number, and 0.0 is returned when neither yields one.
        Object result = invokeNoArgs(mount, "getDisplayPitch", false);
        if (result instanceof Number value) {
            return value.doubleValue();
        }
        result = invokeWithArgs(mount, "getPitchOffset", new Class<?>[]{float.class}, new Object[]{1.0f}, false);
        if (result instanceof Number value) {
            return value.doubleValue();
        }
        return 0.0D;
    }

    private double getYaw() throws LuaException {
        // Passes 1.0f as the single float argument; a non-Number result gives 0.0.
        Object result = invokeWithArgs(mount, "getYawOffset", new Class<?>[]{float.class}, new Object[]{1.0f}, false);
        if (result instanceof Number value) {
            return value.doubleValue();
        }
        return 0.0D;
    }

    private boolean isLoaded() throws LuaException {
        // Walks mount to contraption entity to contraption and controller; any null link means not
        // loaded.
        Object contraptionEntity = invokeNoArgs(mount, "getContraption", false);
        if (contraptionEntity == null) {
            return false;
        }
        Object contraption = invokeNoArgs(contraptionEntity, "getContraption", false);
        Object controller = invokeNoArgs(contraptionEntity, "getController", false);
        if (contraption == null || controller == null) {
            return false;
        }
        // Looked up by name and one parameter because the controller's parameter type is not known
        // here; allowDeclared lets a non-public method match, and only a Boolean true counts as
        // loaded.
        Object canFire = invokeAnyWithArgs(contraption, "canBeFiredOnController", new Object[]{controller}, true);
        return canFire instanceof Boolean value && value;
    }

    @Nullable
    private Integer getAxis(String axis) throws LuaException {
        Object controllerPos = invokeNoArgs(mount, "getControllerBlockPos", false);
        if (!(controllerPos instanceof BlockPos pos)) {
            return null;
        }
        return switch (axis) {
            case "x" -> pos.getX();
            case "y" -> pos.getY();
            // Any axis other than "x" or "y" yields Z; callMethod only passes "x", "y" and "z".
            default -> pos.getZ();
        };
    }

    @Nullable
    private Double getMaxDepress() throws LuaException {
        // With no contraption entity there are no angle limits to report, so nil goes back to Lua.
        Object contraptionEntity = invokeNoArgs(mount, "getContraption", false);
        if (contraptionEntity == null) {
            return null;
        }
        Object result = invokeNoArgs(contraptionEntity, "maximumDepression", false);
        return result instanceof Number value ? value.doubleValue() : null;
    }

    @Nullable
    private Double getMaxElevate() throws LuaException {
        // Same path as getMaxDepress, but reads maximumElevation from the contraption entity.
        Object contraptionEntity = invokeNoArgs(mount, "getContraption", false);
        if (contraptionEntity == null) {
            return null;
        }
        Object result = invokeNoArgs(contraptionEntity, "maximumElevation", false);
        return result instanceof Number value ? value.doubleValue() : null;
    }

    @Nullable
    private String getDirection() throws LuaException {
        Object stateObject = invokeNoArgs(mount, "getBlockState", false);
        if (stateObject instanceof BlockState state) {
            // Returns the facing's string form, such as the lowercase name of the horizontal
            // direction.
            return state.getValue(BlockStateProperties.HORIZONTAL_FACING).toString();
        }
        return null;
    }

    private boolean assemble() throws LuaException {
        // allowDeclared lets a non-public assemble be found; its result is ignored, so true only
        // means the call did not throw.
        invokeNoArgs(mount, "assemble", true);
        return true;
    }

    private boolean disassemble() throws LuaException {
        // Unlike assemble, only a public disassemble is accepted here.
        invokeNoArgs(mount, "disassemble", false);
        return true;
    }

    private boolean fire() throws LuaException {
        // False only when no contraption entity exists; true means tryFiringShot was called, not
        // that a shot left the cannon.
        Object contraptionEntity = invokeNoArgs(mount, "getContraption", false);
        if (contraptionEntity == null) {
            return false;
        }
        invokeNoArgs(contraptionEntity, "tryFiringShot", false);
        return true;
    }

    private boolean setPitch(double pitch) throws LuaException {
        // Runs before the setter so a forbidden rotation aborts with a LuaException and the mount
        // is never changed.
        ensureComputerRotationAllowed();
        // The double from Lua is narrowed to float to match the mount's setter signature, for
        // example 30.0 becomes 30.0f.
        invokeWithArgs(mount, "setPitch", new Class<?>[]{float.class}, new Object[]{(float) pitch}, false);
        return true;
    }

    private boolean setYaw(double yaw) throws LuaException {
        ensureComputerRotationAllowed();
        invokeWithArgs(mount, "setYaw", new Class<?>[]{float.class}, new Object[]{(float) yaw}, false);
        return true;
    }

    @Nullable
    private Double getCannonWeight() throws LuaException {
        Object contraptionEntity = invokeNoArgs(mount, "getContraption", false);
        if (contraptionEntity == null) {
            return null;
        }
        Object contraption = invokeNoArgs(contraptionEntity, "getContraption", false);
        if (contraption == null) {
            return null;
        }
        // Failures inside the weight lookup yield nil rather than an error.
        return tryGetCannonWeight(contraption);
    }

    // Throws when the configured turning or weight limits forbid rotating the cannon from a computer.
    private void ensureComputerRotationAllowed() throws LuaException {
        // Without a contraption there is nothing to turn or weigh, so the method returns and
        // rotation proceeds.
        Object contraptionEntity = invokeNoArgs(mount, "getContraption", false);
        if (contraptionEntity == null) {
            return;
        }
        Object contraption = invokeNoArgs(contraptionEntity, "getContraption", false);
        if (contraption == null) {
            return;
        }

        // When free rotation is off, the contraption's own turning check must answer true; an
        // answer that cannot be obtained is treated as a refusal.
        if (!Config.cbcFreeRotationEnabled()) {
            Boolean canTurn = tryCanBeTurnedByController(contraption);
            if (canTurn == null) {
                throw new LuaException("Computer rotation blocked: cannot evaluate cannon turning limits.");
            }
            if (!canTurn) {
                throw new LuaException("Computer rotation blocked by cannon turning limits.");
            }
        }

        // A negative limit disables the weight check.
        double limit = Config.cbcFreeRotationMaxWeight();
        // A weight that cannot be read passes the check. With limit 100 and weight 120.5 the
        // message reads "cannon weight 120.500 exceeds configured limit 100.000.", formatted with
        // Locale.ROOT so the decimal mark is always a point.
        if (limit >= 0.0D) {
            Double weight = tryGetCannonWeight(contraption);
            if (weight != null && weight > limit) {
                throw new LuaException("Computer rotation blocked: cannon weight "
                    + String.format(Locale.ROOT, "%.3f", weight)
                    + " exceeds configured limit "
                    + String.format(Locale.ROOT, "%.3f", limit)
                    + ".");
            }
        }
    }

    @Nullable
    private Boolean tryCanBeTurnedByController(Object contraption) {
        // Matched by name and one parameter and called with the mount as the argument; a missing
        // method, an invocation failure or a non-Boolean result all become null.
        Method method = findAnyNamedMethod(contraption.getClass(), "canBeTurnedByController", 1, true);
        if (method == null) {
            return null;
        }
        try {
            Object result = method.invoke(contraption, mount);
            return result instanceof Boolean b ? b : null;
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    @Nullable
    private static Double tryGetCannonWeight(Object contraption) {
        // Needs a no-argument getWeightForStress, public or declared; unlike invokeNoArgs, every
        // failure returns null instead of throwing.
        Method method = findMethod(contraption.getClass(), "getWeightForStress", new Class<?>[0], true);
        if (method == null) {
            return null;
        }
        try {
            Object result = method.invoke(contraption);
            return result instanceof Number number ? number.doubleValue() : null;
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }

    @Nullable
    private static Object invokeNoArgs(Object target, String methodName, boolean allowDeclared) throws LuaException {
        // Delegates with an empty signature and no arguments, so only a no-parameter method
        // matches.
        return invokeWithArgs(target, methodName, new Class<?>[0], new Object[0], allowDeclared);
    }

    @Nullable
    private static Object invokeWithArgs(Object target, String methodName, Class<?>[] signature, Object[] args, boolean allowDeclared) throws LuaException {
        Method method = findMethod(target.getClass(), methodName, signature, allowDeclared);
        // The looser name-and-count search is tried only when declared methods are allowed, so
        // callers passing false need an exact public signature.
        if (method == null && allowDeclared) {
            method = findAnyNamedMethod(target.getClass(), methodName, args.length, allowDeclared);
        }
        if (method == null) {
            throw new LuaException("Method not found: " + methodName);
        }
        try {
            // Reflection unboxes a Float argument for a primitive float parameter, which is how
            // the setters' boxed values fit.
            return method.invoke(target, args);
        } catch (IllegalAccessException ex) {
            throw new LuaException("Cannot access method: " + methodName);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            // The underlying exception's message is handed to Lua as the error text when present.
            throw new LuaException(cause == null ? "Error calling " + methodName : cause.getMessage());
        }
    }

    @Nullable
    private static Object invokeAnyWithArgs(Object target, String methodName, Object[] args, boolean allowDeclared) throws LuaException {
        // Skips the exact-signature lookup entirely and relies on name and parameter count alone.
        Method method = findAnyNamedMethod(target.getClass(), methodName, args.length, allowDeclared);
        if (method == null) {
            throw new LuaException("Method not found: " + methodName);
        }
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException ex) {
            throw new LuaException("Cannot access method: " + methodName);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            throw new LuaException(cause == null ? "Error calling " + methodName : cause.getMessage());
        }
    }

    // Looks up a public method first, then, if allowed, a declared one made accessible.
    @Nullable
    private static Method findMethod(Class<?> type, String name, Class<?>[] signature, boolean allowDeclared) {
        try {
            // getMethod searches public methods including inherited ones, while getDeclaredMethod
            // below sees only this class's own declarations, public or not.
            return type.getMethod(name, signature);
        } catch (NoSuchMethodException ignored) {
            if (!allowDeclared) {
                return null;
            }
        }
        try {
            Method method = type.getDeclaredMethod(name, signature);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    // Matches by name and parameter count only, for when the exact parameter types are unknown.
    @Nullable
    private static Method findAnyNamedMethod(Class<?> type, String name, int argCount, boolean allowDeclared) {
        // getMethods returns methods in no set order, so among several overloads with the same
        // parameter count whichever comes first is used.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                return method;
            }
        }
        if (!allowDeclared) {
            return null;
        }
        // Declared methods of the class itself only; non-public methods of superclasses are not
        // searched.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }
}
