// Stand-in for CC: Tweaked's API (see README): the computer a peripheral is attached to.
package dan200.computercraft.api.peripheral;

/**
 * Empty here; CC's version has queueEvent and more.
 */
public interface IComputerAccess {
}
