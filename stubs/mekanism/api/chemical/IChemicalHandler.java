// Stand-in for Mekanism's IChemicalHandler: only what Grim Storage calls.
package mekanism.api.chemical;

import mekanism.api.Action;

/** Chemical tanks; the tankless insert and extract go through the tanks in order. Results are the remainder
 *  (insert) or what was taken (extract). */
public interface IChemicalHandler {
    int getChemicalTanks();

    ChemicalStack getChemicalInTank(int tank);

    ChemicalStack insertChemical(int tank, ChemicalStack stack, Action action);

    ChemicalStack extractChemical(int tank, long amount, Action action);

    /**
     * Tanks are filled in index order here; Mekanism fills tanks holding the chemical before empty
     * ones.
     */
    default ChemicalStack insertChemical(ChemicalStack stack, Action action) {
        for (int t = 0; t < getChemicalTanks() && !stack.isEmpty(); t++) stack = insertChemical(t, stack, action);
        return stack;
    }

    /** Up to amount of the first chemical found in the tanks. */
    default ChemicalStack extractChemical(long amount, Action action) {
        for (int t = 0; t < getChemicalTanks(); t++) {
            ChemicalStack in = getChemicalInTank(t);
            if (!in.isEmpty()) return extractChemical(in.copyWithAmount(amount), action);
        }
        return ChemicalStack.EMPTY;
    }

    /** Up to the stack's amount of its chemical. */
    default ChemicalStack extractChemical(ChemicalStack stack, Action action) {
        long got = 0;
        for (int t = 0; t < getChemicalTanks() && got < stack.getAmount(); t++) {
            if (getChemicalInTank(t).getChemical() == stack.getChemical()) {
                got += extractChemical(t, stack.getAmount() - got, action).getAmount();
            }
        }
        return got > 0 ? stack.copyWithAmount(got) : ChemicalStack.EMPTY;
    }
}
