/*
 * Keeps a bounded, process-wide buffer of recent debug lines; note appends and lines returns a
 * snapshot copy, both synchronized on the class so reads never see a half-updated deque.
 */
package com.zaltevio.grimstorage.storage;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** A short in-memory log of recent timestamped lines, dropping the oldest past MAX. */
public final class DebugLog {

    private static final int MAX = 200;
    private static final Deque<String> LINES = new ArrayDeque<>();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private DebugLog() {
    }

    public static synchronized void note(String message) {
        // Evicting before appending keeps size at most MAX: at 200 lines the oldest goes and the
        // new one restores 200.
        if (LINES.size() >= MAX) LINES.removeFirst();
        LINES.addLast(LocalTime.now().format(TIME) + "  " + message);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }
}
