/*
 * Shared contract of the queued, per-task and pooled task runners.
 */
package com.obvatra.pickitall.utils.thread;

public interface IThread {

    void runTask(Runnable runnable, CompleteListener listener);

    void start();

    void dead();

}
