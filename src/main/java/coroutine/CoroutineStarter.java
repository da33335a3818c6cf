package coroutine;

import coroutinesinternal.ThreadContextHelper;

import stdlib.Result;
import stdlib.ResultKt;

import coroutinecore.Continuation;
import coroutinecore.CoroutineContext;

import intrinsics.CoroutineIntrinsics;

import n5.g_2;

import functions.Function2;

import jvminternal.TypeIntrinsics;

public abstract class CoroutineStarter {
    /**
     * Runs block with receiver r and the intercepted continuation as a started coroutine; its
     * result or failure always reaches that continuation.
     */
    public static final void start(Function2 block, Object r, Continuation completion) {
        Continuation intercepted = g_2.a(completion);
        Object invoke;
        try {
            CoroutineContext context = completion.getContext();
            Object updateThreadContext = ThreadContextHelper.updateContext(context, null);
            try {
                invoke = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(r, intercepted);
            } finally {
                // Runs even when block throws, so the thread context never stays switched after
                // this call.
                ThreadContextHelper.restoreContext(context, updateThreadContext);
            }
        } catch (Throwable th) {
            Result.Companion companion = Result.Companion;
            intercepted.resumeWith(Result.a(ResultKt.createFailure(th)));
            // Returning here keeps a failed start from resuming a second time below.
            return;
        }
        // A suspended call resumes the continuation itself later
        if (invoke != CoroutineIntrinsics.getCoroutineSuspended()) {
            intercepted.resumeWith(Result.a(invoke));
        }
    }
}
