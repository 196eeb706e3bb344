// Stand-in for CC: Tweaked's API (see README): marks a peripheral method that computers may call.
package dan200.computercraft.api.lua;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LuaFunction {
    /** Run on the server thread rather than the computer's; the example has only one thread. */
    boolean mainThread() default false;
}
