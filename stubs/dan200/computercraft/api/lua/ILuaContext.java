// Stand-in for CC: Tweaked's API (see README): the context of a call from Lua.
package dan200.computercraft.api.lua;

public interface ILuaContext {
}
