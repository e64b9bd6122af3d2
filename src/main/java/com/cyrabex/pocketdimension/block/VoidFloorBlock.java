package com.cyrabex.pocketdimension.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The pocket floor. Each side property is true where the floor ends on that side; PocketManager
 * sets them on the rim when it builds the platform, and VoidPlatformBlock shares them.
 */
public final class VoidFloorBlock extends Block {
	public static final BooleanProperty NORTH = BooleanProperty.m_61465_("north");
	public static final BooleanProperty EAST = BooleanProperty.m_61465_("east");
	public static final BooleanProperty SOUTH = BooleanProperty.m_61465_("south");
	public static final BooleanProperty WEST = BooleanProperty.m_61465_("west");

	public VoidFloorBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
			LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		// A platform or floor block beside the floor hides the edge on that side.
		if (direction.m_122434_().m_122479_()) {
			boolean connected = neighborState.m_60734_() instanceof VoidFloorBlock
					|| neighborState.m_60734_() instanceof VoidPlatformBlock;
			return switch (direction) {
				case NORTH -> state.m_61124_(NORTH, !connected);
				case EAST -> state.m_61124_(EAST, !connected);
				case SOUTH -> state.m_61124_(SOUTH, !connected);
				default -> state.m_61124_(WEST, !connected);
			};
		}
		return state;
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(NORTH, EAST, SOUTH, WEST);
	}
}
