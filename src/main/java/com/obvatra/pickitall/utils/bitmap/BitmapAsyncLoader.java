/*
 * Loads one bitmap through a BitmapGetter and hands it to a BitmapLoadListener, unless the load
 * was cancelled first. The constructor starts the work at once. With an IThread it passes itself
 * as both the task (run) and the completion callback (complete). Without one, it calls run and
 * then complete before the constructor returns. cancel only sets a flag, so a bitmap fetched
 * before the flag was seen is recycled in complete instead of delivered.
 */
package com.obvatra.pickitall.utils.bitmap;

import com.obvatra.pickitall.utils.ImageUtils;
import com.obvatra.pickitall.utils.thread.CompleteListener;
import com.obvatra.pickitall.utils.thread.IThread;

public class BitmapAsyncLoader implements Runnable, CompleteListener {
    /**
     * Recycles the fetched bitmap and drops the reference. It runs on the loader's thread when
     * there is one, otherwise inline.
     */
    private Runnable recycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (data != null) {
                ImageUtils.recycleBitmap(data.bitmap);
            }
            data = null;
        }
    };
    private BitmapGetter getter;
    private LoadOptions options;
    private IThread thread;
    private BitmapLoadListener listener;

    private boolean canceled;
    private BitmapData data;

    public BitmapAsyncLoader(BitmapGetter getter, LoadOptions options, IThread thread,
                             BitmapLoadListener listener) {
        this.getter = getter;
        this.options = options;
        this.thread = thread;
        this.listener = listener;
        
        if (thread != null) {
            thread.runTask(this, this);
        } else {
            // The listener can fire before the constructor returns, so callers must not depend on
            // the constructor having returned first.
            run();
            complete();
        }
    }

    @Override
    public void run() {
        if (!canceled) {
            data = getter.getBitmap(options);
        }
    }

    public void cancel() {
        canceled = true;
    }

    @Override
    public void complete() {
        // A cancelled load never reaches the listener. Any bitmap it did fetch is recycled
        // instead.
        if (canceled) {
            if (thread != null) {
                thread.runTask(recycleRunnable, null);
            } else {
                recycleRunnable.run();
            }
        } else {
            listener.onLoaded(data);
            // Cleared here and after a recycle, so the loader keeps no bitmap after completion.
            data = null;
        }
    }
}
