/*
 * Collects TIFF directory entries keyed by tag id, with lookups that return 0 when a tag is
 * absent.
 */
package com.obvatra.pickitall.utils.xmp;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class IfdEntries {

    private Map<Short, IfdEntry> entries;

    public IfdEntries() {
        this.entries = new HashMap<>();
    }

    /**
     * A later entry with the same tag id replaces the earlier one.
     */
    public void put(IfdEntry entry) {
        entries.put(entry.tagId, entry);
    }

    public int get(int key) {
        IfdEntry entry = getEntry(key);
        return entry != null ? entry.tagValue : 0;
    }

    /**
     * The int key is narrowed to short to match the stored ids, so tags above 0x7FFF still match.
     */
    public IfdEntry getEntry(int key) {
        return entries.get((short) key);
    }

    public int getCount(int key) {
        IfdEntry entry = getEntry(key);
        return entry != null ? entry.count : 0;
    }

    public float getRational(int key) {
        IfdEntry entry = getEntry(key);
        return entry != null ? entry.getRational() : 0;
    }

    public Collection<IfdEntry> values() {
        return entries.values();
    }

}
