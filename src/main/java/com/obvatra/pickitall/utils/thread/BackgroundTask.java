/*
 * Pairs a task with its optional listener, where a null listener means no one is notified.
 */
package com.obvatra.pickitall.utils.thread;

public class BackgroundTask {
    public final Runnable runnable;
    public final CompleteListener listener;

    public BackgroundTask(Runnable runnable, CompleteListener listener) {
        this.runnable = runnable;
        this.listener = listener;
    }
}
