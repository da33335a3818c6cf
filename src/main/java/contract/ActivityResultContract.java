/*
 * Base type for activity-result contracts: subclasses turn an input into a launch intent and turn
 * a result code plus intent into an output. getSynchronousResult lets a subclass answer without
 * launching; this default returns null, which means a launch is needed.
 */
package contract;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

public abstract class ActivityResultContract {

    @NonNull
    public abstract Intent createIntent(@NonNull Context context, @NonNull Object obj);

    @Nullable
    public SynchronousResult getSynchronousResult(@NonNull Context context, @NonNull Object obj) {
        Intrinsics.checkNotNullParameter(context, "context");
        return null;
    }

    public abstract Object parseResult(int resultCode, @Nullable Intent intent);

    /**
     * Holds an answer produced without launching, which is returned instead of starting an
     * activity.
     */
    public static final class SynchronousResult {
        private final Object value;

        public SynchronousResult(Object value) {
            this.value = value;
        }

        public final Object getValue() {
            return this.value;
        }
    }
}
