// Stand-in for CC: Tweaked's API (see README): the values a peripheral method returns to Lua.
package dan200.computercraft.api.lua;

import javax.annotation.Nullable;

public final class MethodResult {
    private final Object[] result;

    private MethodResult(Object[] result) {
        this.result = result;
    }

    public static MethodResult of(@Nullable Object... values) {
        return new MethodResult(values);
    }

    public Object[] getResult() {
        return result;
    }
}
