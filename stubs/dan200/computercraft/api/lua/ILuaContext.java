// Stand-in for CC: Tweaked's API (see README): the context of a call from Lua.
package dan200.computercraft.api.lua;

public interface ILuaContext {
    /** Runs the task on the server thread; the call returns what it returns, or raises its error. */
    MethodResult executeMainThreadTask(LuaTask task) throws LuaException;
}
