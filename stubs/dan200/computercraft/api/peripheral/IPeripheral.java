// Stand-in for CC: Tweaked's API (see README): a peripheral, whose @LuaFunction methods computers call.
package dan200.computercraft.api.peripheral;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * Lacks CC's default attach and detach hooks.
 */
public interface IPeripheral {
    String getType();

    default Set<String> getAdditionalTypes() {
        return Set.of();
    }

    @Nullable
    default Object getTarget() {
        return null;
    }

    boolean equals(@Nullable IPeripheral other);
}
