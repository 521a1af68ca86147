package com.obvatra.pickitall.common.catalog;

/**
 * Told each time a catalog moves to another Catalog.STATE_ value.
 */
public interface StateChangeListener {
    void onStateChanged(int state);
}
