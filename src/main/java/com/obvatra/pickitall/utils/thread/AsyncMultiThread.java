/*
 * Runs queued tasks on one worker thread, one at a time in arrival order. After each task, its
 * listener is posted to a Handler so that complete() runs on the thread that built this object.
 * The thread is begun through Thread.start, which also fulfils IThread.start. runTask and dead
 * notify mSyncObject to wake the loop. After dead(), the loop ends once the current task finishes,
 * and any queued tasks stay unrun.
 */
package com.obvatra.pickitall.utils.thread;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Поток который выполняет последовательно пришедшие задачи
 */
public class AsyncMultiThread extends Thread implements IThread {
    private static int sCounter = 0;

    private final List<BackgroundTask> mTasks = Collections.synchronizedList(new ArrayList<>());
    private boolean mAlive = true;
    private final Object mSyncObject = new Object();
    private Handler mHandler;

    public AsyncMultiThread() {
        super();
        ++sCounter;
        setName("AsyncMultiThread " + sCounter);

        // Handler() without a Looper binds to the constructing thread's looper, so this object
        // must be created on a thread that has one.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CompleteListener listener = (CompleteListener) msg.obj;
                listener.complete();
                return true;
            }
        });
    }

    @Override
    public void runTask(Runnable run, CompleteListener listener) {
        synchronized (mSyncObject) {
            mTasks.add(new BackgroundTask(run, listener));
            mSyncObject.notifyAll();
        }
    }

    @Override
    public void dead() {
        synchronized (mSyncObject) {
            mAlive = false;
            mSyncObject.notifyAll();
        }
    }

    public void cancelTasks() {
        synchronized (mSyncObject) {
            mTasks.clear();
        }
    }

    @Override
    public void run() {
        while (mAlive) {
            BackgroundTask task = null;

            synchronized (mSyncObject) {
                // Taking the head under the lock keeps FIFO order and prevents cancelTasks from
                // clearing the list between get and remove.
                if (mTasks.size() > 0) {
                    task = mTasks.get(0);
                    mTasks.remove(0);
                }
            }

            if (task != null) {
                task.runnable.run();

                if (task.listener != null)
                    mHandler.sendMessage(mHandler.obtainMessage(0, task.listener));
            }

            synchronized (mSyncObject) {
                // Re-checking size and mAlive under the lock that runTask and dead notify on means
                // a signal sent while the task ran is not missed.
                if (mTasks.size() == 0 && mAlive) {
                    try {
                        mSyncObject.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
