package com.zaltevio.grimstorage.util;

import com.zaltevio.grimstorage.storage.BulkKind;

import java.util.Locale;

/** Number and quantity formatting, including the unit conventions of each {@link BulkKind}. */
public final class Fmt {

    private Fmt() {}

    /** A number with thousands separators. */
    public static String big(long n) {
        return String.format(Locale.ROOT, "%,d", n);
    }

    /** Compact number for big volumes - "1.2M", "3.4B". */
    public static String compact(long n) {
        if (n < 1_000) return Long.toString(n);
        String[] units = {"k", "M", "B", "T", "Q"};
        double v = n;
        int u = -1;
        while (v >= 1_000 && u < units.length - 1) {
            v /= 1_000;
            u++;
        }
        // One decimal (rounded down) below 10, whole numbers from 10 up.
        return v < 10
                ? String.format(Locale.ROOT, "%.1f%s", Math.floor(v * 10) / 10, units[u])
                : (long) v + units[u];
    }

    /** An amount with its unit, as shown to the player - "500 mB", "12.3k B", "7.5M FE". */
    public static String amount(BulkKind kind, long a) {
        return switch (kind) {
            case FLUID, CHEMICAL -> a < 1_000 ? a + " mB" : compact(a / 1_000) + " B";
            case ENERGY -> compact(a) + " FE";
            case SOURCE -> compact(a) + " Source";
            case EXPERIENCE -> compact(a) + " XP";
        };
    }

    /** A short amount label without spaces - "500m", "1B", "7.5M". */
    public static String shortAmount(BulkKind kind, long a) {
        return switch (kind) {
            case FLUID, CHEMICAL -> a < 1_000 ? a + "m" : compact(a / 1_000) + "B";
            default -> compact(a);
        };
    }

    /** A duration in seconds as a short string - "45s", "12m 30s", "2h 5m". */
    public static String duration(long seconds) {
        if (seconds < 1) return "<1s";
        if (seconds < 60) return seconds + "s";
        if (seconds < 3_600) return (seconds / 60) + "m " + (seconds % 60) + "s";
        return (seconds / 3_600) + "h " + ((seconds % 3_600) / 60) + "m";
    }
}
