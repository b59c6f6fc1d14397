// Stand-in for Minecraft's CreativeModeTab: only what Grim Storage calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

/** A creative tab: its items are built by its generator when CreativeModeTabs rebuilds the contents. */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    private List<ItemStack> displayItems = List.of();

    private CreativeModeTab(Component displayName, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
        this.displayName = displayName;
        this.icon = icon;
        this.generator = generator;
    }

    public static Builder builder() { return new Builder(); }

    public Collection<ItemStack> getDisplayItems() { return displayItems; }

    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        // Every accepted stack is kept as given. Minecraft's builder instead throws when a stack's
        // count is not exactly 1 or when the same item and components are added twice to a tab,
        // and it skips items whose features are disabled.
        generator.accept(parameters, items::add);
        displayItems = List.copyOf(items);
    }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {}

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }

    public static class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator generator = (p, o) -> {};

        public Builder title(Component value) { title = value; return this; }

        public Builder icon(Supplier<ItemStack> value) { icon = value; return this; }

        public Builder displayItems(DisplayItemsGenerator value) { generator = value; return this; }

        public CreativeModeTab build() { return new CreativeModeTab(title, icon, generator); }
    }
}
