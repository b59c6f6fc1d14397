// Stand-in for Minecraft's ItemStack: only what Grim Storage calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.ItemCapability;

/**
 * An item, a count and data components (each a value under its DataComponentType). Items have no default
 * components here, so a stack's components are exactly the ones set on it. Codecs write
 * {@code {id, count, components: {type id: value}}}; stream codecs write count, item id and the synchronized
 * components.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new LinkedHashMap<>());

    /** Rejects empty stacks, as Minecraft's does; counts 1 to 99. */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::write, d -> read(d, false));
    /**
     * This is the same codec as CODEC here. Minecraft's strict codec also rejects stacks whose
     * components fail validation or whose count is above their max stack size.
     */
    public static final Codec<ItemStack> STRICT_CODEC = CODEC;
    /** Empty stacks as an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC =
            Codec.of(s -> s.isEmpty() ? DataResult.success(new LinkedHashMap<String, Object>()) : write(s), d -> read(d, true));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(ItemStack::encode, ItemStack::decode);
    /** Rejects empty stacks, as Minecraft's does. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of((buf, s) -> {
        if (s.isEmpty()) throw new IllegalArgumentException("An empty stack can't be written here");
        encode(buf, s);
    }, buf -> {
        ItemStack s = decode(buf);
        if (s.isEmpty()) throw new IllegalStateException("An empty stack can't be written here");
        return s;
    });

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this(item.asItem(), count, new LinkedHashMap<>()); }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { grow(-n); }

    /** Takes up to {@code n} off this stack and returns them. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components)); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack s = copy();
        s.setCount(n);
        return s;
    }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag); }

    public Stream<TagKey<Item>> getTags() { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).tags(); }

    /** Items need no feature flags here, so every item is enabled. */
    public boolean isItemEnabled(FeatureFlagSet enabledFeatures) { return true; }

    /** NeoForge's item capability lookup: what the capability's providers for this item give. */
    @Nullable
    public <T> T getCapability(ItemCapability<T, Void> capability) { return capability.getCapability(this, null); }

    /**
     * Minecraft reads the stack's own max-stack-size component, so one stack can differ from its
     * item. Here the item's default always decides.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    /**
     * Minecraft also treats a damaged damageable item as not stackable.
     */
    public boolean isStackable() { return getMaxStackSize() > 1; }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    /** Sets (or with null removes) a component and returns the previous value. The empty stack keeps none. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (item == null) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return item == null ? null : (T) components.remove(type); }

    /**
     * Minecraft first uses a custom-name or item-name component on the stack; here the item's name
     * is always used.
     */
    public Component getHoverName() { return getItem().getName(this); }

    /**
     * Minecraft also colours the bracketed name by rarity and adds a hover event that shows the
     * item; here it is plain text.
     */
    public Component getDisplayName() { return Component.literal("[").append(getHoverName()).append("]"); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public static int hashItemAndComponents(@Nullable ItemStack s) {
        return s == null || s.isEmpty() ? 0 : 31 * s.getItem().hashCode() + s.components.hashCode();
    }

    /**
     * Both save and parse ignore the registries argument, which Minecraft uses to build
     * registry-aware ops for the codec.
     */
    public Tag save(HolderLookup.Provider registries) { return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow(); }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.parse(NbtOps.INSTANCE, tag).result();
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }

    private static DataResult<Object> write(ItemStack s) {
        if (s.isEmpty()) return DataResult.error(() -> "An empty stack can't be written here");
        Map<String, Object> out = new LinkedHashMap<>(), comps = new LinkedHashMap<>();
        out.put("id", BuiltInRegistries.ITEM.getKey(s.item).toString());
        out.put("count", s.count);
        for (Map.Entry<DataComponentType<?>, Object> e : s.components.entrySet()) {
            if (e.getKey().codec() == null) continue; // transient: not saved
            DataResult<Object> v = writeValue(e.getKey(), e.getValue());
            if (v.isError()) return v;
            comps.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()).toString(), v.getOrThrow());
        }
        if (!comps.isEmpty()) out.put("components", comps);
        return DataResult.success(out);
    }

    @SuppressWarnings("unchecked")
    private static <T> DataResult<Object> writeValue(DataComponentType<T> type, Object value) {
        return type.codec().write((T) value);
    }

    private static DataResult<ItemStack> read(Object data, boolean optional) {
        if (!(data instanceof Map<?, ?> m)) return DataResult.error(() -> "Not an item stack: " + data);
        if (optional && m.isEmpty()) return DataResult.success(EMPTY);
        ResourceLocation id = m.get("id") instanceof String s ? ResourceLocation.tryParse(s) : null;
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null) return DataResult.error(() -> "Unknown item: " + m.get("id"));
        if (item == Items.AIR) return optional ? DataResult.success(EMPTY) : DataResult.error(() -> "Item must not be minecraft:air");
        Object c = m.get("count");
        int count = c == null ? 1 : c instanceof Number n ? n.intValue() : -1;
        if (count < 1 || count > 99) return DataResult.error(() -> "Count " + c + " outside 1..99");
        Map<DataComponentType<?>, Object> comps = new LinkedHashMap<>();
        if (m.get("components") instanceof Map<?, ?> cm) {
            for (Map.Entry<?, ?> e : cm.entrySet()) {
                ResourceLocation typeId = ResourceLocation.tryParse(String.valueOf(e.getKey()));
                DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
                if (type == null || type.codec() == null) return DataResult.error(() -> "Unknown component " + e.getKey());
                DataResult<?> v = type.codec().read(e.getValue());
                if (v.isError()) return DataResult.error(() -> "Component " + e.getKey() + ": " + v.error().get());
                comps.put(type, v.getOrThrow());
            }
        }
        return DataResult.success(new ItemStack(item, count, comps));
    }

    /**
     * Minecraft writes the item and the component types as numeric registry ids, and the
     * components as a patch with separate added and removed counts. This stub writes resource
     * locations and a single count, so its bytes differ from the real protocol.
     */
    private static void encode(RegistryFriendlyByteBuf buf, ItemStack s) {
        buf.writeVarInt(s.getCount());
        if (s.isEmpty()) return;
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(s.item));
        Map<DataComponentType<?>, Object> synced = new LinkedHashMap<>(s.components);
        synced.keySet().removeIf(t -> t.streamCodec() == null);
        buf.writeVarInt(synced.size());
        synced.forEach((type, value) -> {
            buf.writeResourceLocation(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
            encodeValue(buf, type, value);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeValue(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        type.streamCodec().encode(buf, (T) value);
    }

    private static ItemStack decode(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ResourceLocation id = buf.readResourceLocation();
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> new IllegalStateException("Unknown item " + id));
        Map<DataComponentType<?>, Object> comps = new LinkedHashMap<>();
        for (int i = buf.readVarInt(); i > 0; i--) {
            ResourceLocation typeId = buf.readResourceLocation();
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
            if (type == null || type.streamCodec() == null) throw new IllegalStateException("Unknown component " + typeId);
            comps.put(type, type.streamCodec().decode(buf));
        }
        return new ItemStack(item, count, comps);
    }
}
