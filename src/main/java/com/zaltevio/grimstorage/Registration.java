/*
 * Declares the mod's blocks, items, block entity types, item data component types, menu types, the
 * infusing recipe type and serializer, and the creative tab as deferred holders. register() then
 * attaches every register to the mod event bus. Class initialization only records names and
 * suppliers. The suppliers build the objects later, when each registry's event fires, which is why
 * a block supplier can name a block entity holder declared further down, and why get() on any
 * holder is valid only after registration. The helpers device, be, ore, block and item pair a
 * block with its item or a block entity type with its block, and machine() gives fresh base
 * properties to machine blocks. The tab's display list reads the finished holders, including the
 * per-tier cell maps filled in the static block.
 */
package com.zaltevio.grimstorage;

import com.mojang.serialization.Codec;
import com.zaltevio.grimstorage.block.BusBlock;
import com.zaltevio.grimstorage.block.CableBlock;
import com.zaltevio.grimstorage.block.FacingDeviceBlock;
import com.zaltevio.grimstorage.block.NetworkDeviceBlock;
import com.zaltevio.grimstorage.block.RedstoneEmitterBlock;
import com.zaltevio.grimstorage.block.SoulGlassBlock;
import com.zaltevio.grimstorage.block.SoulInfuserBlock;
import com.zaltevio.grimstorage.block.entity.AssemblerBlockEntity;
import com.zaltevio.grimstorage.block.entity.BusBlockEntity;
import com.zaltevio.grimstorage.block.entity.CableBusBlockEntity;
import com.zaltevio.grimstorage.block.entity.ChestLinkBlockEntity;
import com.zaltevio.grimstorage.block.entity.ControllerBlockEntity;
import com.zaltevio.grimstorage.block.entity.DriveBlockEntity;
import com.zaltevio.grimstorage.block.entity.InterfaceBlockEntity;
import com.zaltevio.grimstorage.block.entity.MachineBusBlockEntity;
import com.zaltevio.grimstorage.block.entity.ProcessingInterfaceBlockEntity;
import com.zaltevio.grimstorage.block.entity.QuantumLinkBlockEntity;
import com.zaltevio.grimstorage.block.entity.RedstoneEmitterBlockEntity;
import com.zaltevio.grimstorage.block.entity.SoulInfuserBlockEntity;
import com.zaltevio.grimstorage.block.entity.StockKeeperBlockEntity;
import com.zaltevio.grimstorage.block.entity.VoidFilterBlockEntity;
import com.zaltevio.grimstorage.block.entity.WirelessBusBlockEntity;
import com.zaltevio.grimstorage.block.entity.WirelessMachineBusBlockEntity;
import com.zaltevio.grimstorage.item.BulkCellItem;
import com.zaltevio.grimstorage.item.BusItem;
import com.zaltevio.grimstorage.item.CardData;
import com.zaltevio.grimstorage.item.CreativeEnergyBatteryItem;
import com.zaltevio.grimstorage.item.GuideBookItem;
import com.zaltevio.grimstorage.item.NetworkWrenchItem;
import com.zaltevio.grimstorage.item.ProcessingCardItem;
import com.zaltevio.grimstorage.item.RangeCardItem;
import com.zaltevio.grimstorage.item.RecipeCardItem;
import com.zaltevio.grimstorage.item.SoulTetherItem;
import com.zaltevio.grimstorage.item.SoulWrenchItem;
import com.zaltevio.grimstorage.item.StorageCellItem;
import com.zaltevio.grimstorage.item.WirelessTerminalItem;
import com.zaltevio.grimstorage.menu.BlockMenus;
import com.zaltevio.grimstorage.menu.CardMenus;
import com.zaltevio.grimstorage.menu.ControllerMenu;
import com.zaltevio.grimstorage.menu.Menus;
import com.zaltevio.grimstorage.menu.TerminalMenu;
import com.zaltevio.grimstorage.recipe.InfusingRecipe;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.CellTier;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Every block, item, block entity, component type and menu, registered via DeferredRegister. */
public final class Registration {

        /**
         * Namespace shared by every register here, so each entry's id is this namespace plus the
         * name passed to its register call.
         */
        private static final String MODID = GrimStorage.MODID;

        /**
         * Blocks and items live in separate registries, so a block and its item may share a name.
         * The import_bus name, for example, appears in BLOCKS, ITEMS and BLOCK_ENTITIES without
         * clashing.
         */
        public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
        public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
        /**
         * Holds only the TAB entry registered further down.
         */
        public static final DeferredRegister<CreativeModeTab> TABS =
                        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

        // Soulite ore sounds: an amethyst (or sculk) break over the host stone's other sounds,
        // pitched per variant.
        private static final SoundType SOULITE_ORE_SOUND = new SoundType(
                        1.0F, 1.3F,
                        SoundEvents.AMETHYST_CLUSTER_BREAK, SoundEvents.STONE_STEP,
                        SoundEvents.STONE_PLACE, SoundEvents.STONE_HIT, SoundEvents.STONE_FALL);
        /**
         * Deepslate host: deepslate step, place, hit and fall under the shared amethyst break, at
         * pitch 1.1, between the stone variant's 1.3 and the soul soil variant's 1.0.
         */
        private static final SoundType DEEPSLATE_SOULITE_ORE_SOUND = new SoundType(
                        1.0F, 1.1F,
                        SoundEvents.AMETHYST_CLUSTER_BREAK, SoundEvents.DEEPSLATE_STEP,
                        SoundEvents.DEEPSLATE_PLACE, SoundEvents.DEEPSLATE_HIT, SoundEvents.DEEPSLATE_FALL);
        /**
         * Soul soil host sounds at normal pitch 1.0.
         */
        private static final SoundType SOUL_SAND_SOULITE_ORE_SOUND = new SoundType(
                        1.0F, 1.0F,
                        SoundEvents.AMETHYST_CLUSTER_BREAK, SoundEvents.SOUL_SOIL_STEP,
                        SoundEvents.SOUL_SOIL_PLACE, SoundEvents.SOUL_SOIL_HIT, SoundEvents.SOUL_SOIL_FALL);
        /**
         * Lowest pitch of the four, 0.8, over deepslate step, place, hit and fall.
         */
        private static final SoundType ECHO_SOULITE_ORE_SOUND = new SoundType(
                        1.0F, 0.8F,
                        SoundEvents.SCULK_CATALYST_BREAK, SoundEvents.DEEPSLATE_STEP,
                        SoundEvents.DEEPSLATE_PLACE, SoundEvents.DEEPSLATE_HIT, SoundEvents.DEEPSLATE_FALL);

        /**
         * Stone ore with hardness 3, blast resistance 3 and light 2 in every state.
         * ConstantInt.of(0) means breaking it drops no experience. ore() also gives it a plain
         * BlockItem of the same name.
         */
        public static final DeferredBlock<DropExperienceBlock> SOULITE_ORE = ore("soulite_ore",
                        BlockBehaviour.Properties.of().mapColor(MapColor.STONE).instrument(NoteBlockInstrument.BASEDRUM)
                                        .requiresCorrectToolForDrops().strength(3.0F, 3.0F)
                                        .sound(SOULITE_ORE_SOUND).lightLevel(state -> 2),
                        ConstantInt.of(0));
        /**
         * Takes longer to mine than the stone variant (hardness 4.5 against 3). It keeps the same
         * resistance, light and zero experience.
         */
        public static final DeferredBlock<DropExperienceBlock> DEEPSLATE_SOULITE_ORE =
                        ore("deepslate_soulite_ore",
                                        BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE)
                                                        .instrument(NoteBlockInstrument.BASEDRUM).requiresCorrectToolForDrops()
                                                        .strength(4.5F, 3.0F).sound(DEEPSLATE_SOULITE_ORE_SOUND)
                                                        .lightLevel(state -> 2),
                                        ConstantInt.of(0));
        /**
         * Softest ore, hardness 2, with a cow bell note and light 4. UniformInt.of(0, 1) rolls 0
         * or 1 experience, with both ends inclusive.
         */
        public static final DeferredBlock<DropExperienceBlock> SOUL_SAND_SOULITE_ORE =
                        ore("soul_sand_soulite_ore",
                                        BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN)
                                                        .instrument(NoteBlockInstrument.COW_BELL).requiresCorrectToolForDrops()
                                                        .strength(2.0F, 3.0F).sound(SOUL_SAND_SOULITE_ORE_SOUND)
                                                        .lightLevel(state -> 4),
                                        UniformInt.of(0, 1));
        /**
         * Hardest and brightest ore: hardness 5, resistance 6, light 6. UniformInt.of(4, 8) drops
         * 4 to 8 experience per break, so a roll of 6 gives six points.
         */
        public static final DeferredBlock<DropExperienceBlock> ECHO_SOULITE_ORE = ore("echo_soulite_ore",
                        BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).instrument(NoteBlockInstrument.BASEDRUM)
                                        .requiresCorrectToolForDrops().strength(5.0F, 6.0F)
                                        .sound(ECHO_SOULITE_ORE_SOUND).lightLevel(state -> 6),
                        UniformInt.of(4, 8));

        /**
         * No sound is set, so it keeps the default stone sound of Properties.of(). Unlike
         * SOULITE_BLOCK it gives off no light.
         */
        public static final DeferredBlock<Block> RAW_SOULITE_BLOCK = block("raw_soulite_block",
                        BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
                                        .instrument(NoteBlockInstrument.BASEDRUM).requiresCorrectToolForDrops()
                                        .strength(5.0F, 6.0F));
        /**
         * Metal sound, chime instrument and light 5. Both storage blocks need the correct tool to
         * drop.
         */
        public static final DeferredBlock<Block> SOULITE_BLOCK = block("soulite_block",
                        BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
                                        .instrument(NoteBlockInstrument.CHIME).requiresCorrectToolForDrops()
                                        .strength(5.0F, 6.0F).sound(SoundType.METAL).lightLevel(state -> 5));
        /**
         * Plain items with default properties, made through item(), so they stack to the default
         * 64.
         */
        public static final DeferredItem<Item> RAW_SOULITE = item("raw_soulite", new Item.Properties());
        public static final DeferredItem<Item> SOULITE_DUST = item("soulite_dust", new Item.Properties());
        public static final DeferredItem<Item> SOULITE_NUGGET = item("soulite_nugget", new Item.Properties());
        public static final DeferredItem<Item> SOULITE_INGOT = item("soulite_ingot", new Item.Properties());
        /**
         * Uncommon rarity only changes the item's name colour; the item itself is still a plain
         * Item.
         */
        public static final DeferredItem<Item> INFUSED_SOULITE = item("infused_soulite",
                        new Item.Properties().rarity(Rarity.UNCOMMON));
        public static final DeferredItem<Item> ECHO_SOULITE_SHARD = item("echo_soulite_shard",
                        new Item.Properties().rarity(Rarity.UNCOMMON));
        /**
         * Fire resistant, so as a dropped entity it is not destroyed by fire or lava.
         */
        public static final DeferredItem<Item> ECHO_SOULITE_ALLOY = item("echo_soulite_alloy",
                        new Item.Properties().rarity(Rarity.RARE).fireResistant());
        /**
         * The only item among these materials capped at 16 per stack, and the only epic one.
         */
        public static final DeferredItem<Item> SINGULARITY_CORE = item("singularity_core",
                        new Item.Properties().rarity(Rarity.EPIC).fireResistant().stacksTo(16));

        // Block entity types are declared further down, so the suppliers refer to them qualified.
        public static final DeferredBlock<NetworkDeviceBlock> CONTROLLER = device("network_controller",
                        () -> new NetworkDeviceBlock(machine().lightLevel(state -> 7), Registration.CONTROLLER_ENTITY,
                                        Menus::openController));
        /**
         * The drive passes the DRIVE_ENTITY holder itself, not its value, since that type is
         * registered further down.
         */
        public static final DeferredBlock<NetworkDeviceBlock> DRIVE = device("soul_drive",
                        () -> new FacingDeviceBlock.Horizontal(machine(), Registration.DRIVE_ENTITY, Menus::openDrive));
        /**
         * Passes null in place of a block entity holder, and no be() call below names TERMINAL. It
         * is therefore the only NetworkDeviceBlock here without a block entity type.
         */
        public static final DeferredBlock<NetworkDeviceBlock> TERMINAL = device("soul_terminal",
                        () -> new FacingDeviceBlock.Horizontal(machine().lightLevel(state -> 4), null,
                                        Menus::openTerminal));
        /**
         * Uses the base NetworkDeviceBlock, with no facing subclass.
         */
        public static final DeferredBlock<NetworkDeviceBlock> ASSEMBLER = device("soul_assembler",
                        () -> new NetworkDeviceBlock(machine(), Registration.ASSEMBLER_ENTITY, Menus::openAssembler));
        /**
         * The interface and the void filter share Menus::openFilter, yet each gets its own block
         * entity type below.
         */
        public static final DeferredBlock<NetworkDeviceBlock> INTERFACE = device("network_interface",
                        () -> new NetworkDeviceBlock(machine(), Registration.INTERFACE_ENTITY, Menus::openFilter));
        /**
         * Uses FacingDeviceBlock.All, where the drive and the terminal use
         * FacingDeviceBlock.Horizontal.
         */
        public static final DeferredBlock<NetworkDeviceBlock> PROCESSING_INTERFACE =
                        device("processing_interface",
                                        () -> new FacingDeviceBlock.All(machine(), Registration.PROCESSING_INTERFACE_ENTITY,
                                                        Menus::openProcessing));
        /**
         * Opens its own menu through Menus::openStockKeeper, matching STOCK_KEEPER_MENU below.
         */
        public static final DeferredBlock<NetworkDeviceBlock> STOCK_KEEPER = device("stock_keeper",
                        () -> new NetworkDeviceBlock(machine(), Registration.STOCK_KEEPER_ENTITY, Menus::openStockKeeper));
        /**
         * Same opener as INTERFACE, but a separate block entity type.
         */
        public static final DeferredBlock<NetworkDeviceBlock> VOID_FILTER = device("void_filter",
                        () -> new NetworkDeviceBlock(machine(), Registration.VOID_FILTER_ENTITY, Menus::openFilter));
        // Import and export buses are registered without device(): they get their own BusItem below.
        public static final DeferredBlock<NetworkDeviceBlock> IMPORT_BUS =
                        BLOCKS.register("import_bus",
                                        () -> new BusBlock(machine().noOcclusion(), Registration.IMPORT_BUS_ENTITY,
                                                        Menus::openBus));
        /**
         * Same as the import bus except for its block entity holder. Both use Menus::openBus and
         * the BusBlockEntity class, and both get their items from BusItem below rather than from
         * device().
         */
        public static final DeferredBlock<NetworkDeviceBlock> EXPORT_BUS =
                        BLOCKS.register("export_bus",
                                        () -> new BusBlock(machine().noOcclusion(), Registration.EXPORT_BUS_ENTITY,
                                                        Menus::openBus));
        /**
         * Also a BusBlock, but it goes through device() and so gets a plain block item.
         * noOcclusion stops the block hiding its neighbours' faces.
         */
        public static final DeferredBlock<NetworkDeviceBlock> MACHINE_BUS = device("machine_bus",
                        () -> new BusBlock(machine().noOcclusion(), Registration.MACHINE_BUS_ENTITY,
                                        Menus::openMachineBus));
        public static final DeferredBlock<NetworkDeviceBlock> CHEST_LINK = device("chest_link",
                        () -> new BusBlock(machine().noOcclusion(), Registration.CHEST_LINK_ENTITY,
                                        Menus::openChestLink));
        /**
         * Its own block class and menu opener, on the shared machine properties with no extra
         * light.
         */
        public static final DeferredBlock<NetworkDeviceBlock> REDSTONE_EMITTER = device("redstone_emitter",
                        () -> new RedstoneEmitterBlock(machine(), Registration.REDSTONE_EMITTER_ENTITY,
                                        Menus::openEmitter));

        /**
         * Registered under the same name as its block; the boolean is the only argument that
         * differs from EXPORT_BUS_ITEM. IMPORT_BUS.get() runs inside the supplier, which works
         * because the block registry is filled before the item registry.
         */
        public static final DeferredItem<BusItem> IMPORT_BUS_ITEM =
                        ITEMS.register("import_bus", () -> new BusItem(IMPORT_BUS.get(), false, new Item.Properties()));
        /**
         * Mirror of IMPORT_BUS_ITEM, built with true.
         */
        public static final DeferredItem<BusItem> EXPORT_BUS_ITEM =
                        ITEMS.register("export_bus", () -> new BusItem(EXPORT_BUS.get(), true, new Item.Properties()));
        /**
         * Wireless variants use BusBlock's four-argument constructor with true and have their own
         * entity types. They reuse the wired buses' menu openers. Unlike the wired import and
         * export buses, they get plain block items from device().
         */
        public static final DeferredBlock<NetworkDeviceBlock> WIRELESS_IMPORT_BUS =
                        device("wireless_import_bus", () -> new BusBlock(machine().noOcclusion(),
                                        Registration.WIRELESS_IMPORT_BUS_ENTITY, Menus::openBus, true));
        public static final DeferredBlock<NetworkDeviceBlock> WIRELESS_EXPORT_BUS =
                        device("wireless_export_bus", () -> new BusBlock(machine().noOcclusion(),
                                        Registration.WIRELESS_EXPORT_BUS_ENTITY, Menus::openBus, true));
        public static final DeferredBlock<NetworkDeviceBlock> WIRELESS_MACHINE_BUS =
                        device("wireless_machine_bus", () -> new BusBlock(machine().noOcclusion(),
                                        Registration.WIRELESS_MACHINE_BUS_ENTITY, Menus::openMachineBus, true));
        /**
         * Passes null where other devices pass a menu opener. Its light level of 9 is the highest
         * of any block here.
         */
        public static final DeferredBlock<NetworkDeviceBlock> QUANTUM_LINK = device("quantum_link",
                        () -> new NetworkDeviceBlock(machine().lightLevel(state -> 9), Registration.QUANTUM_LINK_ENTITY,
                                        null));

        /**
         * Not built on machine(): hardness 0.5 and no correct-tool requirement for drops.
         * forceSolidOn keeps it counted as solid even though noOcclusion stops it hiding neighbour
         * faces. CABLE_BUS_ENTITY below is bound to this block.
         */
        public static final DeferredBlock<CableBlock> CABLE = device("soul_cable",
                        () -> new CableBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
                                        .strength(0.5F, 6.0F).sound(SoundType.COPPER)
                                        .noOcclusion().forceSolidOn()));

        // Translucent block (see SoulGlassBlock): light level 3, never a mob spawn surface.
        public static final DeferredBlock<SoulGlassBlock> SOUL_GLASS = device("soulite_glass",
                        () -> new SoulGlassBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
                                        .strength(0.5F).sound(SoundType.GLASS).noOcclusion().lightLevel(state -> 3)
                                        .isValidSpawn((state, level, pos, type) -> false)
                                        .isRedstoneConductor((state, level, pos) -> false)
                                        .isSuffocating((state, level, pos) -> false)
                                        .isViewBlocking((state, level, pos) -> false)));

        /**
         * Takes only properties, with no entity holder or opener argument. SOUL_INFUSER_ENTITY and
         * INFUSER_MENU are registered separately below.
         */
        public static final DeferredBlock<SoulInfuserBlock> SOUL_INFUSER = device("soul_infuser",
                        () -> new SoulInfuserBlock(machine().lightLevel(state -> 6)));

        /**
         * Declared after the blocks, so the block suppliers above must reach these holders through
         * the Registration qualifier. The be() calls below read the block holders, which are
         * already assigned at this point in class initialization.
         */
        public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
                        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
        /**
         * Each type is built for exactly one block, so its block entities are valid only on that
         * block.
         */
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControllerBlockEntity>> CONTROLLER_ENTITY =
                        be("network_controller", ControllerBlockEntity::new, CONTROLLER);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DriveBlockEntity>> DRIVE_ENTITY =
                        be("soul_drive", DriveBlockEntity::new, DRIVE);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AssemblerBlockEntity>> ASSEMBLER_ENTITY =
                        be("soul_assembler", AssemblerBlockEntity::new, ASSEMBLER);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InterfaceBlockEntity>> INTERFACE_ENTITY =
                        be("network_interface", InterfaceBlockEntity::new, INTERFACE);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ProcessingInterfaceBlockEntity>>
                        PROCESSING_INTERFACE_ENTITY = be("processing_interface",
                                        ProcessingInterfaceBlockEntity::new, PROCESSING_INTERFACE);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StockKeeperBlockEntity>> STOCK_KEEPER_ENTITY =
                        be("stock_keeper", StockKeeperBlockEntity::new, STOCK_KEEPER);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VoidFilterBlockEntity>> VOID_FILTER_ENTITY =
                        be("void_filter", VoidFilterBlockEntity::new, VOID_FILTER);
        /**
         * The import and export buses share the BusBlockEntity class but get two types, each bound
         * to its own block. The wireless import and export pair below does the same with
         * WirelessBusBlockEntity.
         */
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BusBlockEntity>> IMPORT_BUS_ENTITY =
                        be("import_bus", BusBlockEntity::new, IMPORT_BUS);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BusBlockEntity>> EXPORT_BUS_ENTITY =
                        be("export_bus", BusBlockEntity::new, EXPORT_BUS);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MachineBusBlockEntity>> MACHINE_BUS_ENTITY =
                        be("machine_bus", MachineBusBlockEntity::new, MACHINE_BUS);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChestLinkBlockEntity>> CHEST_LINK_ENTITY =
                        be("chest_link", ChestLinkBlockEntity::new, CHEST_LINK);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RedstoneEmitterBlockEntity>>
                        REDSTONE_EMITTER_ENTITY = be("redstone_emitter",
                                        RedstoneEmitterBlockEntity::new, REDSTONE_EMITTER);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessBusBlockEntity>>
                        WIRELESS_IMPORT_BUS_ENTITY = be("wireless_import_bus",
                                        WirelessBusBlockEntity::new, WIRELESS_IMPORT_BUS);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessBusBlockEntity>>
                        WIRELESS_EXPORT_BUS_ENTITY = be("wireless_export_bus",
                                        WirelessBusBlockEntity::new, WIRELESS_EXPORT_BUS);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessMachineBusBlockEntity>>
                        WIRELESS_MACHINE_BUS_ENTITY = be("wireless_machine_bus",
                                        WirelessMachineBusBlockEntity::new, WIRELESS_MACHINE_BUS);
        /**
         * Bound to the cable block rather than to a bus block, and registered under cable_bus
         * while the block is soul_cable.
         */
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CableBusBlockEntity>> CABLE_BUS_ENTITY =
                        be("cable_bus", CableBusBlockEntity::new, CABLE);
        /**
         * Gives the quantum link a block entity even though its block has no menu opener.
         */
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<QuantumLinkBlockEntity>>
                        QUANTUM_LINK_ENTITY = be("quantum_link", QuantumLinkBlockEntity::new, QUANTUM_LINK);
        public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SoulInfuserBlockEntity>>
                        SOUL_INFUSER_ENTITY = be("soul_infuser", SoulInfuserBlockEntity::new, SOUL_INFUSER);

        /**
         * Filled in the static block with one entry per CellTier. As an EnumMap it iterates in
         * tier declaration order.
         */
        public static final Map<CellTier, DeferredItem<StorageCellItem>> CELLS = new EnumMap<>(CellTier.class);
        // Bulk cells, one per kind and tier.
        public static final Map<BulkKind, Map<CellTier, DeferredItem<BulkCellItem>>> BULK_CELLS;
        /**
         * These finals have no initializer; each is assigned exactly once in the static block
         * below. That block runs at its textual place in class initialization: after the fields
         * above, and before RECIPE_TYPES and TAB.
         */
        public static final DeferredItem<CreativeEnergyBatteryItem> CREATIVE_ENERGY_BATTERY;
        public static final DeferredItem<RecipeCardItem> RECIPE_CARD;
        public static final DeferredItem<ProcessingCardItem> PROCESSING_CARD;
        public static final DeferredItem<SoulWrenchItem> SOUL_WRENCH;
        public static final DeferredItem<NetworkWrenchItem> NETWORK_WRENCH;
        public static final DeferredItem<Item> SPEED_UPGRADE;
        public static final DeferredItem<RangeCardItem> WIRELESS_RANGE_LOW;
                public static final DeferredItem<RangeCardItem> WIRELESS_RANGE_MEDIUM;
                public static final DeferredItem<RangeCardItem> WIRELESS_RANGE_HIGH;
                public static final DeferredItem<RangeCardItem> WIRELESS_RANGE_INFINITE;
        public static final DeferredItem<Item> NETHERITE_INFUSED_DIAMOND;
        public static final DeferredItem<WirelessTerminalItem> WIRELESS_TERMINAL;
        public static final DeferredItem<WirelessTerminalItem> SINGULARITY_TERMINAL;
        public static final DeferredItem<GuideBookItem> GUIDE_BOOK;
        public static final DeferredItem<SoulTetherItem> SOUL_TETHER;
        /**
         * Must exist before any registerComponentType call, so the static block creates it first.
         */
        public static final DeferredRegister.DataComponents COMPONENTS;
        /**
         * Each component pairs a Codec, used when the stack is saved, with a stream codec, used
         * when it is synced. CELL_ID and NETWORK_ID both hold a UUID but are distinct component
         * types.
         */
        public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> CELL_ID;
        public static final DeferredHolder<DataComponentType<?>, DataComponentType<CardData.CellStats>> CELL_STATS;
        public static final DeferredHolder<DataComponentType<?>, DataComponentType<CardData.Locked>> CELL_LOCK;
        public static final DeferredHolder<DataComponentType<?>, DataComponentType<CardData.Recipe>> RECIPE_CARD_DATA;
        public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> RECIPE_EXACT;
        public static final DeferredHolder<DataComponentType<?>, DataComponentType<CardData.Processing>> PROCESSING_CARD_DATA;
        public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> NETWORK_ID;
        /**
         * Synced as a VarInt: 0 to 127 take one byte, 128 takes two, and any negative value takes
         * five.
         */
        public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> NETWORK_NUMBER;
        /**
         * A block position together with its dimension.
         */
        public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> BOUND_POS;
        /**
         * Created in the static block just before the menu types it holds.
         */
        public static final DeferredRegister<MenuType<?>> MENUS;
        public static final DeferredHolder<MenuType<?>, MenuType<TerminalMenu>> TERMINAL_MENU;
        public static final DeferredHolder<MenuType<?>, MenuType<ControllerMenu>> CONTROLLER_MENU;
        public static final DeferredHolder<MenuType<?>, MenuType<BlockMenus.Drive>> DRIVE_MENU;
        public static final DeferredHolder<MenuType<?>, MenuType<BlockMenus.Assembler>> ASSEMBLER_MENU;
        public static final DeferredHolder<MenuType<?>, MenuType<BlockMenus.Processing>> PROCESSING_MENU;
        public static final DeferredHolder<MenuType<?>, MenuType<BlockMenus.MachineBus>> MACHINE_BUS_MENU;
        public static final DeferredHolder<MenuType<?>, MenuType<BlockMenus.ChestLink>> CHEST_LINK_MENU;
        public static final DeferredHolder<MenuType<?>, MenuType<BlockMenus.Emitter>> EMITTER_MENU;
        public static final DeferredHolder<MenuType<?>, MenuType<BlockMenus.Filter>> FILTER_MENU;
        public static final DeferredHolder<MenuType<?>, MenuType<BlockMenus.Bus>> BUS_MENU;
        public static final DeferredHolder<MenuType<?>, MenuType<BlockMenus.StockKeeper>> STOCK_KEEPER_MENU;
        public static final DeferredHolder<MenuType<?>, MenuType<BlockMenus.Infuser>> INFUSER_MENU;
        public static final DeferredHolder<MenuType<?>, MenuType<CardMenus.Recipe>> RECIPE_CARD_MENU;
        public static final DeferredHolder<MenuType<?>, MenuType<CardMenus.Processing>> PROCESSING_CARD_MENU;

        static {
                // values() returns every tier in declaration order, so each tier gets one cell
                // item named by tier.id().
                for (CellTier tier : CellTier.values()) {
                        // A fresh Properties for each tier, because the supplier below captures
                        // this object and builds the item later. Sharing one object would carry
                        // one tier's fire resistance and rarity into every other tier.
                        Item.Properties props = new Item.Properties();
                        // Only the netherite and singularity tiers resist fire.
                        if (tier == CellTier.NETHERITE || tier == CellTier.SINGULARITY) {
                                props.fireResistant();
                        }
                        props.rarity(tier.rarity());
                        // The lambda captures this iteration's tier and props. Two tiers returning
                        // the same id would fail as a duplicate registration.
                        CELLS.put(tier, ITEMS.register(tier.id(), () -> new StorageCellItem(tier, props)));
                }
                // Assigned here rather than at its declaration; the blank final must hold its map
                // before the loop fills it.
                BULK_CELLS = new EnumMap<>(BulkKind.class);
                for (BulkKind kind : BulkKind.values()) {
                        Map<CellTier, DeferredItem<BulkCellItem>> tiers = new EnumMap<>(CellTier.class);
                        // Only BulkKind.TIERS, not every CellTier, so a kind's inner map holds
                        // just those tiers and a lookup of any other tier returns null.
                        for (CellTier tier : BulkKind.TIERS) {
                                Item.Properties props = new Item.Properties().rarity(tier.rarity());
                                // Among bulk cells, only the netherite tier gets fire resistance.
                                if (tier == CellTier.NETHERITE) {
                                        props.fireResistant();
                                }
                                // BulkCellItem.id(kind, tier) must give a different name for every
                                // pair, since all bulk cells share the ITEMS register.
                                tiers.put(tier, ITEMS.register(BulkCellItem.id(kind, tier),
                                                () -> new BulkCellItem(kind, tier, props)));
                        }
                        // Each kind gets its own inner EnumMap, which the tab reads as
                        // BULK_CELLS.get(kind).get(tier).
                        BULK_CELLS.put(kind, tiers);
                }
                // Epic rarity, default stack size.
                CREATIVE_ENERGY_BATTERY = ITEMS.register("creative_energy_battery",
                                () -> new CreativeEnergyBatteryItem(new Item.Properties().rarity(Rarity.EPIC)));
                // Recipe and processing cards stack to 16.
                RECIPE_CARD = ITEMS.register("recipe_card", () -> new RecipeCardItem(new Item.Properties().stacksTo(16)));
                PROCESSING_CARD = ITEMS.register("processing_card",
                                () -> new ProcessingCardItem(new Item.Properties().stacksTo(16)));
                SOUL_WRENCH = ITEMS.register("soul_wrench", () -> new SoulWrenchItem(new Item.Properties()));
                NETWORK_WRENCH = ITEMS.register("network_wrench", () -> new NetworkWrenchItem(new Item.Properties()));
                // A plain item with no class of its own, stacking to 16.
                SPEED_UPGRADE = item("speed_upgrade", new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON));
                // The four range cards differ only in their RangeCardItem.Tier, and only the
                // infinite one is epic.
                WIRELESS_RANGE_LOW = ITEMS.register("wireless_range_low",
                                () -> new RangeCardItem(RangeCardItem.Tier.LOW, new Item.Properties()));
                WIRELESS_RANGE_MEDIUM = ITEMS.register("wireless_range_medium",
                                () -> new RangeCardItem(RangeCardItem.Tier.MEDIUM, new Item.Properties()));
                WIRELESS_RANGE_HIGH = ITEMS.register("wireless_range_high",
                                () -> new RangeCardItem(RangeCardItem.Tier.HIGH, new Item.Properties()));
                WIRELESS_RANGE_INFINITE = ITEMS.register("wireless_range_infinite",
                                () -> new RangeCardItem(RangeCardItem.Tier.INFINITE,
                                                new Item.Properties().rarity(Rarity.EPIC)));
                // A plain rare item made through item().
                NETHERITE_INFUSED_DIAMOND = item("netherite_infused_diamond", new Item.Properties().rarity(Rarity.RARE));
                // Both terminals use WirelessTerminalItem. The singularity one differs by the true
                // flag, epic rarity and fire resistance.
                WIRELESS_TERMINAL = ITEMS.register("wireless_terminal",
                                () -> new WirelessTerminalItem(false, new Item.Properties().rarity(Rarity.UNCOMMON)));
                SINGULARITY_TERMINAL = ITEMS.register("singularity_terminal",
                                () -> new WirelessTerminalItem(true,
                                                new Item.Properties().rarity(Rarity.EPIC).fireResistant()));
                GUIDE_BOOK = ITEMS.register("guide_book",
                                () -> new GuideBookItem(new Item.Properties().rarity(Rarity.UNCOMMON)));
                SOUL_TETHER = ITEMS.register("soul_tether",
                                () -> new SoulTetherItem(new Item.Properties().rarity(Rarity.RARE)));
                // Created here because every registerComponentType call below adds to it.
                COMPONENTS = DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, MODID);
                CELL_ID = COMPONENTS.registerComponentType("cell_id",
                                b -> b.persistent(UUIDUtil.CODEC).networkSynchronized(UUIDUtil.STREAM_CODEC));
                // CardData.CellStats supplies both its Codec and its STREAM_CODEC, as do the other
                // CardData records below.
                CELL_STATS = COMPONENTS.registerComponentType("cell_stats",
                                b -> b.persistent(CardData.CellStats.CODEC)
                                                .networkSynchronized(CardData.CellStats.STREAM_CODEC));
                CELL_LOCK = COMPONENTS.registerComponentType("cell_lock",
                                b -> b.persistent(CardData.Locked.CODEC).networkSynchronized(CardData.Locked.STREAM_CODEC));
                RECIPE_CARD_DATA = COMPONENTS.registerComponentType("recipe_card",
                                b -> b.persistent(CardData.Recipe.CODEC).networkSynchronized(CardData.Recipe.STREAM_CODEC));
                // A plain boolean flag, sent as one byte via ByteBufCodecs.BOOL.
                RECIPE_EXACT = COMPONENTS.registerComponentType("recipe_exact",
                                b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));
                PROCESSING_CARD_DATA = COMPONENTS.registerComponentType("processing_card",
                                b -> b.persistent(CardData.Processing.CODEC)
                                                .networkSynchronized(CardData.Processing.STREAM_CODEC));
                NETWORK_ID = COMPONENTS.registerComponentType("network_id",
                                b -> b.persistent(UUIDUtil.CODEC).networkSynchronized(UUIDUtil.STREAM_CODEC));
                // Saved as a plain int but sent as a VarInt, so small numbers cost fewer bytes on
                // the wire.
                NETWORK_NUMBER = COMPONENTS.registerComponentType("network_number",
                                b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
                // GlobalPos codecs keep the dimension with the position, so a bound position stays
                // meaningful across dimensions.
                BOUND_POS = COMPONENTS.registerComponentType("bound_pos",
                                b -> b.persistent(GlobalPos.CODEC).networkSynchronized(GlobalPos.STREAM_CODEC));
                // Created before the menu registrations that follow.
                MENUS = DeferredRegister.create(Registries.MENU, MODID);
                // IMenuTypeExtension.create takes a factory that also receives the extra buffer
                // the server writes when it opens the menu. Each client method reference builds
                // the client-side menu from that buffer.
                TERMINAL_MENU = MENUS.register("terminal", () -> IMenuTypeExtension.create(TerminalMenu::client));
                CONTROLLER_MENU = MENUS.register("controller", () -> IMenuTypeExtension.create(ControllerMenu::client));
                DRIVE_MENU = MENUS.register("drive", () -> IMenuTypeExtension.create(BlockMenus.Drive::client));
                ASSEMBLER_MENU = MENUS.register("assembler",
                                () -> IMenuTypeExtension.create(BlockMenus.Assembler::client));
                PROCESSING_MENU = MENUS.register("processing_interface",
                                () -> IMenuTypeExtension.create(BlockMenus.Processing::client));
                MACHINE_BUS_MENU = MENUS.register("machine_bus",
                                () -> IMenuTypeExtension.create(BlockMenus.MachineBus::client));
                CHEST_LINK_MENU = MENUS.register("chest_link",
                                () -> IMenuTypeExtension.create(BlockMenus.ChestLink::client));
                EMITTER_MENU = MENUS.register("redstone_emitter",
                                () -> IMenuTypeExtension.create(BlockMenus.Emitter::client));
                // The filter and bus menu types each serve several blocks' openers.
                FILTER_MENU = MENUS.register("filter", () -> IMenuTypeExtension.create(BlockMenus.Filter::client));
                BUS_MENU = MENUS.register("bus", () -> IMenuTypeExtension.create(BlockMenus.Bus::client));
                STOCK_KEEPER_MENU = MENUS.register("stock_keeper",
                                () -> IMenuTypeExtension.create(BlockMenus.StockKeeper::client));
                INFUSER_MENU = MENUS.register("soul_infuser",
                                () -> IMenuTypeExtension.create(BlockMenus.Infuser::client));
                // Card menus are registered under the same names as the card items and components;
                // they do not clash because each register is a separate registry.
                RECIPE_CARD_MENU = MENUS.register("recipe_card",
                                () -> IMenuTypeExtension.create(CardMenus.Recipe::client));
                PROCESSING_CARD_MENU = MENUS.register("processing_card",
                                () -> IMenuTypeExtension.create(CardMenus.Processing::client));
        }

        /**
         * Declared after the static block. As a field initializer it runs after that block, which
         * is fine because nothing above touches it.
         */
        public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
                        DeferredRegister.create(Registries.RECIPE_TYPE, MODID);
        public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
                        DeferredRegister.create(Registries.RECIPE_SERIALIZER, MODID);
        /**
         * RecipeType.simple takes the same namespace and path as this registry entry.
         */
        public static final DeferredHolder<RecipeType<?>, RecipeType<InfusingRecipe>> INFUSING_TYPE =
                        RECIPE_TYPES.register("infusing",
                                        () -> RecipeType.simple(ResourceLocation
                                                        .fromNamespaceAndPath(MODID, "infusing")));
        /**
         * The serializer class's constructor serves directly as the supplier.
         */
        public static final DeferredHolder<RecipeSerializer<?>, InfusingRecipe.Serializer>
                        INFUSING_SERIALIZER = RECIPE_SERIALIZERS.register("infusing",
                                        InfusingRecipe.Serializer::new);

        /**
         * The icon supplier runs lazily, when the tab is drawn, after the controller block and its
         * item have been registered.
         */
        public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
                        TABS.register("main", () -> CreativeModeTab.builder()
                                        .title(Component.translatable("itemGroup." + MODID))
                                        .icon(() -> CONTROLLER.get().asItem().getDefaultInstance())
                                        .displayItems((params, output) -> {
                                                // Copied into an ArrayList because List.of is
                                                // immutable and the cell and tool entries are
                                                // appended below. The list's order is the order the
                                                // tab shows.
                                                List<Supplier<? extends ItemLike>>
                                                                order = new ArrayList<>(List.of(GUIDE_BOOK, SOULITE_ORE,
                                                                                DEEPSLATE_SOULITE_ORE, SOUL_SAND_SOULITE_ORE,
                                                                                ECHO_SOULITE_ORE, RAW_SOULITE_BLOCK, SOULITE_BLOCK,
                                                                                RAW_SOULITE, SOULITE_DUST, SOULITE_NUGGET,
                                                                                SOULITE_INGOT,
                                                                                INFUSED_SOULITE, NETHERITE_INFUSED_DIAMOND,
                                                                                ECHO_SOULITE_SHARD, ECHO_SOULITE_ALLOY,
                                                                                SINGULARITY_CORE,
                                                                                SOUL_INFUSER,
                                                                                CONTROLLER, DRIVE, TERMINAL, CABLE,
                                                                                SOUL_GLASS, INTERFACE, IMPORT_BUS, EXPORT_BUS,
                                                                                MACHINE_BUS, WIRELESS_IMPORT_BUS,
                                                                                WIRELESS_EXPORT_BUS, WIRELESS_MACHINE_BUS,
                                                                                CHEST_LINK, REDSTONE_EMITTER, ASSEMBLER,
                                                                                STOCK_KEEPER, VOID_FILTER, PROCESSING_INTERFACE,
                                                                                QUANTUM_LINK));
                                                // One storage cell per tier in CellTier order. The
                                                // static loop put every tier into CELLS, so get
                                                // never yields null here.
                                                for (CellTier t : CellTier.values()) {
                                                        order.add(CELLS.get(t));
                                                }
                                                // Bulk cells of kinds whose available() is false
                                                // stay registered but are left out of the tab.
                                                for (BulkKind kind : BulkKind.values()) {
                                                        if (kind.available()) {
                                                                // Walks the same BulkKind.TIERS the static loop
                                                                // used, so every lookup hits an entry.
                                                                for (CellTier t : BulkKind.TIERS) {
                                                                        order.add(BULK_CELLS.get(kind).get(t));
                                                                }
                                                        }
                                                }
                                                // The battery sits between the cells and the tools.
                                                order.add(CREATIVE_ENERGY_BATTERY);
                                                // Tools, cards, upgrades, terminals and the tether
                                                // close the list.
                                                order.addAll(List.of(SOUL_WRENCH, NETWORK_WRENCH,
                                                                RECIPE_CARD, PROCESSING_CARD, SPEED_UPGRADE,
                                                                WIRELESS_RANGE_LOW, WIRELESS_RANGE_MEDIUM,
                                                                WIRELESS_RANGE_HIGH, WIRELESS_RANGE_INFINITE,
                                                                WIRELESS_TERMINAL, SINGULARITY_TERMINAL,
                                                                SOUL_TETHER));
                                                // Each get() resolves a holder; a DeferredBlock
                                                // yields its block, which output.accept takes as an
                                                // ItemLike. This lambda runs only when the tab
                                                // contents are built, after registration.
                                                order.forEach(item -> output.accept(item.get()));
                                        })
                                        .build());

        /** Shared properties for machine blocks. */
        private static BlockBehaviour.Properties machine() {
                // Returns a new Properties on every call, so a caller such as CONTROLLER can chain
                // lightLevel or noOcclusion without changing other machines. Hardness 3,
                // resistance 6, metal sound, and the correct tool is needed to drop.
                return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
                                .strength(3.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops();
        }

        /**
         * Private so the class is used only through its static members.
         */
        private Registration() {}

        /**
         * Attaches each register to the mod bus so it can add its entries when that registry's
         * event fires. This must happen before those events; until then every holder above is
         * unbound and get() on it fails. The call order here does not set the order in which
         * registries are filled.
         */
        public static void register(IEventBus modBus) {
                BLOCKS.register(modBus);
                ITEMS.register(modBus);
                BLOCK_ENTITIES.register(modBus);
                COMPONENTS.register(modBus);
                MENUS.register(modBus);
                RECIPE_TYPES.register(modBus);
                RECIPE_SERIALIZERS.register(modBus);
                TABS.register(modBus);
        }

        /**
         * Registers the block and a BlockItem of the same name with default item properties. It
         * returns only the block holder; the item is reached through the block.
         */
        private static <B extends Block> DeferredBlock<B> device(String name, Supplier<B> factory) {
                DeferredBlock<B> block = BLOCKS.register(name, factory);
                ITEMS.registerSimpleBlockItem(block);
                return block;
        }

        private static <T extends BlockEntity> DeferredHolder<BlockEntityType<?>, BlockEntityType<T>> be(
                        String name, BlockEntityType.BlockEntitySupplier<T> factory, DeferredBlock<? extends Block> block) {
                // Builds a type valid only on the given block. block.get() runs inside the
                // supplier, so the block must already be registered when block entity types are
                // built. build(null) passes no data fixer type.
                return BLOCK_ENTITIES.register(name, () -> BlockEntityType.Builder.of(factory, block.get()).build(null));
        }

        /**
         * Like device(), but with an explicit BlockItem and a DropExperienceBlock that drops an
         * amount drawn from xp when broken. props is built by the caller at class initialization
         * and captured for later use.
         */
        private static DeferredBlock<DropExperienceBlock> ore(String name, BlockBehaviour.Properties props, IntProvider xp) {
                DeferredBlock<DropExperienceBlock> block = BLOCKS.register(name, () -> new DropExperienceBlock(xp, props));
                ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
                return block;
        }

        // Plain blocks with a simple block item.
        private static DeferredBlock<Block> block(
                        String name, BlockBehaviour.Properties props) {
                // registerSimpleBlock builds a plain Block from props, and its item is registered
                // under the same name.
                DeferredBlock<Block> b = BLOCKS.registerSimpleBlock(name, props);
                ITEMS.registerSimpleBlockItem(b);
                return b;
        }

        /**
         * A plain Item with no block, built from the given properties.
         */
        private static DeferredItem<Item> item(String name, Item.Properties props) {
                return ITEMS.registerSimpleItem(name, props);
        }
}
