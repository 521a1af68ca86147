/*
 * Callback the adapter invokes with the tapped Item; DirectoryChooserActivity implements it to
 * navigate.
 */
package com.obvatra.pickitall.ui.launch.chooser;

interface ItemClickListener {

    void onItemClick(Item item);
}
