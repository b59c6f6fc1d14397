// Stand-in for JEI's IModPlugin: only what Grim Storage calls.
package mezz.jei.api;

import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

/** A JEI plugin; {@link mezz.jei.api.runtime.JeiStandIn} calls these in JEI's order. */
public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void registerCategories(IRecipeCategoryRegistration registration) {}

    default void registerRecipes(IRecipeRegistration registration) {}

    default void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {}

    default void registerGuiHandlers(IGuiHandlerRegistration registration) {}

    default void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {}

    default void onRuntimeAvailable(IJeiRuntime runtime) {}
}
