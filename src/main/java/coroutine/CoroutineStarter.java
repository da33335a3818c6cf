/*
 * Starts a suspending block with a receiver directly on the calling thread, without dispatching,
 * and reports its outcome to the given continuation. The block runs inside the completion's thread
 * context, which is restored afterwards even if the block throws. A thrown error resumes the
 * continuation with a failure instead of propagating to the caller.
 */
package coroutine;

import kotlinx.coroutines.internal.ThreadContextKt;

import kotlin.Result;
import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.TypeIntrinsics;

public abstract class CoroutineStarter {
    public static final void start(Function2 block, Object r, Continuation completion) {
        Continuation intercepted = DebugProbesKt.probeCoroutineCreated(completion);
        Object invoke;
        try {
            CoroutineContext context = completion.getContext();
            Object updateThreadContext = ThreadContextKt.updateThreadContext(context, null);
            try {
                // The block is called as a two-argument function, with the receiver r first and
                // then the probed continuation that it resumes when it finishes.
                invoke = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(r, intercepted);
            } finally {
                ThreadContextKt.restoreThreadContext(context, updateThreadContext);
            }
        } catch (Throwable th) {
            Result.Companion companion = Result.Companion;
            intercepted.resumeWith(ResultKt.createFailure(th));
            return;
        }
        // A suspended call resumes the continuation itself later
        if (invoke != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            intercepted.resumeWith(invoke);
        }
    }
}
