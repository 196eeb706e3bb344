// Stand-in for Sable's companion API (see README): a read-only pose that carries plot coordinates into the world.
package dev.ryanhcode.sable.companion.math;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3d transformPosition(Vector3dc position, Vector3d dest);

    Vector3d transformPositionInverse(Vector3dc position, Vector3d dest);

    Vector3d transformNormalInverse(Vector3dc normal, Vector3d dest);
}
