/*
 * Builds the list of readable storage roots from four sources: the primary external storage
 * directory, the children of /storage and /mnt, and, below API 23, a /Removable directory.
 * Children whose names mark emulated or system mounts are skipped. Duplicates are then dropped so
 * that the earliest entry survives. Each remaining non-internal entry gets a 1-based index that
 * DeviceStorage uses in its name.
 */
package com.obvatra.pickitall.utils.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    public static List<Storage> getStorageList(Context context) {
        List<Storage> storageList = new ArrayList<>();

        File sdCard = Environment.getExternalStorageDirectory();
        if (sdCard != null) {
            // The primary directory is internal when the platform reports it as non-removable.
            // Only this entry can ever be internal, because every probed child is added as
            // external.
            boolean internal = !Environment.isExternalStorageRemovable();
            storageList.add(new DeviceStorage(sdCard, internal));
        }
        File storage = new File("/storage");
        if (storage.exists() && storage.canRead()) {
            File[] storageItems = storage.listFiles();
            if (storageItems != null) {
                boolean isInt;

                for (final File storageItem : storageItems) {
                    if (!storageItem.canRead()) continue;

                    // Names are compared ignoring case, so "Emulated" is skipped just like
                    // "emulated".
                    isInt = "emulated".equalsIgnoreCase(storageItem.getName());
                    if ("sdcard0".equalsIgnoreCase(storageItem.getName()))
                        isInt = true;
                    if (isInt) continue;

                    storageList.add(new DeviceStorage(storageItem, false));
                }
            }
        }

        File mnt = new File("/mnt");
        if (mnt.exists() && mnt.canRead()) {
            File[] mntItems = mnt.listFiles();
            if (mntItems != null) {
                boolean isInt;

                for (final File mntItem : mntItems) {
                    if (!mntItem.canRead()) continue;

                    isInt = "shell".equalsIgnoreCase(mntItem.getName());
                    if ("asec".equalsIgnoreCase(mntItem.getName()))
                        isInt = true;
                    if ("obb".equalsIgnoreCase(mntItem.getName()))
                        isInt = true;
                    if ("secure".equalsIgnoreCase(mntItem.getName()))
                        isInt = true;
                    if ("sdcard".equalsIgnoreCase(mntItem.getName()))
                        isInt = true;
                    if (isInt) continue;

                    storageList.add(new DeviceStorage(mntItem, false));
                }
            }
        }

        if (Build.VERSION.SDK_INT < 23) {
            final File removable = new File("/Removable");
            if (removable.exists() && removable.canRead()) {
                storageList.add(new DeviceStorage(removable, false));
            }
        }

        // Deduplication must run before numbering. Otherwise a card seen under both /storage and
        // /mnt would use up two indexes.
        removeDuplicates(storageList);

        // внешним хранилищам даем порядковые номера, для их различия
        int index = 1;
        // Indexes follow list order. With an internal primary directory and two cards found, the
        // cards become 1 and 2.
        for (Storage item : storageList) {
            if (!item.isInternal())
                ((DeviceStorage) item).setIndex(index++);
        }

        return storageList;
    }

    private static void removeDuplicates(List<Storage> list) {
        // size() is re-read on each pass because removeAll shrinks the list. Each item is only
        // compared with later ones, so the first occurrence is the one kept.
        for (int i = 0; i < list.size() - 1; ++i) {
            Storage checkItem = list.get(i);

            // Matches are collected first because removing from the list while iterating its
            // subList view would throw ConcurrentModificationException.
            List<Storage> fromList = list.subList(i + 1, list.size());
            List<Storage> toRemove = new ArrayList<>();

            for (Storage f : fromList) {
                if (areSameStorage(checkItem.getFile(), f.getFile())) {
                    toRemove.add(f);
                }
            }

            list.removeAll(toRemove);
        }
    }

    /**
     * Two roots count as the same when their paths match. They also count as the same when both
     * can be listed, give arrays of equal length and have equal names at each position, so two
     * readable empty directories match.
     */
    private static boolean areSameStorage(File f1, File f2) {
        boolean result = f1.getPath().equals(f2.getPath());
        if (!result) {
            String[] s1 = f1.list();
            String[] s2 = f2.list();
            if (s1 != null && s2 != null) {
                if (s1.length == s2.length) {
                    for (int i = 0; i < s1.length; ++i) {
                        if (!TextUtils.equals(s1[i], s2[i]))
                            return false;
                    }
                    result = true;
                }
            }
        }
        return result;
    }
}
