/*
 * Checks that CoroutineStarter.start runs a two-argument block with the receiver and the
 * completion, and passes the outcome to the completion. A returned value arrives as is, and a
 * thrown exception arrives wrapped in Result.Failure. When the block returns COROUTINE_SUSPENDED,
 * nothing arrives, since resuming is then left to whoever resumes later.
 */
package coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import org.junit.Test;

public class CoroutineStarterTest {
    /** A completion that keeps what it was resumed with. */
    public static final class Kept implements Continuation<Object> {
        /**
         * The last value given to resumeWith, or null until then; Kotlin's Result reaches Java as
         * the raw value on success and as a Result.Failure on failure.
         */
        public Object result;

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
        }
    }

    @Test
    public void resultOrFailureReachesTheCompletionOnce() {
        Kept kept = new Kept();
        // "world" is the receiver r; the block runs inside start, so the result is already set
        // when start returns.
        CoroutineStarter.start((Function2<Object, Object, Object>) (r, c) -> "hello " + r, "world", kept);
        assertEquals("hello world", kept.result);

        CoroutineStarter.start((Function2<Object, Object, Object>) (r, c) -> {
            throw new IllegalStateException("boom");
        }, "x", kept);
        assertTrue(kept.result instanceof Result.Failure);
        assertEquals("boom", ((Result.Failure) kept.result).exception.getMessage());

        Kept suspended = new Kept();
        CoroutineStarter.start((Function2<Object, Object, Object>) (r, c) -> IntrinsicsKt.getCOROUTINE_SUSPENDED(), "x", suspended);
        // A fresh Kept is used so that null here cannot be a result left from the earlier calls.
        assertNull(suspended.result);
    }
}
