// Stand-in for CC: Tweaked's API (see README): work a peripheral hands to the server thread.
package dan200.computercraft.api.lua;

import javax.annotation.Nullable;

@FunctionalInterface
public interface LuaTask {
    @Nullable
    Object[] execute() throws LuaException;
}
