/*
 * Starts a new thread for every task, so tasks run concurrently with no order among them. Each
 * listener's complete() is posted to the Handler of the thread that created this object. start and
 * dead do nothing because no thread outlives its task.
 */
package com.obvatra.pickitall.utils.thread;

import android.os.Handler;
import android.os.Message;

/**
 * Объект для потока, которому надо отдать runnable
 */
public class AsyncThreadCombiner implements IThread {
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            CompleteListener listener = (CompleteListener) msg.obj;
            listener.complete();
            return true;
        }
    });

    private class Worker extends Thread {
        private BackgroundTask task;

        Worker(BackgroundTask task) {
            super();
            this.task = task;
        }

        @Override
        public void run() {
            task.runnable.run();

            if (task.listener != null)
                mHandler.sendMessage(mHandler.obtainMessage(0, task.listener));
        }
    }

    @Override
    public void runTask(Runnable runnable, CompleteListener listener) {
        new Worker(new BackgroundTask(runnable, listener)).start();
    }

    @Override
    public void start() {
    }

    @Override
    public void dead() {
    }
}
