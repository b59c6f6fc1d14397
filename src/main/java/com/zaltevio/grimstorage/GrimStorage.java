/*
 * Sets the mod up at load time. The constructor registers game content and binds the three config
 * specs to client, common and server scopes. It then hooks listeners onto the mod bus (network
 * payloads, capabilities) and the game-wide NeoForge bus (first login, server stop, block break
 * and place, commands, data reload). Client setup runs only on a client distribution, and test
 * hooks load by reflection only when their system property is set. registerCapabilities exposes
 * item, fluid and energy handlers on interfaces, the Soul Infuser, buses and cable buses, and
 * chemical and Source handlers when those compat hooks exist.
 */
package com.zaltevio.grimstorage;

import com.mojang.logging.LogUtils;
import com.zaltevio.grimstorage.block.entity.BusBlockEntity;
import com.zaltevio.grimstorage.block.entity.CableBusBlockEntity;
import com.zaltevio.grimstorage.client.GrimStorageClient;
import com.zaltevio.grimstorage.command.DebugCommand;
import com.zaltevio.grimstorage.compat.Compat;
import com.zaltevio.grimstorage.item.GuideBookItem;
import com.zaltevio.grimstorage.net.Payloads;
import com.zaltevio.grimstorage.storage.MachineRecipes;
import com.zaltevio.grimstorage.storage.NetworkAccess;
import com.zaltevio.grimstorage.storage.NetworkManager;

import java.util.List;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/** Mod entry point: sets up registries and registers everything else via NeoForge's event bus. */
@Mod(GrimStorage.MODID)
public final class GrimStorage {
    public static final String MODID = "grimstorage";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge calls this with the mod's own event bus and container. registerCapabilities later
     * reads block entity types through Registration, so that registration comes first.
     */
    public GrimStorage(IEventBus modBus, ModContainer container) {
        Registration.register(modBus);

        // Client: screen and terminal preferences.
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // Common: the guide book, crafting job and network-size limits.
        container.registerConfig(ModConfig.Type.COMMON, ServerConfig.SPEC);
        // Server: cell capacities, speeds and wireless settings.
        container.registerConfig(ModConfig.Type.SERVER, BalanceConfig.SPEC);

        // First join per world -> Grim Storage Guide.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) ->
                GuideBookItem.giveIfFirstJoin(e.getEntity()));

        // Payload and capability registration are mod-bus events, unlike the gameplay listeners on
        // NeoForge.EVENT_BUS around them.
        modBus.addListener(Payloads::register);
        modBus.addListener(GrimStorage::registerCapabilities);
        // Drop all networks when the server stops.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> NetworkManager.clearAll());
        // Break/place events keep networks in step with the blocks around them.
        NeoForge.EVENT_BUS.addListener(NetworkAccess::onBreak);
        // Debug commands.
        NeoForge.EVENT_BUS.addListener(DebugCommand::register);
        NeoForge.EVENT_BUS.addListener(NetworkAccess::onPlace);
        // Machine recipes are rebuilt on every data reload (including /reload).
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent e) ->
                e.addListener(MachineRecipes.INSTANCE));

        // The dist check keeps client-only classes from being loaded on a dedicated server.
        if (FMLEnvironment.dist.isClient()) GrimStorageClient.init(modBus, container);

        // Test-only checks, on only with -Dgrimstorage.<name>=true.
        for (String check : new String[]{"orecheck:OreGenCheck", "systemcheck:SystemCheck",
                "shots:ScreenshotCheck"}) {
            // Each entry is "property:class". For example, "orecheck:OreGenCheck" reads the system
            // property grimstorage.orecheck and, if it is "true", calls the static
            // register(IEventBus) on gametest.OreGenCheck. Boolean.getBoolean is false when the
            // property is absent.
            String[] parts = check.split(":");
            if (Boolean.getBoolean("grimstorage." + parts[0])) {
                // invoke(null, ...) works only because register is static; a missing class or
                // method falls to the catch below.
                try {
                    Class.forName("com.zaltevio.grimstorage.gametest." + parts[1])
                            .getMethod("register", IEventBus.class).invoke(null, modBus);
                } catch (ReflectiveOperationException ignored) {
                    // The test classes are not on the classpath outside test runs.
                }
            }
        }
    }

    /**
     * Runs once, when the capability event fires on the mod bus. Each provider lambda takes the
     * block entity and the queried side and returns the handler, or null for none.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Registration.INTERFACE_ENTITY.get(),
                (be, side) -> be.itemHandler());
        // The Soul Infuser's automation handler, the same on every face.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Registration.SOUL_INFUSER_ENTITY.get(),
                (be, side) -> be.automation());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, Registration.INTERFACE_ENTITY.get(),
                (be, side) -> be.fluidHandler());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, Registration.INTERFACE_ENTITY.get(),
                (be, side) -> be.energyStorage());
        // All four bus types share the same item, fluid and energy handlers, and the side argument
        // is ignored, so every face answers alike.
        for (BlockEntityType<? extends BusBlockEntity> entity : List.of(
                Registration.IMPORT_BUS_ENTITY.get(), Registration.EXPORT_BUS_ENTITY.get(),
                Registration.WIRELESS_IMPORT_BUS_ENTITY.get(), Registration.WIRELESS_EXPORT_BUS_ENTITY.get())) {
            event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, entity,
                    (be, side) -> be.pipeItems());
            event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, entity,
                    (be, side) -> be.pipeFluids());
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, entity,
                    (be, side) -> be.pipeEnergy());
            // Chemicals and Source, when their mods are loaded.
            if (Compat.chemicals() != null) {
                // Compat.chemicals() and Compat.source() return null when their mod is absent.
                // Here the bus itself is passed as the provider object and the compat hook builds
                // the handler from it.
                Compat.chemicals().registerCapabilities(event, entity, (be, side) -> be);
            }
            if (Compat.source() != null) {
                Compat.source().registerCapabilities(event, entity, (be, side) -> be);
            }
        }
        // Cable buses answer per face: the capability comes from the part on the side it is asked through.
        BlockEntityType<CableBusBlockEntity> cable = Registration.CABLE_BUS_ENTITY.get();
        // part(side) is null when nothing sits on that face, and the lambda then returns null, so
        // that face offers no item capability.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, cable,
                (be, side) -> { var p = be.part(side); return p == null ? null : p.pipeItems(); });
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, cable,
                (be, side) -> { var p = be.part(side); return p == null ? null : p.pipeFluids(); });
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, cable,
                (be, side) -> { var p = be.part(side); return p == null ? null : p.pipeEnergy(); });
        // Cable and interface chemical and Source providers are registered once, outside the bus
        // loop, because they are single block entity types rather than the four bus types.
        if (Compat.chemicals() != null) {
            Compat.chemicals().registerCapabilities(event, cable, (be, side) -> be.part(side));
            Compat.chemicals().registerCapabilities(event, Registration.INTERFACE_ENTITY.get(),
                    (be, side) -> be);
        }
        if (Compat.source() != null) {
            Compat.source().registerCapabilities(event, cable, (be, side) -> be.part(side));
            Compat.source().registerCapabilities(event, Registration.INTERFACE_ENTITY.get(),
                    (be, side) -> be);
        }
    }
}
