// Stand-in for Create Big Cannons (see README): the cannon mount's block entity, with the members the peripheral
// reflects on. assemble() takes the column of cannon blocks standing on the mount into a contraption.
package rbasamoyai.createbigcannons.cannon_control.cannon_mount;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.CreateBigCannons.CannonBlock;

public class CannonMountBlockEntity extends BlockEntity {
    /** The heaviest cannon the mount can turn. */
    public static final float MAX_TURNING_WEIGHT = 8.0f;

    private float pitch;
    private float yaw;
    @Nullable
    private PitchOrientedContraptionEntity contraption;

    public CannonMountBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isRunning() {
        return contraption != null;
    }

    public void assemble() {
        if (contraption != null || level == null) return;
        List<CannonBlock> blocks = new ArrayList<>();
        for (BlockPos pos = worldPosition.above(); level.getBlockState(pos).getBlock() instanceof CannonBlock block; pos = pos.above()) {
            blocks.add(block);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        if (!blocks.isEmpty()) contraption = new PitchOrientedContraptionEntity(this, new MountedBigCannonContraption(blocks));
    }

    public void disassemble() {
        if (contraption == null || level == null) return;
        BlockPos pos = worldPosition;
        for (CannonBlock block : contraption.contraption.blocks) level.setBlock(pos = pos.above(), block.defaultBlockState(), 3);
        contraption = null;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getDisplayPitch() {
        return pitch;
    }

    public float getPitchOffset(float partialTicks) {
        return pitch;
    }

    public float getYawOffset(float partialTicks) {
        return yaw;
    }

    public BlockPos getControllerBlockPos() {
        return worldPosition;
    }

    @Nullable
    public PitchOrientedContraptionEntity getContraption() {
        return contraption;
    }

    /** The assembled cannon as an entity, turned by its mount. */
    public static class PitchOrientedContraptionEntity {
        private final CannonMountBlockEntity controller;
        private final MountedBigCannonContraption contraption;

        PitchOrientedContraptionEntity(CannonMountBlockEntity controller, MountedBigCannonContraption contraption) {
            this.controller = controller;
            this.contraption = contraption;
        }

        public MountedBigCannonContraption getContraption() {
            return contraption;
        }

        public CannonMountBlockEntity getController() {
            return controller;
        }

        public float maximumDepression() {
            return (float) contraption.blocks.stream().mapToDouble(b -> b.maxDepression).min().orElse(0.0);
        }

        public float maximumElevation() {
            return (float) contraption.blocks.stream().mapToDouble(b -> b.maxElevation).min().orElse(0.0);
        }

        /** Fires the shot in the cannon, if there is one; it is spent. */
        public void tryFiringShot() {
            contraption.blocks.remove(CreateBigCannons.SOLID_SHOT);
        }
    }

    /** The cannon's blocks, taken from the world. */
    public static class MountedBigCannonContraption {
        private final List<CannonBlock> blocks;

        MountedBigCannonContraption(List<CannonBlock> blocks) {
            this.blocks = blocks;
        }

        public boolean canBeFiredOnController(Object controller) {
            return blocks.contains(CreateBigCannons.SOLID_SHOT);
        }

        public boolean canBeTurnedByController(Object controller) {
            return controller instanceof CannonMountBlockEntity && getWeightForStress() <= MAX_TURNING_WEIGHT;
        }

        public float getWeightForStress() {
            return (float) blocks.stream().mapToDouble(b -> b.weight).sum();
        }
    }
}
