/*
 * Checks that loading the mod registers a block and a block item for each of the five blocks, a
 * block entity type for each block except the booster, and a common config file. It also checks
 * that the five items land, in the order of BLOCKS, in the ComputerCraft creative tab and in no
 * other tab.
 */
package norrezo.ccoptical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.junit.jupiter.api.Test;

/** J1 load and J2 creative tab. */
class LoadTest {
    private static final List<String> BLOCKS = List.of("optical_entity_sensor", "directional_optical_entity_sensor",
            "long_range_optical_entity_sensor", "radar_entity_sensor", "radar_booster");

    @Test
    void constructingOnTheModBusRegistersBlocksItemsBlockEntityTypesAndConfig() {
        ExampleHost.load();
        for (String name : BLOCKS) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(CCOptical.MODID, name);
            BlockItem item = assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.get(id));
            assertEquals(BuiltInRegistries.BLOCK.get(id), item.getBlock());
            assertEquals(!name.equals("radar_booster"), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id) != null, name);
        }
        // The load output names the config type and the file it is read from.
        assertTrue(ExampleHost.load().contains("config COMMON: config/ccoptical-common.toml"));
    }

    @Test
    void theFiveItemsGoIntoComputerCraftsTabOnly() {
        for (var tab : ExampleHost.TABS) {
            // Posts a tab-contents event for each tab on the mod bus and reads back the ids of the
            // items it collected.
            List<ItemStack> entries = ExampleHost.modBus().post(new BuildCreativeModeTabContentsEvent(tab)).getParentEntries();
            List<String> ids = entries.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
            // The ComputerCraft tab must list the items in the order of BLOCKS; every other tab
            // must stay empty.
            assertEquals(tab.location().toString().equals("computercraft:tab") ? BLOCKS : List.of(), ids);
        }
    }
}
