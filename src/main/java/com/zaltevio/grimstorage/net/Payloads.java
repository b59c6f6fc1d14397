/*
 * Defines and registers every custom packet the storage mod exchanges between client and server,
 * along with the handler for each. Server-to-client payloads carry snapshots: terminal contents,
 * jobs, controller status, access info, craft previews and craft alerts. Their handlers copy the
 * data into fields of the player's open menu, but only when the menu type and containerId match,
 * so a packet aimed at a closed or replaced menu is dropped. Client-to-server payloads carry user
 * actions, and their handlers run the same menu check before calling the menu's own method. A
 * craft preview is a round trip: PreviewRequest goes up, the server computes the plan, and Preview
 * comes back. Each hand-written codec must read fields in exactly the order it writes them.
 */
package com.zaltevio.grimstorage.net;

import com.zaltevio.grimstorage.GrimStorage;
import com.zaltevio.grimstorage.client.CraftToast;
import com.zaltevio.grimstorage.item.WirelessTerminalItem;
import com.zaltevio.grimstorage.menu.BlockMenus;
import com.zaltevio.grimstorage.menu.ControllerMenu;
import com.zaltevio.grimstorage.menu.GrimMenu;
import com.zaltevio.grimstorage.menu.TerminalMenu;
import com.zaltevio.grimstorage.storage.BulkKey;
import com.zaltevio.grimstorage.storage.BulkKind;
import com.zaltevio.grimstorage.storage.CraftingJob;
import com.zaltevio.grimstorage.storage.ItemKey;
import com.zaltevio.grimstorage.storage.StorageNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * All client/server packets. Mutation payloads travel client → server (using the
 * menu's container id as a sanity check); data payloads travel server → client and patch
 * the client-side menu copy.
 */
public final class Payloads {
    /**
     * Holds only static codecs, records and handlers, so it is never instantiated.
     */
    private Payloads() {
    }

    /**
     * Builds a payload type id under the mod's namespace, so id("preview") yields MODID:preview.
     * The channel uses this id to pick the codec and handler for incoming bytes, so every name
     * passed here must be unique among the payloads below.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> id(String name) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(GrimStorage.MODID, name));
    }

    /**
     * Must be called from the NeoForge payload-registration event. The registrar is created with
     * the channel version "1", which both peers must agree on. Each entry binds a type, its codec
     * and its handler. The playToClient entries run on the receiving client, and the playToServer
     * entries run on the server.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar r = event.registrar("1");

        // Data payloads sent from the server. Each handler writes the payload into the client-side
        // copy of the matching menu.
        r.playToClient(TerminalContents.TYPE, TerminalContents.CODEC, Payloads::onTerminalContents);
        r.playToClient(ControllerStatus.TYPE, ControllerStatus.CODEC, Payloads::onControllerStatus);
        r.playToClient(TerminalJobs.TYPE, TerminalJobs.CODEC, Payloads::onTerminalJobs);
        r.playToClient(AccessInfo.TYPE, AccessInfo.CODEC, Payloads::onAccessInfo);
        r.playToClient(Preview.TYPE, Preview.CODEC, Payloads::onPreview);
        r.playToClient(CraftAlert.TYPE, CraftAlert.CODEC, Payloads::onCraftAlert);

        // Action payloads sent from the client. Every handler checks the sender's open menu, or
        // its held item, before acting.
        r.playToServer(PreviewRequest.TYPE, PreviewRequest.CODEC, Payloads::onPreviewRequest);
        r.playToServer(AccessEdit.TYPE, AccessEdit.CODEC, Payloads::onAccessEdit);
        r.playToServer(TerminalClick.TYPE, TerminalClick.CODEC, Payloads::onTerminalClick);
        r.playToServer(TerminalCraft.TYPE, TerminalCraft.CODEC, Payloads::onTerminalCraft);
        r.playToServer(CancelJob.TYPE, CancelJob.CODEC, Payloads::onCancelJob);
        r.playToServer(JobCommand.TYPE, JobCommand.CODEC, Payloads::onJobCommand);
        r.playToServer(SetStockTarget.TYPE, SetStockTarget.CODEC, Payloads::onSetStockTarget);
        r.playToServer(DumpInventory.TYPE, DumpInventory.CODEC, Payloads::onDumpInventory);
        r.playToServer(OpenWireless.TYPE, OpenWireless.CODEC, Payloads::onOpenWireless);
        r.playToServer(ClearGrid.TYPE, ClearGrid.CODEC, Payloads::onClearGrid);
        r.playToServer(ToggleExport.TYPE, ToggleExport.CODEC, Payloads::onToggleExport);
        r.playToServer(TerminalBulkClick.TYPE, TerminalBulkClick.CODEC, Payloads::onTerminalBulkClick);
        r.playToServer(TerminalXp.TYPE, TerminalXp.CODEC, Payloads::onTerminalXp);
        r.playToServer(BusSetting.TYPE, BusSetting.CODEC, Payloads::onBusSetting);
        r.playToServer(SetGhosts.TYPE, SetGhosts.CODEC, Payloads::onSetGhosts);
        r.playToServer(FillGrid.TYPE, FillGrid.CODEC, Payloads::onFillGrid);
        r.playToServer(WriteCard.TYPE, WriteCard.CODEC, Payloads::onWriteCard);
    }

    // ----- Server → client -----

    public record TerminalContents(int containerId, boolean online, long used, long capacity,
                                   List<TerminalMenu.Entry> entries,
                                   List<TerminalMenu.BulkEntry> bulk,
                                   long[] bulkStats) implements CustomPacketPayload {
        public static final Type<TerminalContents> TYPE = id("terminal_contents");
        /**
         * Encodes one terminal row as key, count, craftable flag, learned flag and added value.
         * composite hands the decoded values to TerminalMenu.Entry::new positionally, so this
         * order must match the record's constructor.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, TerminalMenu.Entry> ENTRY = StreamCodec.composite(
                ItemKey.STREAM_CODEC, TerminalMenu.Entry::key,
                ByteBufCodecs.VAR_LONG, TerminalMenu.Entry::count,
                ByteBufCodecs.BOOL, TerminalMenu.Entry::craftable,
                ByteBufCodecs.BOOL, TerminalMenu.Entry::learned,
                ByteBufCodecs.VAR_LONG, TerminalMenu.Entry::added,
                TerminalMenu.Entry::new);
        /**
         * Encodes one bulk row as its BulkKey followed by the amount as a variable-length long.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, TerminalMenu.BulkEntry> BULK = StreamCodec.composite(
                BulkKey.STREAM_CODEC, TerminalMenu.BulkEntry::key,
                ByteBufCodecs.VAR_LONG, TerminalMenu.BulkEntry::amount,
                TerminalMenu.BulkEntry::new);
        /**
         * Written by hand with StreamCodec.of so the long[] stats can be sent as a length prefix
         * followed by the elements. Every write in the encoder has a matching read at the same
         * position in the decoder.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TerminalContents> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeVarInt(p.containerId);
                    buf.writeBoolean(p.online);
                    buf.writeVarLong(p.used);
                    buf.writeVarLong(p.capacity);
                    // The list codec writes an element count and then each element, so both lists
                    // can be empty.
                    ENTRY.apply(ByteBufCodecs.list()).encode(buf, p.entries);
                    BULK.apply(ByteBufCodecs.list()).encode(buf, p.bulk);
                    // The length goes first so the decoder can size the array before reading. For
                    // example, stats {5, 0, 12} are sent as varint 3 and then three varlongs.
                    buf.writeVarInt(p.bulkStats.length);
                    for (long l : p.bulkStats) buf.writeVarLong(l);
                },
                buf -> {
                    int id = buf.readVarInt();
                    boolean online = buf.readBoolean();
                    long used = buf.readVarLong();
                    long cap = buf.readVarLong();
                    List<TerminalMenu.Entry> entries = ENTRY.apply(ByteBufCodecs.list()).decode(buf);
                    List<TerminalMenu.BulkEntry> bulk = BULK.apply(ByteBufCodecs.list()).decode(buf);
                    // The array is allocated from the received length. A length of 0 produces an
                    // empty array, and the loop below reads nothing.
                    long[] stats = new long[buf.readVarInt()];
                    for (int i = 0; i < stats.length; i++) stats[i] = buf.readVarLong();
                    return new TerminalContents(id, online, used, cap, entries, bulk, stats);
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Summary of one crafting job. It is not a payload on its own; it is embedded in
     * ControllerStatus and in JobView. source holds a player name, which mayControlJob compares
     * against the sender's profile name.
     */
    public record JobInfo(UUID id, ItemStack icon, long amount, Component status, float progress,
                          String source, int priority, boolean paused) {
        public static final StreamCodec<RegistryFriendlyByteBuf, JobInfo> CODEC = StreamCodec.of(
                (buf, j) -> {
                    UUIDUtil.STREAM_CODEC.encode(buf, j.id);
                    ItemStack.STREAM_CODEC.encode(buf, j.icon);
                    buf.writeVarLong(j.amount);
                    ComponentSerialization.STREAM_CODEC.encode(buf, j.status);
                    buf.writeFloat(j.progress);
                    buf.writeUtf(j.source);
                    buf.writeVarInt(j.priority);
                    buf.writeBoolean(j.paused);
                },
                buf -> new JobInfo(UUIDUtil.STREAM_CODEC.decode(buf), ItemStack.STREAM_CODEC.decode(buf),
                        buf.readVarLong(), ComponentSerialization.STREAM_CODEC.decode(buf), buf.readFloat(),
                        buf.readUtf(), buf.readVarInt(), buf.readBoolean()));
    }

    /**
     * Asks the server to apply a job action. action is an ordinal into
     * StorageNetwork.JobAction.values(), and onJobCommand range-checks it before use.
     */
    public record JobCommand(int containerId, UUID job, int action) implements CustomPacketPayload {
        public static final Type<JobCommand> TYPE = id("job_command");
        public static final StreamCodec<RegistryFriendlyByteBuf, JobCommand> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, JobCommand::containerId,
                UUIDUtil.STREAM_CODEC, JobCommand::job,
                ByteBufCodecs.VAR_INT, JobCommand::action,
                JobCommand::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** One step of a job's live view. */
    public record StepView(ItemStack output, boolean processing, long total,
                           long finished, long inMachines, Component machine) {
        /**
         * Six fields, matching StepView's constructor order. total, finished and inMachines are
         * sent as variable-length longs, so small counts take few bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, StepView> CODEC = StreamCodec.composite(
                ItemStack.STREAM_CODEC, StepView::output,
                ByteBufCodecs.BOOL, StepView::processing,
                ByteBufCodecs.VAR_LONG, StepView::total,
                ByteBufCodecs.VAR_LONG, StepView::finished,
                ByteBufCodecs.VAR_LONG, StepView::inMachines,
                ComponentSerialization.STREAM_CODEC, StepView::machine,
                StepView::new);
    }

    /** A job plus its steps. */
    public record JobView(JobInfo info, List<StepView> steps) {
        /**
         * Nests the JobInfo codec and a list of StepView codecs, so a whole job tree travels as
         * one value.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, JobView> CODEC = StreamCodec.composite(
                JobInfo.CODEC, JobView::info,
                StepView.CODEC.apply(ByteBufCodecs.list()), JobView::steps,
                JobView::new);
    }

    /** Crafting jobs for an open terminal menu. */
    public record TerminalJobs(int containerId, List<JobView> jobs) implements CustomPacketPayload {
        public static final Type<TerminalJobs> TYPE = id("terminal_jobs");
        /**
         * Sends the containerId, then the list of job views. The client handler replaces the
         * menu's job list with it wholesale.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TerminalJobs> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, TerminalJobs::containerId,
                JobView.CODEC.apply(ByteBufCodecs.list()), TerminalJobs::jobs,
                TerminalJobs::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Full status snapshot for an open controller menu. The client handler stores the whole
     * record, so the screen reads every field directly from it.
     */
    public record ControllerStatus(int containerId, boolean active, Component problem, long used,
                                   long capacity, long singular, int types, int cells, int drives,
                                   int members, List<JobInfo> jobs,
                                   long[] bulkStats) implements CustomPacketPayload {
        public static final Type<ControllerStatus> TYPE = id("controller_status");
        /**
         * Hand-written for the same reason as TerminalContents: the trailing long[] is sent as a
         * length plus elements. The decoder mirrors each write below one for one.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ControllerStatus> CODEC = StreamCodec.of(
                (buf, s) -> {
                    buf.writeVarInt(s.containerId);
                    buf.writeBoolean(s.active);
                    ComponentSerialization.STREAM_CODEC.encode(buf, s.problem);
                    buf.writeVarLong(s.used);
                    buf.writeVarLong(s.capacity);
                    buf.writeVarLong(s.singular);
                    buf.writeVarInt(s.types);
                    buf.writeVarInt(s.cells);
                    buf.writeVarInt(s.drives);
                    buf.writeVarInt(s.members);
                    // The job list is sent as a count followed by each JobInfo, which is the same
                    // shape the list codec would produce.
                    buf.writeVarInt(s.jobs.size());
                    for (JobInfo j : s.jobs) JobInfo.CODEC.encode(buf, j);
                    buf.writeVarInt(s.bulkStats.length);
                    for (long l : s.bulkStats) buf.writeVarLong(l);
                },
                buf -> {
                    int id = buf.readVarInt();
                    boolean active = buf.readBoolean();
                    Component problem = ComponentSerialization.STREAM_CODEC.decode(buf);
                    long used = buf.readVarLong();
                    long cap = buf.readVarLong();
                    long singular = buf.readVarLong();
                    int types = buf.readVarInt();
                    int cells = buf.readVarInt();
                    int drives = buf.readVarInt();
                    int members = buf.readVarInt();
                    int n = buf.readVarInt();
                    // Presized to the received count. A count of zero gives an empty list, and the
                    // loop is skipped.
                    List<JobInfo> jobs = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) jobs.add(JobInfo.CODEC.decode(buf));
                    long[] bulk = new long[buf.readVarInt()];
                    for (int i = 0; i < bulk.length; i++) bulk[i] = buf.readVarLong();
                    return new ControllerStatus(id, active, problem, used, cap, singular, types, cells,
                            drives, members, jobs, bulk);
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Client side. The snapshot is applied only if the player still has a TerminalMenu open with
     * the same containerId; otherwise it is silently ignored.
     */
    private static void onTerminalContents(TerminalContents p, IPayloadContext ctx) {
        if (ctx.player().containerMenu instanceof TerminalMenu m && m.containerId == p.containerId()) {
            m.clientEntries = p.entries();
            m.clientOnline = p.online();
            m.clientUsed = p.used();
            m.clientCapacity = p.capacity();
            m.clientBulk = p.bulk();
            // Only take the stats when their length matches the client's.
            if (p.bulkStats().length == m.clientBulkStats.length) m.clientBulkStats = p.bulkStats();
            // Incremented once per accepted snapshot, after every field has been replaced. Client
            // code comparing revision numbers therefore never sees a half-updated set.
            m.clientRevision++;
        }
    }

    /**
     * Replaces the job list wholesale. No merging with the previous list takes place.
     */
    private static void onTerminalJobs(TerminalJobs p, IPayloadContext ctx) {
        if (ctx.player().containerMenu instanceof TerminalMenu m && m.containerId == p.containerId()) {
            m.clientJobs = p.jobs();
        }
    }

    /**
     * Keeps the whole payload as the menu's status, with no field-by-field copy.
     */
    private static void onControllerStatus(ControllerStatus p, IPayloadContext ctx) {
        if (ctx.player().containerMenu instanceof ControllerMenu m && m.containerId == p.containerId()) {
            m.clientStatus = p;
        }
    }

    // ----- Client → server -----

    /** A click on a terminal entry; the action is interpreted by the terminal menu. */
    public record TerminalClick(int containerId, ItemStack key, int action) implements CustomPacketPayload {
        /**
         * The key uses the optional ItemStack codec, so an empty stack can be sent. TerminalCraft
         * and PreviewRequest instead use the strict codec, which rejects empty stacks.
         */
        public static final Type<TerminalClick> TYPE = id("terminal_click");
        public static final StreamCodec<RegistryFriendlyByteBuf, TerminalClick> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, TerminalClick::containerId,
                ItemStack.OPTIONAL_STREAM_CODEC, TerminalClick::key,
                ByteBufCodecs.VAR_INT, TerminalClick::action,
                TerminalClick::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record TerminalCraft(int containerId, ItemStack key, int amount) implements CustomPacketPayload {
        /**
         * The key uses the strict ItemStack codec, so a craft request always names a non-empty
         * stack.
         */
        public static final Type<TerminalCraft> TYPE = id("terminal_craft");
        public static final StreamCodec<RegistryFriendlyByteBuf, TerminalCraft> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, TerminalCraft::containerId,
                ItemStack.STREAM_CODEC, TerminalCraft::key,
                ByteBufCodecs.VAR_INT, TerminalCraft::amount,
                TerminalCraft::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record CancelJob(int containerId, UUID job) implements CustomPacketPayload {
        /**
         * Names the job by UUID. The containerId lets the handler find the network through the
         * open menu.
         */
        public static final Type<CancelJob> TYPE = id("cancel_job");
        public static final StreamCodec<RegistryFriendlyByteBuf, CancelJob> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, CancelJob::containerId,
                UUIDUtil.STREAM_CODEC, CancelJob::job,
                CancelJob::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record SetStockTarget(int containerId, int rule, int target) implements CustomPacketPayload {
        /**
         * One payload serves two menus. A stock keeper uses both rule and target, while an emitter
         * reads only target as its amount.
         */
        public static final Type<SetStockTarget> TYPE = id("set_stock_target");
        public static final StreamCodec<RegistryFriendlyByteBuf, SetStockTarget> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SetStockTarget::containerId,
                ByteBufCodecs.VAR_INT, SetStockTarget::rule,
                ByteBufCodecs.VAR_INT, SetStockTarget::target,
                SetStockTarget::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Opens the wireless terminal the player is holding. */
    public record OpenWireless() implements CustomPacketPayload {
        public static final Type<OpenWireless> TYPE = id("open_wireless");
        /**
         * A unit codec writes no bytes. Decoding always yields this single shared instance, which
         * is fine because the record has no fields.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenWireless> CODEC =
                StreamCodec.unit(new OpenWireless());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Moves the player's main inventory into the network of a carried wireless terminal. */
    public record DumpInventory() implements CustomPacketPayload {
        public static final Type<DumpInventory> TYPE = id("dump_inventory");
        /**
         * Also a field-less unit payload. The handler decides everything from the sender's own
         * inventory.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DumpInventory> CODEC =
                StreamCodec.unit(new DumpInventory());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Toggles export of one {@link BulkKind} (by ordinal) on a filter. */
    public record ToggleExport(int containerId, int kind) implements CustomPacketPayload {
        public static final Type<ToggleExport> TYPE = id("toggle_export");
        /**
         * kind is a BulkKind ordinal sent as a varint, and the handler range-checks it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleExport> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ToggleExport::containerId,
                ByteBufCodecs.VAR_INT, ToggleExport::kind,
                ToggleExport::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Both the menu match and the ordinal range are checked before indexing values(). With N
     * kinds, a kind of -1 or N is dropped instead of throwing an out-of-bounds error.
     */
    private static void onToggleExport(ToggleExport p, IPayloadContext ctx) {
        if (ctx.player().containerMenu instanceof BlockMenus.Filter m && m.containerId == p.containerId()
                && p.kind() >= 0 && p.kind() < BulkKind.values().length) {
            m.toggleExport(BulkKind.values()[p.kind()]);
        }
    }

    /** XP action on the terminal: action per {@link TerminalMenu}. */
    public record TerminalXp(int containerId, int action) implements CustomPacketPayload {
        /**
         * action is a plain int whose meaning belongs to TerminalMenu.handleXp.
         */
        public static final Type<TerminalXp> TYPE = id("terminal_xp");
        public static final StreamCodec<RegistryFriendlyByteBuf, TerminalXp> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, TerminalXp::containerId,
                ByteBufCodecs.VAR_INT, TerminalXp::action,
                TerminalXp::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Requires a ServerPlayer because handleXp takes one, and the open TerminalMenu must match the
     * containerId.
     */
    private static void onTerminalXp(TerminalXp p, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp
                && sp.containerMenu instanceof TerminalMenu m && m.containerId == p.containerId()) {
            m.handleXp(sp, p.action());
        }
    }

    /** A button press in a bus menu (see {@link BlockMenus.Bus}). */
    public record BusSetting(int containerId, int button) implements CustomPacketPayload {
        public static final Type<BusSetting> TYPE = id("bus_setting");
        /**
         * button is a raw index that BlockMenus.Bus.press interprets.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BusSetting> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, BusSetting::containerId,
                ByteBufCodecs.VAR_INT, BusSetting::button,
                BusSetting::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Forwards the button index and the sender to the open bus menu with the matching containerId.
     */
    private static void onBusSetting(BusSetting p, IPayloadContext ctx) {
        if (ctx.player().containerMenu instanceof BlockMenus.Bus m && m.containerId == p.containerId()) {
            m.press(p.button(), (ServerPlayer) ctx.player());
        }
    }

    /** A click in the terminal's bulk view for one {@link BulkKind}; the key may be absent. */
    public record TerminalBulkClick(int containerId, int kind,
                                    Optional<BulkKey> key) implements CustomPacketPayload {
        /**
         * The optional codec writes a presence flag and then, only if present, the BulkKey. An
         * absent key costs a single boolean.
         */
        public static final Type<TerminalBulkClick> TYPE = id("terminal_bulk_click");
        public static final StreamCodec<RegistryFriendlyByteBuf, TerminalBulkClick> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, TerminalBulkClick::containerId,
                ByteBufCodecs.VAR_INT, TerminalBulkClick::kind,
                ByteBufCodecs.optional(BulkKey.STREAM_CODEC), TerminalBulkClick::key,
                TerminalBulkClick::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Checks the player type, menu match and kind ordinal range. An absent key reaches
     * handleBulkClick as null.
     */
    private static void onTerminalBulkClick(TerminalBulkClick p, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp
                && sp.containerMenu instanceof TerminalMenu m && m.containerId == p.containerId()
                && p.kind() >= 0 && p.kind() < BulkKind.values().length) {
            m.handleBulkClick(sp, BulkKind.values()[p.kind()], p.key().orElse(null));
        }
    }
    /**
     * Server-to-client notice about a craft: its icon, amount, whether it is done, and a detail
     * text shown as a toast.
     */
    public record CraftAlert(ItemStack icon, long amount, boolean done,
                             Component detail) implements CustomPacketPayload {
        public static final Type<CraftAlert> TYPE = id("craft_alert");
        public static final StreamCodec<RegistryFriendlyByteBuf, CraftAlert> CODEC = StreamCodec.composite(
                ItemStack.STREAM_CODEC, CraftAlert::icon,
                ByteBufCodecs.VAR_LONG, CraftAlert::amount,
                ByteBufCodecs.BOOL, CraftAlert::done,
                ComponentSerialization.STREAM_CODEC, CraftAlert::detail,
                CraftAlert::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * CraftToast lives in the client package, so it is only reached on a physical client. The dist
     * check keeps it from being used on a dedicated server.
     */
    private static void onCraftAlert(CraftAlert p, IPayloadContext ctx) {
        if (FMLEnvironment.dist.isClient()) {
            CraftToast.show(p);
        }
    }

    public record PreviewRequest(int containerId, ItemStack key, int amount) implements CustomPacketPayload {
        public static final Type<PreviewRequest> TYPE = id("preview_request");
        /**
         * Same layout as TerminalCraft. The amount is sent raw here, and the server clamps it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PreviewRequest> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, PreviewRequest::containerId,
                ItemStack.STREAM_CODEC, PreviewRequest::key,
                ByteBufCodecs.VAR_INT, PreviewRequest::amount,
                PreviewRequest::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** A line of a craft preview: an item, an amount and a description. */
    public record PreviewLine(ItemStack item, long amount, Component by) {
        /**
         * The item uses the optional codec, so a preview line may carry an empty stack.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PreviewLine> CODEC = StreamCodec.composite(
                ItemStack.OPTIONAL_STREAM_CODEC, PreviewLine::item,
                ByteBufCodecs.VAR_LONG, PreviewLine::amount,
                ComponentSerialization.STREAM_CODEC, PreviewLine::by,
                PreviewLine::new);
    }

    /**
     * The reply to a PreviewRequest. containerId echoes the requesting menu so the client can
     * check that the menu is still open. steps, used and missing are the three line lists of the
     * plan.
     */
    public record Preview(int containerId, int amount, boolean ok, List<PreviewLine> steps,
                          List<PreviewLine> used, List<PreviewLine> missing,
                          int seconds) implements CustomPacketPayload {
        public static final Type<Preview> TYPE = id("preview");
        /**
         * Seven fields, with three lists of the same line codec. The decoder's constructor
         * arguments are evaluated left to right, which keeps them aligned with these writes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Preview> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeVarInt(p.containerId);
                    buf.writeVarInt(p.amount);
                    buf.writeBoolean(p.ok);
                    PreviewLine.CODEC.apply(ByteBufCodecs.list()).encode(buf, p.steps);
                    PreviewLine.CODEC.apply(ByteBufCodecs.list()).encode(buf, p.used);
                    PreviewLine.CODEC.apply(ByteBufCodecs.list()).encode(buf, p.missing);
                    buf.writeVarInt(p.seconds);
                },
                buf -> new Preview(buf.readVarInt(), buf.readVarInt(), buf.readBoolean(),
                        PreviewLine.CODEC.apply(ByteBufCodecs.list()).decode(buf),
                        PreviewLine.CODEC.apply(ByteBufCodecs.list()).decode(buf),
                        PreviewLine.CODEC.apply(ByteBufCodecs.list()).decode(buf),
                        buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Checks run in order: a usable ItemKey, a server player, then an open TerminalMenu with the
     * same containerId. Any failure returns without a reply.
     */
    private static void onPreviewRequest(PreviewRequest p, IPayloadContext ctx) {
        ItemKey key = ItemKey.of(p.key());
        if (key == null || !(ctx.player() instanceof ServerPlayer sp)) return;
        if (!(sp.containerMenu instanceof TerminalMenu m) || m.containerId != p.containerId()) return;
        // The amount is clamped to 1..1,000,000 before planning. For example, 0 or -5 becomes 1,
        // and 5,000,000 becomes 1,000,000. The debug line logs the unclamped amount.
        var preview = m.preview(key, Math.max(1, Math.min(1_000_000, p.amount())));
        GrimStorage.LOGGER.debug("craft preview for {} x{}: {}", key, p.amount(),
                preview == null ? "no network" : preview.ok());
        // Per the log text, a null preview means the menu has no network. In that case no reply is
        // sent, and the client keeps its previous preview.
        if (preview != null) {
            PacketDistributor.sendToPlayer(sp, preview);
        }
    }

    /**
     * Client side. The preview is stored only on the TerminalMenu whose id matches the echoed
     * containerId.
     */
    private static void onPreview(Preview p, IPayloadContext ctx) {
        if (ctx.player().containerMenu instanceof TerminalMenu m && m.containerId == p.containerId()) {
            m.clientPreview = p;
        }
    }

    // ----- Controller access list -----

    /** Access-list snapshot for an open controller menu. */
    public record AccessInfo(int containerId, String owner, boolean canManage, boolean open,
                             List<String> trusted) implements CustomPacketPayload {
        public static final Type<AccessInfo> TYPE = id("access_info");
        /**
         * The trusted list is capped at 256 entries by list(256). Decoding a longer list fails
         * instead of allocating without bound.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AccessInfo> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, AccessInfo::containerId,
                ByteBufCodecs.STRING_UTF8, AccessInfo::owner,
                ByteBufCodecs.BOOL, AccessInfo::canManage,
                ByteBufCodecs.BOOL, AccessInfo::open,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(256)), AccessInfo::trusted,
                AccessInfo::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * action is one of the four constants below, and name is only meaningful for TRUST and
     * UNTRUST. ControllerMenu.editAccess applies the edit.
     */
    public record AccessEdit(int containerId, int action, String name) implements CustomPacketPayload {
        /** Add {@code name} to the trust list. */
        public static final int TRUST = 0;
        /** Remove {@code name} from the trust list. */
        public static final int UNTRUST = 1;
        /** Toggle open access. */
        public static final int TOGGLE_OPEN = 2;
        /** Claim the controller. */
        public static final int CLAIM = 3;

        public static final Type<AccessEdit> TYPE = id("access_edit");
        public static final StreamCodec<RegistryFriendlyByteBuf, AccessEdit> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, AccessEdit::containerId,
                ByteBufCodecs.VAR_INT, AccessEdit::action,
                ByteBufCodecs.stringUtf8(32), AccessEdit::name,
                AccessEdit::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Client side. The access snapshot is kept on the matching ControllerMenu.
     */
    private static void onAccessInfo(AccessInfo p, IPayloadContext ctx) {
        if (ctx.player().containerMenu instanceof ControllerMenu m && m.containerId == p.containerId()) {
            m.clientAccess = p;
        }
    }

    /**
     * Server side. The sending player is passed on, so editAccess can decide what this player may
     * change.
     */
    private static void onAccessEdit(AccessEdit p, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp
                && sp.containerMenu instanceof ControllerMenu m && m.containerId == p.containerId()) {
            m.editAccess(sp, p.action(), p.name());
        }
    }

    // ----- Ghost slots -----

    /** Sets ghost stacks in the given slots of a menu, optionally clearing first. */
    public record SetGhosts(int containerId, boolean clear, List<Integer> slots, List<ItemStack> stacks)
            implements CustomPacketPayload {
        public static final Type<SetGhosts> TYPE = id("set_ghosts");
        /**
         * Two parallel lists, each capped at 64 entries. slots[i] is meant to pair with stacks[i],
         * and setGhosts does the pairing. The optional codec lets a stack be empty, for example to
         * clear a slot.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetGhosts> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SetGhosts::containerId,
                ByteBufCodecs.BOOL, SetGhosts::clear,
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(64)), SetGhosts::slots,
                ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(64)), SetGhosts::stacks,
                SetGhosts::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Fills the terminal's craft grid from a list of candidate stacks per grid slot. */
    public record FillGrid(int containerId,
                           List<List<ItemStack>> options) implements CustomPacketPayload {
        public static final Type<FillGrid> TYPE = id("fill_grid");
        /**
         * A nested list with at most 9 grid positions, each holding up to 64 candidate stacks. A
         * full 3x3 grid therefore sends 9 inner lists.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, FillGrid> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, FillGrid::containerId,
                ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(64))
                        .apply(ByteBufCodecs.list(9)), FillGrid::options,
                FillGrid::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Writes the terminal's craft grid to a card. */
    public record WriteCard(int containerId) implements CustomPacketPayload {
        public static final Type<WriteCard> TYPE = id("write_card");
        /**
         * Carries only the containerId. The grid contents are read from the server's own menu.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, WriteCard> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, WriteCard::containerId,
                WriteCard::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Accepts any GrimMenu subclass, so every menu built on it can receive ghost stacks through
     * this one payload.
     */
    private static void onSetGhosts(SetGhosts p, IPayloadContext ctx) {
        if (ctx.player().containerMenu instanceof GrimMenu m && m.containerId == p.containerId()) {
            m.setGhosts(p.clear(), p.slots(), p.stacks());
        }
    }

    private static void onFillGrid(FillGrid p, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp
                && sp.containerMenu instanceof TerminalMenu m && m.containerId == p.containerId()) {
            // The candidate lists go unchanged to fillGrid, which chooses what to place.
            m.fillGrid(sp, p.options());
        }
    }

    private static void onWriteCard(WriteCard p, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp
                && sp.containerMenu instanceof TerminalMenu m && m.containerId == p.containerId()) {
            // Only the sender is passed, because the server menu already holds the grid.
            m.writeCard(sp);
        }
    }

    /** Clears the terminal's crafting grid. */
    public record ClearGrid(int containerId) implements CustomPacketPayload {
        public static final Type<ClearGrid> TYPE = id("clear_grid");
        /**
         * Carries only the containerId, like WriteCard.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClearGrid> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ClearGrid::containerId,
                ClearGrid::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    private static void onClearGrid(ClearGrid p, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp
                && sp.containerMenu instanceof TerminalMenu m && m.containerId == p.containerId()) {
            // The sender is passed so clearGrid knows which player the action belongs to.
            m.clearGrid(sp);
        }
    }

    private static void onTerminalClick(TerminalClick p, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp
                && sp.containerMenu instanceof TerminalMenu m && m.containerId == p.containerId()) {
            // The result of ItemKey.of goes to handleClick as is, null included. This differs from
            // onTerminalCraft and onPreviewRequest, which return early on a null key.
            m.handleClick(sp, ItemKey.of(p.key()), p.action());
        }
    }

    private static void onTerminalCraft(TerminalCraft p, IPayloadContext ctx) {
        // A stack with no ItemKey is dropped before the menu is looked at.
        ItemKey key = ItemKey.of(p.key());
        if (key == null || !(ctx.player() instanceof ServerPlayer sp)) return;
        if (sp.containerMenu instanceof TerminalMenu m && m.containerId == p.containerId()) {
            // The amount is passed on as received. Any range limit is applied inside handleCraft.
            m.handleCraft(sp, key, p.amount());
        }
    }

    private static void onCancelJob(CancelJob p, IPayloadContext ctx) {
        // The network is found through the sender's open menu, then the permission check runs
        // before cancelling.
        StorageNetwork net = menuNetwork(ctx, p.containerId());
        if (net != null && mayControlJob(ctx.player(), net, p.job())) {
            net.cancel(p.job());
        }
    }

    private static void onJobCommand(JobCommand p, IPayloadContext ctx) {
        StorageNetwork net = menuNetwork(ctx, p.containerId());
        StorageNetwork.JobAction[] all = StorageNetwork.JobAction.values();
        // The action ordinal is range-checked against JobAction.values() before permission is
        // checked. For example, with four actions, 4 or -1 is dropped.
        if (net != null && p.action() >= 0 && p.action() < all.length
                && mayControlJob(ctx.player(), net, p.job())) {
            net.jobAction(p.job(), all[p.action()]);
        }
    }

    /** The network of the sender's open controller or terminal menu with the given id. */
    private static StorageNetwork menuNetwork(IPayloadContext ctx, int containerId) {
        if (ctx.player().containerMenu instanceof ControllerMenu m && m.containerId == containerId) {
            return m.network();
        }
        if (ctx.player().containerMenu instanceof TerminalMenu t && t.containerId == containerId) {
            return t.network();
        }
        return null;
    }

    /**
     * Job commands from the client: the controller owner, an operator, or whoever
     * started the job (or anyone, for a job without a source).
     */
    private static boolean mayControlJob(Player player, StorageNetwork net, UUID jobId) {
        // A non-server player can never control jobs.
        if (!(player instanceof ServerPlayer sp)) return false;
        String name = sp.getGameProfile().getName();
        // A gamemaster-level permission, or being the controller's owner, grants control of every
        // job in the network. equals is called on the sender's UUID, so a null owner simply fails
        // this test.
        if (sp.hasPermissions(Commands.LEVEL_GAMEMASTERS) || sp.getUUID().equals(net.controller().owner())) return true;
        // The first job whose id matches decides the outcome. If no job matches, for example
        // because it has already finished, control is refused.
        for (CraftingJob j : net.jobs()) {
            if (j.id().equals(jobId)) {
                // A job with a null or empty source can be controlled by anyone who reached this
                // point. Otherwise the source must equal the sender's profile name exactly.
                return j.source() == null || j.source().isEmpty() || j.source().equals(name);
            }
        }
        return false;
    }

    private static void onSetStockTarget(SetStockTarget p, IPayloadContext ctx) {
        // Checks a stock keeper first, then an emitter. The two checks are independent, and the
        // target value is forwarded to whichever menu matches.
        if (ctx.player().containerMenu instanceof BlockMenus.StockKeeper m && m.containerId == p.containerId()) {
            m.setTarget(p.rule(), p.target());
        }
        if (ctx.player().containerMenu instanceof BlockMenus.Emitter e && e.containerId == p.containerId()) {
            e.setAmount(p.target());
        }
    }

    /** Opens the wireless terminal held in either hand — same as using it. */
    private static void onOpenWireless(OpenWireless p, IPayloadContext ctx) {
        // Hands are scanned in enum order, main hand then off hand. The first wireless terminal
        // found is used as if right-clicked, and the return stops a second terminal from opening
        // too.
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        for (InteractionHand hand : InteractionHand.values()) {
            if (sp.getItemInHand(hand).getItem() instanceof WirelessTerminalItem item) {
                item.use(sp.level(), sp, hand);
                return;
            }
        }
    }

    /** Hands the main inventory (slots 9–35) to the net; the leftovers stay. */
    private static void onDumpInventory(DumpInventory p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        // A null network means the player carries no wireless terminal that leads to a network.
        // The player is told so in red on the action bar.
        StorageNetwork net = WirelessTerminalItem.findCarried(sp);
        if (net == null) {
            sp.displayClientMessage(Component.translatable("message.grimstorage.dump.no_terminal")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        int moved = 0;
        // Indices 9 to 35 are the main inventory. The hotbar (0 to 8), armor and off hand are left
        // alone.
        for (int i = 9; i < 36; i++) {
            ItemStack s = sp.getInventory().getItem(i);
            // Skips empty slots and any wireless terminal, so a terminal is never stored into a
            // network.
            if (s.isEmpty() || s.getItem() instanceof WirelessTerminalItem) continue;
            // The returned count is how much the network took, and only that much is removed from
            // the slot. For example, if it accepts 40 of a 64-item stack, 24 items stay in place.
            long in = net.insert(s, false);
            if (in > 0) {
                moved += (int) in;
                s.shrink((int) in);
            }
        }
        // Marks the inventory changed once, after all slots have been shrunk.
        sp.getInventory().setChanged();
        // moved sums the accepted amounts across every slot and is shown on the action bar. It is
        // 0 when nothing fit.
        sp.displayClientMessage(Component.translatable("message.grimstorage.dump.done", moved)
                .withStyle(ChatFormatting.AQUA), true);
    }
}
