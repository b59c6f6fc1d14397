// Stand-in for Ars Nouveau's ISourceCap: only what Grim Storage calls.
package com.hollingsworth.arsnouveau.api.source;

/** A Source holder; receive and extract return the amount moved. */
public interface ISourceCap {
    int getSource();

    int getSourceCapacity();

    int receiveSource(int amount, boolean simulate);

    int extractSource(int amount, boolean simulate);
}
