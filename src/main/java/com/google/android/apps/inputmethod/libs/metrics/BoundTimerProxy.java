/*
 * Pooled handle for one running timing. stop records the elapsed milliseconds through the timing's
 * recorder, and cancel drops the timing without recording. Both calls clear the fields and return
 * the handle to the shared pool, so the handle must not be used after either call.
 */
package com.google.android.apps.inputmethod.libs.metrics;

import com.google.android.apps.inputmethod.libs.framework.core.IMetricsTimer;

import unnamed.ObjectPool;
import unnamed.Timing;

public class BoundTimerProxy implements IMetricsTimer {
    public static final ObjectPool<BoundTimerProxy> pool = new ObjectPool<BoundTimerProxy>(8);
    public String eventName;
    public Timing timer;

    @Override
    public void stop() {
        Timing timing = this.timer;
        timing.recorder.record(timing.elapsedMillis());
        recycle();
    }

    @Override
    public void cancel() {
        recycle();
    }

    private final void recycle() {
        this.eventName = null;
        this.timer = null;
        pool.release(this);
    }
}
