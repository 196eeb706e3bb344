// Stand-in for Minecraft 1.21.1 (see README): the state properties a block declares.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * Only lists the declared properties; Minecraft's builder also rejects duplicate names and builds
 * every state.
 */
public class StateDefinition<O, S> {
    public static class Builder<O, S> {
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder<O, S> add(Property<?>... added) {
            properties.addAll(List.of(added));
            return this;
        }

        public List<Property<?>> getProperties() {
            return properties;
        }
    }
}
