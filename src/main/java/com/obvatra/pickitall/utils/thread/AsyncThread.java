/*
 * Runs a batch of tasks once, in the order added, and posts each listener's complete() to the main
 * looper. Tasks can only be added before run() begins. cancel() stops the batch after the task in
 * progress, and that task's listener is then not posted.
 */
package com.obvatra.pickitall.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class AsyncThread extends Thread {

    private final List<BackgroundTask> mTasks = new ArrayList<>();
    private boolean mIsStarted;
    private Handler mHandler;
    private volatile boolean mIsCanceled;

    public AsyncThread() {
        super();
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CompleteListener listener = (CompleteListener) msg.obj;
                listener.complete();
                return true;
            }
        });
    }

    public AsyncThread(Runnable task, CompleteListener listener) {
        this();
        addTask(task, listener);
    }

    public void addTask(Runnable run, CompleteListener listener) {
        synchronized (mTasks) {
            // Once run has set mIsStarted, any further tasks are silently dropped.
            if (!mIsStarted)
                mTasks.add(new BackgroundTask(run, listener));
        }
    }

    @Override
    public void run() {
        synchronized (mTasks) {
            mIsStarted = true;
        }

        // Iterating without the lock works only because addTask stops changing mTasks once
        // mIsStarted is set.
        for (BackgroundTask task : mTasks) {
            task.runnable.run();

            if (mIsCanceled)
                break;

            if (task.listener != null) {
                mHandler.sendMessage(mHandler.obtainMessage(0, task.listener));
            }
        }
    }

    public void cancel() {
        mIsCanceled = true;
    }

    public Handler getHandler() {
        return mHandler;
    }
}
