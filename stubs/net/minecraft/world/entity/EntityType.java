// Stand-in for Minecraft 1.21.1 (see README): the kinds of entity the example spawns, with their registry ids and vanilla sizes.
package net.minecraft.world.entity;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    // Players join the game; they are not made from their type.
    public static final EntityType<Player> PLAYER = register("player", null, 0.6f, 1.8f);
    /**
     * Zombie, cow, iron golem and item make plain Entity objects here, not the game's own Zombie,
     * Cow, IronGolem and ItemEntity classes.
     */
    public static final EntityType<Entity> ZOMBIE = register("zombie", Entity::new, 0.6f, 1.95f);
    public static final EntityType<Entity> COW = register("cow", Entity::new, 0.9f, 1.4f);
    public static final EntityType<Entity> IRON_GOLEM = register("iron_golem", Entity::new, 1.4f, 2.7f);
    public static final EntityType<Entity> ITEM = register("item", Entity::new, 0.25f, 0.25f);
    public static final EntityType<HangingEntity> PAINTING = register("painting", HangingEntity::new, 0.5f, 0.5f);
    public static final EntityType<Marker> MARKER = register("marker", Marker::new, 0.0f, 0.0f);
    public static final EntityType<Display> TEXT_DISPLAY = register("text_display", Display::new, 0.0f, 0.0f);

    @Nullable
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final Holder.Reference<EntityType<?>> holder;

    private EntityType(ResourceLocation id, @Nullable EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.holder = new Holder.Reference<>(ResourceKey.create(Registries.ENTITY_TYPE, id));
    }

    private static <T extends Entity> EntityType<T> register(String name, @Nullable EntityFactory<T> factory, float width, float height) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType<>(id, factory, width, height));
    }

    public static Optional<EntityType<?>> byString(String id) {
        return Optional.ofNullable(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id)));
    }

    public T create(Level level) {
        // PLAYER has no factory here, so this throws; in the game the player type's factory yields
        // null and create returns null.
        if (factory == null) throw new IllegalStateException(holder.key().location() + " is not made from its type");
        return factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return holder;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
