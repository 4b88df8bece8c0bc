package com.igexin.push.g.b;

import java.util.concurrent.TimeUnit;

public abstract class g_2 extends com.igexin.b.a.d.e_2 {
    long d;

    @Override
    public void e() {
    }

    protected abstract void a();

    public g_2(long delay) {
        this(0, delay);
    }

    // A positive startTime makes the delay count from that moment instead of now.
    public g_2(long startTime, long delay) {
        super(5);
        // With startTime 1000 ms in the past and delay 5000, the timer fires in 4000 ms; the
        // result can go negative.
        if (startTime > 0) {
            delay += startTime - System.currentTimeMillis();
        }
        this.d = delay;
        a(this.d, TimeUnit.MILLISECONDS);
    }

    @Override
    public final void b_() {
        super.b_();
        a();
    }
}
