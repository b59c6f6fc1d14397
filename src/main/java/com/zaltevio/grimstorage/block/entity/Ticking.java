package com.zaltevio.grimstorage.block.entity;

/** BlockEntities that need a server tick implement this. */
public interface Ticking {
    void serverTick();
}
