/*
 * Declares the mod's common config schema in one static initializer. A ForgeConfigSpec builder
 * defines every value inside named sections, and the finished SPEC and the typed value handles are
 * published as static finals. PocketDimensionMod registers SPEC as a COMMON config, and other code
 * reads settings through these handles rather than from the file. The class has no instances, so
 * its only state is these static handles, fixed once the class initializes.
 */
package com.cyrabex.pocketdimension;

import net.minecraftforge.common.ForgeConfigSpec;

public final class PocketDimensionConfig {
	/**
	 * Bounds for pocketSize. MAX_POCKET_SIZE is also the upper limit of starterPlatformSize and
	 * the lower limit of pocketSpacing, so changing it shifts all three ranges.
	 */
	public static final int MIN_POCKET_SIZE = 10;
	public static final int MAX_POCKET_SIZE = 3000;
	public static final ForgeConfigSpec SPEC;
	public static final ForgeConfigSpec.IntValue POCKET_SIZE;
	public static final ForgeConfigSpec.IntValue POCKET_SPACING;
	public static final ForgeConfigSpec.IntValue STARTER_PLATFORM_SIZE;
	public static final ForgeConfigSpec.IntValue PLATFORM_Y;
	public static final ForgeConfigSpec.IntValue VEIL_VISIBILITY_DISTANCE;
	public static final ForgeConfigSpec.BooleanValue PREVENT_POCKET_DAMAGE;
	public static final ForgeConfigSpec.BooleanValue ALLOW_POCKET_SLEEP;
	public static final ForgeConfigSpec.BooleanValue CLEAR_RETURN_ON_POCKET_RESPAWN;
	public static final ForgeConfigSpec.BooleanValue ENABLE_VOID_DAGGER_POINTS_GUI;
	public static final ForgeConfigSpec.BooleanValue RIFT_REDUCED_EFFECTS;
	public static final ForgeConfigSpec.IntValue RIFT_OPEN_COOLDOWN_SECONDS;
	public static final ForgeConfigSpec.IntValue MAX_ACTIVE_RIFT_PAIRS_PER_PLAYER;
	public static final ForgeConfigSpec.BooleanValue DEBUG_ENTITY_SYNC;

	static {
		// Each push opens a TOML section and must be matched by a pop before the next push. A
		// missing pop would nest later keys, e.g. rift.riftReducedEffects would become
		// void_dagger.rift.riftReducedEffects.
		ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
		builder.push("pockets");
		POCKET_SIZE = builder
				.comment("Width and depth of each private pocket region. This controls the playable pocket area, so 10 means a 10 by 10 pocket.")
				.defineInRange("pocketSize", 10, MIN_POCKET_SIZE, MAX_POCKET_SIZE);
		// The lower bound is MAX_POCKET_SIZE, so any accepted spacing is at least as large as any
		// accepted pocketSize.
		POCKET_SPACING = builder
				.comment("Distance between pocket centers in the shared Void dimension. Keep this larger than pocketSize so private regions do not overlap.")
				.defineInRange("pocketSpacing", 6000, MAX_POCKET_SIZE, 2000000);
		// The range alone allows a platform larger than the pocket, e.g. 50 against the default
		// pocketSize of 10, so the clamp described in the comment is not applied by this
		// definition.
		STARTER_PLATFORM_SIZE = builder
				.comment("Square custom floor platform size generated at a newly allocated pocket center. It is clamped to the configured pocket size.")
				.defineInRange("starterPlatformSize", 10, 3, MAX_POCKET_SIZE);
		// The field and the key have different names: PLATFORM_Y is stored under starterPlatformY.
		PLATFORM_Y = builder
				.comment("Y level of the starter platform.")
				.defineInRange("starterPlatformY", 64, -32, 300);
		VEIL_VISIBILITY_DISTANCE = builder
				.comment("Distance from the pocket edge where the Veil becomes visibly outlined.")
				.defineInRange("veilVisibilityDistance", 32, 4, 128);
		// Passing several strings to comment writes each one as its own comment line above the key
		// in the file.
		PREVENT_POCKET_DAMAGE = builder
				.comment(
						"Players take no damage at all while inside the Void: no mob or player attacks, projectiles, fall, fire, drowning or starvation. Nothing can kill them there, so no mod ever gets the chance to drop or clear an inventory on death.",
						"The protection only applies while the player is in the dimension, so it is gone the moment they leave or are teleported out. /kill still works.",
						"When false, a death in the Void is an ordinary death: everything drops on the platform and the experience is lost. Note that the Rift Tablet drops with it, and without one there is no way back in to collect the pile.",
						"This also applies on hardcore worlds, where it makes a pocket a death-proof haven. Turn it off if pockets should be dangerous.")
				.define("preventPocketDamage", true);
		ALLOW_POCKET_SLEEP = builder
				.comment(
						"Lets players sleep in a bed inside their pocket and set their respawn point there, so dying anywhere returns them to their pocket.",
						"When false, sleeping in the Void is refused. Beds still do not explode there either way, because the dimension's bed_works flag is static data and cannot follow this setting.")
				.define("allowPocketSleep", true);
		CLEAR_RETURN_ON_POCKET_RESPAWN = builder
				.comment(
						"Forgets where the player last entered from when they respawn inside their pocket, so the exit sends them to their bed or world spawn instead.",
						"The return point is only ever recorded on entry, so a player who arrives by respawning still carries the one from whenever they last walked in. Leaving false keeps that older point, which doubles as a free trip back to it after every death; set true to close that off.")
				.define("clearReturnOnPocketRespawn", false);
		builder.pop();
		builder.push("void_dagger");
		ENABLE_VOID_DAGGER_POINTS_GUI = builder
				.comment("Enables the saved Void Points UI and its Open Tablet/Open Favorite controls. When false, the Rift Tablet only opens a portal to the player's pocket and only the Enter Pocket Dimension key is registered. Restart the client after changing this value so the Controls list can be rebuilt.")
				.define("enableVoidDaggerPointsGui", false);
		builder.pop();
		builder.push("rift");
		RIFT_REDUCED_EFFECTS = builder
				.comment("Reduces Void Point particle and renderer effect density for lower-end clients.")
				.define("riftReducedEffects", false);
		RIFT_OPEN_COOLDOWN_SECONDS = builder
				.comment("Seconds before the same player can cut open another Void Point.")
				.defineInRange("riftOpenCooldownSeconds", 2, 0, 60);
		// The range is 1 to 8, so at least one pair is always allowed. With the default of 1, each
		// new pair takes the place of the only one held.
		MAX_ACTIVE_RIFT_PAIRS_PER_PLAYER = builder
				.comment("Maximum active linked Void Point pairs per player. Opening a new pair closes the previous pair.")
				.defineInRange("maxActiveRiftPairsPerPlayer", 1, 1, 8);
		builder.pop();
		builder.push("debug");
		// Stored as debug.entitySync, not under the field's name.
		DEBUG_ENTITY_SYNC = builder
				.comment("Logs entity joins and client tracking starts in the Void dimension. Enable only while diagnosing multiplayer entity synchronization.")
				.define("entitySync", false);
		builder.pop();
		// build must follow the last pop so that SPEC covers all four sections. The handles only
		// return file values once Forge has loaded SPEC through the registration in
		// PocketDimensionMod.
		SPEC = builder.build();
	}

	/**
	 * The private constructor means the class only holds static config handles.
	 */
	private PocketDimensionConfig() {
	}
}
