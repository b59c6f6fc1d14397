package com.zaltevio.grimstorage.client;

/** The terminal's search test. */
public final class SearchMatch {

    private SearchMatch() {}

    /**
     * Whether every space-separated word of {@code needle} appears in {@code haystack}, in any order, so
     * "ingot iron" finds "iron ingot". Both come in lower case; an empty needle matches everything.
     */
    public static boolean matches(String haystack, String needle) {
        for (String word : needle.trim().split("\\s+")) {
            if (!haystack.contains(word)) return false;
        }
        return true;
    }
}
