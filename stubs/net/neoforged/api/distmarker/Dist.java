// Stand-in for NeoForge (see README): the physical side a mod class loads on.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
