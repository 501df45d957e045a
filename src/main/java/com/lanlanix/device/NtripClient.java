/*
 * NTRIP correction source fed with GGA position sentences. accept drops sentences with empty
 * fields, starts a connection coroutine on the IO dispatcher when host, mount point, account and
 * password are all non-empty and no job exists or the last one was cancelled, and then pushes the
 * sentence into a conflated channel. cancel blanks the host so later accept calls start no
 * connection, and cancels the running job.
 */
package com.lanlanix.device;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineScopeKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class NtripClient extends DiffService {
    /**
     * Conflated channel: only the newest GGA is kept, so a slow reader sees the latest position
     * and the sender never waits.
     */
    public final kotlinx.coroutines.channels.Channel<String> channel;
    public String host;
    public final int port;
    public Job job;
    public final String account;
    public final String password;
    public final String mountPoint;
    public final int priority;

    @Override
    public final void accept(String gga) {
        Intrinsics.checkNotNullParameter(gga, "gga");
        // Three consecutive commas mean empty GGA fields; such a sentence is neither sent nor
        // allowed to start a connection.
        if (!gga.contains(",,,")) {
            Job currentJob = job;
            String host = this.host;
            String mountPoint = this.mountPoint;
            String account = this.account;
            String password = this.password;
            boolean ret = true;

            // ret is true for an empty host, which cancel produces.
            if (host.length() == 0) {
                ret = true;
            } else {
                ret = false;
            }

            // A new job starts only when none exists or the previous one was cancelled.
            if (!ret && mountPoint.length() != 0 && account.length() != 0 && password.length() != 0)
               if (currentJob == null || currentJob.isCancelled()) {
                //对CoroutineScope的扩冲，可以直接启动协程
                this.job = kotlinx.coroutines.BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, completion) -> new NtripConnectJob(account, password, this).start(scope, completion));
            }

            kotlinx.coroutines.channels.ChannelsKt.trySendBlocking(this.channel, gga);
        }

    }

    public NtripClient(String ip, int port, String account, String password, String mountPoint, int priority, String tag,
            kotlin.jvm.functions.Function2<? super Integer, ? super String, Unit> listener) {
        super(tag, priority, listener);
        Intrinsics.checkNotNullParameter(ip, "ip");
        Intrinsics.checkNotNullParameter(account, "account");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(mountPoint, "mountPoint");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.host = ip;
        this.port = port;
        this.account = account;
        this.password = password;
        this.mountPoint = mountPoint;
        this.priority = priority;
        // Priority 50 from setAccount is stored here and read by setCorrection through
        // getPriority.
        this.channel = kotlinx.coroutines.channels.ChannelKt.Channel(kotlinx.coroutines.channels.Channel.CONFLATED, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);
    }

    @Override
    public final int getPriority() {
        return priority;
    }

    @Override
    public final void cancel() {
        super.cancel();
        this.host = "";
        Job theJob = this.job;
        if (theJob != null) {
            theJob.cancel((java.util.concurrent.CancellationException) null);
        }

        this.job = null;
    }
}
