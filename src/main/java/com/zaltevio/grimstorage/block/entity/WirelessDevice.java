package com.zaltevio.grimstorage.block.entity;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * A storage endpoint that can be wirelessly bound to a network. The device tracks the bind and
 * reports its reach.
 */
public interface WirelessDevice {
    /** UUID of the bound network, or null if not bound. */
    @Nullable UUID boundNetwork();

    /** Binds to the given network UUID, or unbinds if null. */
    void bindNetwork(@Nullable UUID network);

    /** This endpoint's wireless reach; 0 when it has none. */
    int wirelessRange();

    /** True when the device's reach is unlimited. */
    boolean infiniteReach();
}
