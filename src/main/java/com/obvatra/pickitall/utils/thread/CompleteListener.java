/*
 * Callback that is run through a Handler after a background task finishes.
 */
package com.obvatra.pickitall.utils.thread;

public interface CompleteListener {
    void complete();
}
