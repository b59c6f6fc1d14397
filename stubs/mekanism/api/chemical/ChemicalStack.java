// Stand-in for Mekanism's ChemicalStack: only what Grim Storage calls.
package mekanism.api.chemical;

import mekanism.api.MekanismAPI;

/** An amount of one chemical; empty when the amount is not positive or the chemical is the empty one. */
public final class ChemicalStack {
    public static final ChemicalStack EMPTY = new ChemicalStack(MekanismAPI.EMPTY_CHEMICAL, 0);

    private final Chemical chemical;
    private final long amount;

    public ChemicalStack(Chemical chemical, long amount) {
        this.chemical = chemical;
        this.amount = amount;
    }

    public boolean isEmpty() { return amount <= 0 || chemical.isEmptyType(); }
    public Chemical getChemical() { return chemical; }
    public long getAmount() { return isEmpty() ? 0 : amount; }
    public net.minecraft.resources.ResourceLocation getTypeRegistryName() { return chemical.id(); }
    public ChemicalStack copyWithAmount(long amount) { return new ChemicalStack(chemical, amount); }

    @Override
    public String toString() { return amount + " " + chemical; }
}
