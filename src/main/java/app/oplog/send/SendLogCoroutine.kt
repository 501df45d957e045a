/*
 * Sends one queued operation log from inside a coroutine. invoke calls create to build a fresh
 * copy that holds the scope, then runs invokeSuspend on it once with a success result.
 * invokeSuspend takes the log at the given index from the helper's temporary list and hands it to
 * the helper's sendLog, returning Unit in that single step.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.oplog.send

import com.ralravo.project.txlogger.operationlogger.beans.OperationLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.v0
import uitl_tools.OperationLogHelper

/**
 * Coroutine body that sends the queued operation log at [index] of the helper's temporary log list.
 */
internal class SendLogCoroutine(
    private val helper: OperationLogHelper,
    private val index: Int,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    /**
     * Stays 0, and invokeSuspend rejects any other value.
     */
    private var label = 0

    /**
     * Set only by create; without it the cast in invokeSuspend fails on null.
     */
    private var scope: Any? = null

    override fun invokeSuspend(obj: Result<Any?>): Any? {
        if (label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        obj.throwOnFailure()

        v0.j(scope as CoroutineScope)
        // The index is read when this runs, so it must still be within the list bounds or get
        // throws.
        val log: OperationLog = OperationLogHelper.getTempLogList(helper)[index]
        OperationLogHelper.sendLog(helper, log)
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val coroutine = SendLogCoroutine(helper, index, completion as Continuation<Any?>)
        coroutine.scope = value
        return coroutine as Continuation<Unit>
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as SendLogCoroutine).invokeSuspend(Result.success(Unit))
    }
}
