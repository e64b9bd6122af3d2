/*
 * Defines a floor block that draws outline edges on the horizontal sides where it does not meet
 * another platform or floor block. It reuses the four side properties declared on VoidFloorBlock
 * and turns all of them on by default. It computes all four sides when placed and updates a single
 * side when a neighbour changes. Placement and neighbour updates share withConnectedEdges,
 * withConnectedEdge and isConnected, so both paths apply the same rule.
 */
package com.cyrabex.pocketdimension.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public final class VoidPlatformBlock extends Block {
	/**
	 * The default state has every edge on, which matches a block with no connected neighbours.
	 */
	public VoidPlatformBlock(BlockBehaviour.Properties properties) {
		super(properties);
		this.m_49959_(this.f_49792_.m_61090_()
				.m_61124_(VoidFloorBlock.NORTH, true)
				.m_61124_(VoidFloorBlock.EAST, true)
				.m_61124_(VoidFloorBlock.SOUTH, true)
				.m_61124_(VoidFloorBlock.WEST, true));
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		// Placement checks all four sides at once. For example, a block placed with a platform
		// only to its east gets NORTH, SOUTH and WEST edges and no EAST edge.
		return withConnectedEdges(this.m_49966_(), context.m_43725_(), context.m_8083_());
	}

	@Override
	public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
			LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		// Only a change on a horizontal side can alter an edge, so a change above or below leaves
		// the state as it was.
		if (direction.m_122434_().m_122479_()) {
			return withConnectedEdge(state, direction, isConnected(neighborState));
		}
		return state;
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		// The four properties come from VoidFloorBlock, so both block types share the same
		// property objects.
		builder.m_61104_(VoidFloorBlock.NORTH, VoidFloorBlock.EAST, VoidFloorBlock.SOUTH, VoidFloorBlock.WEST);
	}

	private BlockState withConnectedEdges(BlockState state, BlockGetter level, BlockPos pos) {
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			state = withConnectedEdge(state, direction, isConnected(level.m_8055_(pos.m_121945_(direction))));
		}
		return state;
	}

	// An edge is drawn on each side that has no connecting platform or floor block.
	private BlockState withConnectedEdge(BlockState state, Direction direction, boolean connected) {
		return switch (direction) {
			case NORTH -> state.m_61124_(VoidFloorBlock.NORTH, !connected);
			case EAST -> state.m_61124_(VoidFloorBlock.EAST, !connected);
			case SOUTH -> state.m_61124_(VoidFloorBlock.SOUTH, !connected);
			case WEST -> state.m_61124_(VoidFloorBlock.WEST, !connected);
			default -> state;
		};
	}

	/**
	 * Connection is decided by block class, not by state. A neighbour of either type hides the
	 * shared edge whatever its own edge flags are.
	 */
	private boolean isConnected(BlockState state) {
		return state.m_60734_() instanceof VoidPlatformBlock || state.m_60734_() instanceof VoidFloorBlock;
	}
}
