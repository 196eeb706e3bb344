// Stand-in for Minecraft 1.21.1 (see README): the registry access handed to block entity saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
