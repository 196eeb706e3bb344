// Stand-in for Minecraft 1.21.1 (see README): the context of a collision query; only the empty one is used.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    static CollisionContext empty() {
        return EMPTY;
    }
}
