/*
 * Registers the mod's five sensor and booster blocks, their block items and four block entity
 * types through deferred registers, and attaches those registers to the mod event bus when the mod
 * is constructed. It also adds the five items to the ComputerCraft creative tab and exposes a
 * ComputerCraft peripheral capability for each of the four sensor block entity types. When the
 * config allows it, every Create Big Cannons cannon mount block entity type found in the registry
 * gets a peripheral too. Entries are resolved lazily, so the suppliers and listeners only call
 * get() once registration has run.
 */
package norrezo.ccoptical;

import norrezo.ccoptical.block.DirectionalOpticalEntitySensorBlock;
import norrezo.ccoptical.block.LongRangeOpticalEntitySensorBlock;
import norrezo.ccoptical.block.OpticalEntitySensorBlock;
import norrezo.ccoptical.block.RadarBoosterBlock;
import norrezo.ccoptical.block.RadarEntitySensorBlock;
import norrezo.ccoptical.block.entity.DirectionalOpticalEntitySensorBlockEntity;
import norrezo.ccoptical.block.entity.LongRangeOpticalEntitySensorBlockEntity;
import norrezo.ccoptical.block.entity.OpticalEntitySensorBlockEntity;
import norrezo.ccoptical.block.entity.RadarEntitySensorBlockEntity;
import norrezo.ccoptical.compat.CbcCannonMountPeripheral;

import dan200.computercraft.api.peripheral.PeripheralCapability;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(CCOptical.MODID)
public final class CCOptical {
	public static final String MODID = "ccoptical";
	/**
	 * Parsed once and compared by full location in onBuildCreativeTab, so only the tab with
	 * exactly this namespace and path receives the items.
	 */
	private static final ResourceLocation COMPUTERCRAFT_TAB_ID = ResourceLocation.parse("computercraft:tab");

	/**
	 * None of the entries declared on these registers take effect until register(modEventBus) is
	 * called on them in the constructor.
	 */
	public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(
			Registries.BLOCK_ENTITY_TYPE, MODID);

	// --- Optical Entity Sensor ---
	public static final DeferredBlock<OpticalEntitySensorBlock> OPTICAL_ENTITY_SENSOR =
			BLOCKS.registerBlock("optical_entity_sensor",
					registryName -> new OpticalEntitySensorBlock(BlockBehaviour.Properties.of()
							.mapColor(MapColor.METAL)
							.strength(2.2f, 6.0f)));

	/**
	 * The item factory calls OPTICAL_ENTITY_SENSOR.get(), which only resolves once the block
	 * registry has been filled. The same pattern is repeated for each block item below.
	 */
	public static final DeferredItem<BlockItem> OPTICAL_ENTITY_SENSOR_ITEM =
			ITEMS.registerItem("optical_entity_sensor",
					props -> new BlockItem(OPTICAL_ENTITY_SENSOR.get(), props),
					new Item.Properties());

	// --- Directional Optical Entity Sensor ---
	public static final DeferredBlock<DirectionalOpticalEntitySensorBlock> DIRECTIONAL_OPTICAL_ENTITY_SENSOR =
			BLOCKS.registerBlock("directional_optical_entity_sensor",
					registryName -> new DirectionalOpticalEntitySensorBlock(BlockBehaviour.Properties.of()
							.mapColor(MapColor.COLOR_PURPLE)
							.strength(2.0f, 6.0f)
							.noOcclusion()));

	public static final DeferredItem<BlockItem> DIRECTIONAL_OPTICAL_ENTITY_SENSOR_ITEM =
			ITEMS.registerItem("directional_optical_entity_sensor",
					props -> new BlockItem(DIRECTIONAL_OPTICAL_ENTITY_SENSOR.get(), props),
					new Item.Properties());

	// --- Long Range Optical Entity Sensor ---
	public static final DeferredBlock<LongRangeOpticalEntitySensorBlock> LONG_RANGE_OPTICAL_ENTITY_SENSOR =
			BLOCKS.registerBlock("long_range_optical_entity_sensor",
					registryName -> new LongRangeOpticalEntitySensorBlock(BlockBehaviour.Properties.of()
							.mapColor(MapColor.COLOR_BLUE)
							.strength(2.4f, 6.0f)));

	public static final DeferredItem<BlockItem> LONG_RANGE_OPTICAL_ENTITY_SENSOR_ITEM =
			ITEMS.registerItem("long_range_optical_entity_sensor",
					props -> new BlockItem(LONG_RANGE_OPTICAL_ENTITY_SENSOR.get(), props),
					new Item.Properties());

	// --- Radar Entity Sensor ---
	public static final DeferredBlock<RadarEntitySensorBlock> RADAR_ENTITY_SENSOR =
			BLOCKS.registerBlock("radar_entity_sensor",
					registryName -> new RadarEntitySensorBlock(BlockBehaviour.Properties.of()
							.mapColor(MapColor.COLOR_LIGHT_GRAY)
							.strength(2.8f, 7.0f)));

	public static final DeferredItem<BlockItem> RADAR_ENTITY_SENSOR_ITEM =
			ITEMS.registerItem("radar_entity_sensor",
					props -> new BlockItem(RADAR_ENTITY_SENSOR.get(), props),
					new Item.Properties());

	// --- Radar Booster ---
	public static final DeferredBlock<RadarBoosterBlock> RADAR_BOOSTER =
			BLOCKS.registerBlock("radar_booster",
					registryName -> new RadarBoosterBlock(BlockBehaviour.Properties.of()
							.mapColor(MapColor.COLOR_ORANGE)
							.strength(2.6f, 6.0f)));

	/**
	 * The booster has a block and an item but no block entity type below, so registerCapabilities
	 * never exposes it as a peripheral.
	 */
	public static final DeferredItem<BlockItem> RADAR_BOOSTER_ITEM =
			ITEMS.registerItem("radar_booster",
					props -> new BlockItem(RADAR_BOOSTER.get(), props),
					new Item.Properties());

	// --- Block Entity Types ---
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OpticalEntitySensorBlockEntity>>
			OPTICAL_ENTITY_SENSOR_BE = BLOCK_ENTITY_TYPES.register("optical_entity_sensor",
					() -> BlockEntityType.Builder.of(OpticalEntitySensorBlockEntity::new, OPTICAL_ENTITY_SENSOR.get())
							.build(null));

	/**
	 * Each block entity type is built for exactly one block, with the block entity constructor
	 * passed as a method reference. The holder's get() is used in registerCapabilities to bind the
	 * peripheral provider.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DirectionalOpticalEntitySensorBlockEntity>>
			DIRECTIONAL_OPTICAL_ENTITY_SENSOR_BE = BLOCK_ENTITY_TYPES.register("directional_optical_entity_sensor",
					() -> BlockEntityType.Builder.of(DirectionalOpticalEntitySensorBlockEntity::new,
							DIRECTIONAL_OPTICAL_ENTITY_SENSOR.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LongRangeOpticalEntitySensorBlockEntity>>
			LONG_RANGE_OPTICAL_ENTITY_SENSOR_BE = BLOCK_ENTITY_TYPES.register("long_range_optical_entity_sensor",
					() -> BlockEntityType.Builder.of(LongRangeOpticalEntitySensorBlockEntity::new,
							LONG_RANGE_OPTICAL_ENTITY_SENSOR.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadarEntitySensorBlockEntity>>
			RADAR_ENTITY_SENSOR_BE = BLOCK_ENTITY_TYPES.register("radar_entity_sensor",
					() -> BlockEntityType.Builder.of(RadarEntitySensorBlockEntity::new,
							RADAR_ENTITY_SENSOR.get()).build(null));

	/**
	 * Only listeners and registers are attached here; the blocks, items, tab contents and
	 * capabilities are created later, when the bus fires the matching events. The config is
	 * registered as COMMON, and registerAllCbcCannonMountPeripherals reads it.
	 */
	public CCOptical(IEventBus modEventBus, ModContainer modContainer) {
		modEventBus.addListener(this::registerCapabilities);
		modEventBus.addListener(this::onBuildCreativeTab);
		BLOCKS.register(modEventBus);
		ITEMS.register(modEventBus);
		BLOCK_ENTITY_TYPES.register(modEventBus);
		modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
	}

	/**
	 * This event is raised once per creative tab, so the key check skips every tab except
	 * ComputerCraft's.
	 */
	private void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
		if (!event.getTabKey().location().equals(COMPUTERCRAFT_TAB_ID))
			return;

		// PARENT_AND_SEARCH_TABS makes each item appear both in the ComputerCraft tab and in
		// creative search results. The items are added in the same order as they are declared.
		event.accept(OPTICAL_ENTITY_SENSOR_ITEM.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
		event.accept(DIRECTIONAL_OPTICAL_ENTITY_SENSOR_ITEM.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
		event.accept(LONG_RANGE_OPTICAL_ENTITY_SENSOR_ITEM.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
		event.accept(RADAR_ENTITY_SENSOR_ITEM.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
		event.accept(RADAR_BOOSTER_ITEM.get().getDefaultInstance(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
	}

	/**
	 * Each of the four sensor types delegates to its block entity's getPeripheral, passing along
	 * the side being queried. Cannon mounts are handled last, and only if the config allows it.
	 */
	private void registerCapabilities(RegisterCapabilitiesEvent event) {
		event.registerBlockEntity(
				PeripheralCapability.get(),
				OPTICAL_ENTITY_SENSOR_BE.get(),
				(be, direction) -> be.getPeripheral(direction)
		);

		event.registerBlockEntity(
				PeripheralCapability.get(),
				DIRECTIONAL_OPTICAL_ENTITY_SENSOR_BE.get(),
				(be, direction) -> be.getPeripheral(direction)
		);

		event.registerBlockEntity(
				PeripheralCapability.get(),
				LONG_RANGE_OPTICAL_ENTITY_SENSOR_BE.get(),
				(be, direction) -> be.getPeripheral(direction)
		);

		event.registerBlockEntity(
				PeripheralCapability.get(),
				RADAR_ENTITY_SENSOR_BE.get(),
				(be, direction) -> be.getPeripheral(direction)
		);

		registerAllCbcCannonMountPeripherals(event);
	}

	/**
	 * Returns at once when the config switch is off, so no cannon mount type gets a peripheral.
	 * Otherwise it scans the whole block entity type registry, which must already be populated
	 * when this runs.
	 */
	private static void registerAllCbcCannonMountPeripherals(RegisterCapabilitiesEvent event) {
		if (!Config.cbcPeripheralEnabled())
			return;

		// Walk the registry and register an IPeripheral provider for every cannon mount
		// block entity type registered in the CBC namespace.
		for (Map.Entry<ResourceKey<BlockEntityType<?>>, BlockEntityType<?>> entry : BuiltInRegistries.BLOCK_ENTITY_TYPE.entrySet()) {
			// For example, an id of createbigcannons:cannon_mount passes both checks. An id with
			// the same path under another namespace is skipped by the namespace test.
			ResourceLocation id = entry.getKey().location();
			if (!"createbigcannons".equals(id.getNamespace()))
				continue;
			// The path is matched as a substring, so any Create Big Cannons type whose path merely
			// contains "cannon_mount", such as a prefixed or suffixed variant, is also included.
			if (!id.getPath().contains("cannon_mount"))
				continue;

			// The context argument is ignored, so every side of the mount gets whatever
			// CbcCannonMountPeripheral.tryCreate returns for that block entity.
			event.registerBlockEntity(
					PeripheralCapability.get(),
					entry.getValue(),
					(be, ctx) -> CbcCannonMountPeripheral.tryCreate(be)
			);
		}
	}
}
