// Stand-in for Sable's companion API (see README): a pose that turns plot coordinates about the rotation point by
// the orientation, then moves the rotation point to the position.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public record Pose3d(Vector3dc position, Quaterniondc orientation, Vector3dc rotationPoint) implements Pose3dc {
    @Override
    public Vector3d transformPosition(Vector3dc position, Vector3d dest) {
        return orientation.transform(dest.set(position).sub(rotationPoint)).add(this.position);
    }

    @Override
    public Vector3d transformPositionInverse(Vector3dc position, Vector3d dest) {
        return orientation.transformInverse(dest.set(position).sub(this.position)).add(rotationPoint);
    }

    @Override
    public Vector3d transformNormalInverse(Vector3dc normal, Vector3d dest) {
        return orientation.transformInverse(dest.set(normal));
    }
}
