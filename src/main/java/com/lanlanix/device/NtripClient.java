package com.lanlanix.device;

import kotlinx.coroutines.m1;
import kotlinx.coroutines.n2;
import kotlinx.coroutines.v0;

import p.d3.x.l0;
import p.l2;

/**
 * Correction source that connects to a caster with an account and mount point, driven by the GGA
 * sentences passed to accept.
 */
public final class NtripClient extends DiffService {
    public final kotlinx.coroutines.f4.n_2<String> channel;
    public String host;
    public final int port;
    public n2 job;
    public final String account;
    public final String password;
    public final String mountPoint;
    public final int priority;

    @Override
    public final void accept(String gga) {
        l0.p(gga, "gga");
        // A sentence whose ",,," check comes out true is dropped completely. It starts no
        // connection and is not handed to the channel.
        if (p.m3.s_2.V2(gga, ",,,", false, 2, null) ^ true) {
            n2 currentJob = job;
            String host = this.host;
            String mountPoint = this.mountPoint;
            String account = this.account;
            String password = this.password;
            boolean ret = true;

            if (host.length() == 0) {
                ret = true;
            } else {
                ret = false;
            }

            // A connect job starts only when host, mount point, account and password are all
            // non-empty and there is no live job. A job that is missing or cancelled counts as not
            // live.
            if (ret ^ true && (mountPoint.length() == 0 ^ true) && (account.length() == 0 ^ true) && (password.length() == 0 ^ true))
               if (currentJob == null || currentJob.isCancelled()) {
                //对CoroutineScope的扩冲，可以直接启动协程
                this.job = kotlinx.coroutines.k_2.e(v0.a(m1.c()), m1.c(), null, new NtripConnectJob(account, password, this, null), 2, null);
            }

            // Every sentence that passes the check goes to the channel, whether or not a job was
            // started just now.
            this.channel.N(gga);
        }

    }

    public NtripClient(String ip, int port, String account, String password, String mountPoint, int priority, String tag,
            p.d3.w.p_2<? super Integer, ? super String, l2> listener) {
        super(tag, priority, listener);
        l0.p(ip, "ip");
        l0.p(account, "account");
        l0.p(password, "password");
        l0.p(mountPoint, "mountPoint");
        l0.p(listener, "listener");
        this.host = ip;
        this.port = port;
        this.account = account;
        this.password = password;
        this.mountPoint = mountPoint;
        this.priority = priority;
        // Holds the GGA sentences that accept passes on for the connect job.
        this.channel = kotlinx.coroutines.f4.q_2.d(-1, null, null, 6, null);
    }

    @Override
    public final int getPriority() {
        return priority;
    }

    @Override
    public final void cancel() {
        super.cancel();
        // Clearing host makes the non-empty check in accept fail, so after cancel no later
        // sentence can start a new connection.
        this.host = "";
        n2 theJob = this.job;
        if (theJob != null) {
            n2.a.b(theJob, null, 1, null);
        }

        this.job = null;
    }
}
