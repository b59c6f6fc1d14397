// Stand-in for what FML and NeoForge do at start (mod loading, registries, events), for Grim Storage in one process.
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.zaltevio.grimstorage.GrimStorage;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The host's start. The first {@link #start()} in a JVM loads the mod once, as FML and NeoForge do: vanilla
 * content, the language entries ({@code assets/<ns>/lang/en_us.json} on the classpath), the mod bus,
 * {@code new GrimStorage(modBus, container)}, the registry events, the client and common configs (every value at
 * its default), capabilities, payloads and the client registrations. Every start then
 * stops the previous server (if any) and makes a fresh one with an overworld and a nether, the server configs at
 * their defaults, its data (recipes and reload listeners, from {@code data/} on the classpath) and its commands.
 */
public final class StandInLoader {
    /** The registries whose entries others need, in the order their events are posted; the rest follow. */
    private static final List<ResourceKey<?>> FIRST = List.of(Registries.DATA_COMPONENT_TYPE, Registries.FLUID,
            Registries.BLOCK, Registries.ITEM);

    private static IEventBus modBus;
    private static ModContainer container;
    private static CommandDispatcher<CommandSourceStack> clientCommands;
    private static StandInLoader current;

    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    private StandInLoader() {
        // a fresh world: its server configs start from their defaults, as a new world's serverconfig does
        for (ModConfig config : container.getConfigs()) {
            if (config.type() == ModConfig.Type.SERVER) config.spec().load();
        }
        server = new MinecraftServer(new RecipeManager());
        ResourceManager data = ResourceManager.classpath("data");
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) bindTags(registry, readJson(data, "tags/" + registry.key().location().getPath()));
        server.getRecipeManager().load(readJson(data, "recipe"));
        AddReloadListenerEvent reload = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        for (PreparableReloadListener listener : reload.getListeners()) listener.reload(data);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
    }

    /** Loads the mod (first call only), stops the previous server and starts a fresh one. */
    public static synchronized StandInLoader start() {
        if (modBus == null) loadMods();
        if (current != null) current.stop();
        current = new StandInLoader();
        return current;
    }

    private static void loadMods() {
        Bootstrap.bootStrap();
        readJson(ResourceManager.classpath("assets"), "lang").forEach((id, json) -> {
            if (id.getPath().equals("en_us")) json.getAsJsonObject().entrySet()
                    .forEach(e -> MutableComponent.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
        });
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        container = ModList.get().getModContainerById(GrimStorage.MODID).orElseThrow();
        // NeoForge's own providers for the vanilla containers.
        bus.addListener((RegisterCapabilitiesEvent e) -> {
            e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (be, side) -> be.itemHandler(side));
            e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.FURNACE, (be, side) -> be.itemHandler(side));
        });
        new GrimStorage(bus, container);
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.sort((a, b) -> Integer.compare(rank(a), rank(b)));
        for (Registry<?> r : registries) bus.post(new RegisterEvent(r.key(), r));
        for (ModConfig config : container.getConfigs()) {
            if (config.type() != ModConfig.Type.SERVER) config.spec().load();
        }
        bus.post(new RegisterCapabilitiesEvent());
        bus.post(new RegisterPayloadHandlersEvent());
        bus.post(new RegisterMenuScreensEvent());
        bus.post(new RegisterKeyMappingsEvent());
        clientCommands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        modBus = bus;
    }

    private static int rank(Registry<?> r) {
        int i = FIRST.indexOf(r.key());
        return i < 0 ? FIRST.size() : i;
    }

    /** Tag files ({@code {"values": ["ns:id", "#ns:tag"]}}) bound into the registry, tag references followed. */
    @SuppressWarnings("unchecked")
    private static <T> void bindTags(Registry<T> registry, Map<ResourceLocation, JsonElement> files) {
        for (ResourceLocation tag : files.keySet()) {
            List<T> values = new ArrayList<>();
            tagValues(registry, files, tag, values);
            registry.bindTag(TagKey.create(registry.key(), tag), values.toArray(n -> (T[]) new Object[n]));
        }
    }

    private static <T> void tagValues(Registry<T> registry, Map<ResourceLocation, JsonElement> files, ResourceLocation tag, List<T> out) {
        if (!files.containsKey(tag)) return;
        for (JsonElement e : files.get(tag).getAsJsonObject().getAsJsonArray("values")) {
            String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
            if (id.startsWith("#")) tagValues(registry, files, ResourceLocation.parse(id.substring(1)), out);
            else registry.getOptional(ResourceLocation.parse(id)).ifPresent(out::add);
        }
    }

    /** Every {@code <ns>/<folder>/<path>.json} in the tree as {@code ns:path} to its JSON. */
    private static Map<ResourceLocation, JsonElement> readJson(ResourceManager data, String folder) {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : data.listResources(folder, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = e.getKey().getPath();
            try (Reader reader = e.getValue().openAsReader()) {
                out.put(ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(),
                        path.substring(folder.length() + 1, path.length() - 5)), JsonParser.parseReader(reader));
            } catch (Exception ex) {
                GrimStorage.LOGGER.error("Couldn't read data file {}", e.getKey(), ex);
            }
        }
        return out;
    }

    /** Closes the screen, lets every player leave, then posts ServerStoppedEvent. */
    private void stop() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) server.getPlayerList().remove(p);
        mc.player = null;
        mc.level = null;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    public MinecraftServer server() { return server; }

    public ServerLevel overworld() { return server.overworld(); }

    public ServerLevel nether() { return server.getLevel(Level.NETHER); }

    /**
     * A player (offline-mode id from the name) joins in the overworld at (0.5, 64, 0.5) and becomes the
     * client's player; PlayerLoggedInEvent is posted.
     */
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, overworld(), new GameProfile(id, name));
        player.setPos(0.5, 64, 0.5);
        server.getPlayerList().placeNewPlayer(player);
        Minecraft mc = Minecraft.getInstance();
        mc.player = player.clientPlayer();
        mc.level = overworld().clientLevel();
        player.syncClient();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        player.syncClient();
        return player;
    }

    /** {@code n} server ticks, each followed by a client tick (ClientTickEvent.Pre and Post). */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /**
     * Runs a typed command (leading slash optional) for the player, as chat does: a client command (registered in
     * RegisterClientCommandsEvent) when the client's player types it, else a server command. A line that does not
     * parse sends its error to the player's chat and gives 0; otherwise the command's result.
     */
    public int command(ServerPlayer player, String line) {
        String typed = line.startsWith("/") ? line.substring(1) : line;
        boolean client = player.clientPlayer() == Minecraft.getInstance().player
                && clientCommands.getRoot().getChild(typed.split(" ", 2)[0]) != null;
        CommandSourceStack source = new CommandSourceStack(client ? player.clientPlayer() : player,
                player.serverLevel(), player.position());
        try {
            return (client ? clientCommands : commands).execute(typed, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }
}
