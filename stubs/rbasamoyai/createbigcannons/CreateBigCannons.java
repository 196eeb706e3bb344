// Stand-in for Create Big Cannons (see README): its cannon mounts, a few cannon blocks and the mounts' block entity
// types, registered as the mod would before RegisterCapabilitiesEvent.
package rbasamoyai.createbigcannons;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;
import rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount.FixedCannonMountBlockEntity;

public final class CreateBigCannons {
    public static final String MOD_ID = "createbigcannons";
    public static final CannonBlock SOLID_SHOT = new CannonBlock(1.0f, 90.0f, 90.0f);

    private CreateBigCannons() {
    }

    public static void register() {
        block("cannon_mount", new MountBlock(CannonMountBlockEntity::new));
        block("fixed_cannon_mount", new MountBlock(FixedCannonMountBlockEntity::new));
        block("cast_iron_cannon_chamber", new CannonBlock(3.0f, 30.0f, 60.0f));
        block("cast_iron_cannon_barrel", new CannonBlock(2.0f, 30.0f, 60.0f));
        block("bronze_cannon_barrel", new CannonBlock(1.5f, 20.0f, 45.0f));
        block("solid_shot", SOLID_SHOT);
    }

    private static void block(String name, Block block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, name);
        BuiltInRegistries.BLOCK.register(id, block);
        if (block instanceof MountBlock mount) BuiltInRegistries.BLOCK_ENTITY_TYPE.register(id, mount.type);
    }

    /** A block that a cannon is built of: its weight and the pitch limits of its material. */
    public static class CannonBlock extends Block {
        public final float weight;
        public final float maxDepression;
        public final float maxElevation;

        public CannonBlock(float weight, float maxDepression, float maxElevation) {
            super(BlockBehaviour.Properties.of());
            this.weight = weight;
            this.maxDepression = maxDepression;
            this.maxElevation = maxElevation;
        }
    }

    interface MountFactory {
        CannonMountBlockEntity create(BlockEntityType<?> type, BlockPos pos, BlockState state);
    }

    /** A cannon mount, facing where the placing player looks. */
    public static class MountBlock extends Block implements EntityBlock {
        private final MountFactory factory;
        private final BlockEntityType<CannonMountBlockEntity> type;

        MountBlock(MountFactory factory) {
            super(BlockBehaviour.Properties.of());
            this.factory = factory;
            this.type = BlockEntityType.Builder.of(this::newBlockEntity, this).build(null);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.HORIZONTAL_FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            Direction look = context.getNearestLookingDirection();
            return look.getNormal().getY() != 0 ? defaultBlockState() : defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, look);
        }

        @Override
        public CannonMountBlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return factory.create(type, pos, state);
        }
    }
}
