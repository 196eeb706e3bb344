// Stand-in for Sable's companion API (see README): a sub-level, a piece of world that moves on its own.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.UUID;

public interface SubLevelAccess {
    UUID getUniqueId();

    String getName();

    /** Carries the sub-level's plot coordinates into its parent level. */
    Pose3dc logicalPose();

    /** Its plot box carried by the pose, in its parent level. */
    BoundingBox3dc boundingBox();
}
