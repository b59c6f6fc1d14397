package com.zaltevio.grimstorage.storage;

import javax.annotation.Nullable;

/**
 * An endpoint a pipe can move bulk contents to and from.
 */
public interface PipePort {
    /** The network this port belongs to, null when detached. */
    @Nullable
    StorageNetwork network();

    /** Accepts {@code key} from a pipe; false when nothing fit. */
    boolean pipeInsert(BulkKey key);

    /** Hands {@code key} to a pipe; false when nothing could be drained. */
    boolean pipeExtract(BulkKey key);

    /** A pipe moved {@code amount} through this port; no-op by default. */
    default void pipeMoved(long amount) {
    }

    /** Whether this port lists {@code key} to a pipe; by default, whether it can be extracted. */
    default boolean pipeLists(BulkKey key) {
        return pipeExtract(key);
    }
}
