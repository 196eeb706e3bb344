// Stand-in for Create Big Cannons (see README): the fixed cannon mount's block entity, which works as the cannon mount's.
package rbasamoyai.createbigcannons.cannon_control.fixed_cannon_mount;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;

public class FixedCannonMountBlockEntity extends CannonMountBlockEntity {
    public FixedCannonMountBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
