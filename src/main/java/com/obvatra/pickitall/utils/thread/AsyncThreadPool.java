/*
 * Keeps a fixed pool of threads that is created on the first start() or runTask(). The threads
 * take tasks from one shared FIFO list guarded by mSyncObject, and each listener is posted to the
 * creating thread's Handler. runTask appends a task and wakes every thread, and whichever thread
 * pops it first runs it, so tasks start in order but may finish out of order. dead() stops each
 * thread after its current task.
 */
package com.obvatra.pickitall.utils.thread;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class AsyncThreadPool implements IThread {
    /**
     * Shared by all pools and incremented by each constructor. Threads are named with its value at
     * the moment they are created.
     */
    private static int sCounter = 0;

    private final List<BackgroundTask> mTaskList;
    private Handler mHandler;
    private List<PoolThread> mThreads;
    private final int mThreadsCount;
    private final Object mSyncObject = new Object();

    public AsyncThreadPool(int threadCount) {
        super();
        ++sCounter;

        mTaskList = new ArrayList<>();
        mThreadsCount = threadCount;

        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CompleteListener listener = (CompleteListener) msg.obj;
                listener.complete();
                return true;
            }
        });
    }

    /**
     * Creates and starts mThreadsCount threads on the first call only, and later calls do nothing.
     * A count of zero leaves an empty pool in which queued tasks never run.
     */
    private void createThreadsIfNeeded() {
        if (mThreads == null) {
            mThreads = new ArrayList<>(mThreadsCount);
            PoolThread thread;

            for (int i = 0; i < mThreadsCount; ++i) {
                thread = new PoolThread();
                thread.setName("AsyncThreadPool " + sCounter + " thread " + (i + 1));
                thread.start();
                mThreads.add(thread);
            }
        }
    }

    @Override
    public void runTask(Runnable runnable, CompleteListener listener) {
        createThreadsIfNeeded();

        synchronized (mSyncObject) {
            mTaskList.add(new BackgroundTask(runnable, listener));
        }

        // Every thread is woken because any idle one may take the task. Threads that find the list
        // empty go back to waiting.
        for (PoolThread thread : mThreads) {
            thread.wakeUp();
        }
    }

    @Override
    public void start() {
        createThreadsIfNeeded();
    }

    /**
     * Before any thread exists, this does nothing, and queued tasks are left in the list.
     */
    @Override
    public void dead() {
        if (mThreads != null) {
            for (PoolThread thread : mThreads) {
                thread.dead();
            }
        }
    }

    public void cancelCurrentTasks() {
        synchronized (mSyncObject) {
            mTaskList.clear();
        }
    }

    /**
     * Callers must hold mSyncObject because the list itself is not synchronized.
     */
    private BackgroundTask popTask() {
        BackgroundTask task = null;
        if (mTaskList.size() > 0) {
            task = mTaskList.get(0);
            mTaskList.remove(0);
        }
        return task;
    }

    private class PoolThread extends Thread {
        private final Object mWakeObject = new Object();
        private volatile boolean mAlive = true;

        @Override
        public void run() {
            BackgroundTask task;

            while (mAlive) {
                synchronized (mSyncObject) {
                    task = popTask();
                }

                if (task != null) {
                    task.runnable.run();

                    if (task.listener != null)
                        mHandler.sendMessage(mHandler.obtainMessage(0, task.listener));
                } else {
                    synchronized (mWakeObject) {
                        try {
                            // Checked again under the wake lock, so a task queued or a dead()
                            // since the pop above is seen rather than its wakeUp() missed.
                            synchronized (mSyncObject) {
                                if (mTaskList.size() > 0 || !mAlive)
                                    continue;
                            }
                            mWakeObject.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * mAlive is cleared before the wake-up so that the thread's pre-wait check sees it and
         * exits instead of waiting again.
         */
        public void dead() {
            mAlive = false;
            wakeUp();
        }

        public void wakeUp() {
            synchronized (mWakeObject) {
                mWakeObject.notifyAll();
            }
        }
    }
}
