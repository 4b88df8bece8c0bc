/*
 * Runs a repeating timed task, kept as one lazily created instance returned by i(). The
 * constructor schedules the first run after the millisecond delay read from j.a().b(). Each run
 * calls e_2.a().l() and stamps f_2.E with the current time. If f_2.l is true, it then logs
 * "heartbeatReq" and calls e_2.a().i().b(). Otherwise it logs and re-arms the same delay, so the
 * check repeats.
 */
package com.igexin.push.g.b;

import com.igexin.push.core.j;

import java.util.concurrent.TimeUnit;

public class b_2 extends g_2 {
    private static b_2 a;

    @Override
    public final int b() {
        return -2147483642;
    }

    public static b_2 i() {
        if (a == null) {
            a = new b_2();
        }
        return a;
    }

    public b_2() {
        super(j.a().b());
        this.o = true;
    }

    @Override
    public void c() {
        super.c();
        if (!k) {
            j();
        }
    }

    @Override
    public void d() {
    }

    // Re-arms the timer with the configured heartbeat interval.
    public void j() {
        a(j.a().b(), TimeUnit.MILLISECONDS);
    }

    public void k() {
    }

    @Override
    protected void a() {
        com.igexin.push.core.a.e_2.a().l();
        com.igexin.push.core.f_2.E = System.currentTimeMillis();
        if (com.igexin.push.core.f_2.l) {
            com.igexin.b.a.c.b_2.a("heartbeatReq");
            com.igexin.push.core.e_2.a().i().b();
            return;
        }
        com.igexin.b.a.c.b_2.a("HeartBeatTimerTask doTaskMethod isOnline = false, refresh wait time !!!!!!");
        j();
    }
}
