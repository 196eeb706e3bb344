// Stand-in for CC: Tweaked's API (see README): an error raised to the calling Lua program.
package dan200.computercraft.api.lua;

public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }
}
