/*
 * Pass-through contract: the caller's intent is launched as given, and the result code and data
 * come back wrapped in an ActivityResult. It does not override getSynchronousResult, so the
 * inherited null always leads to a real launch.
 */
package contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StartActivityForResult extends ActivityResultContract {
    public static final Companion Companion = new Companion(null);

    @Override
    public Intent createIntent(@NonNull Context context, @NonNull Object obj) {
        return buildIntent(context, (Intent) obj);
    }

    public Intent buildIntent(@NonNull Context context, @NonNull Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "input");
        // Returns the same Intent object without changes; the context is only checked for null.
        return intent;
    }

    @NonNull
    @Override
    public ActivityResult parseResult(int resultCode, @Nullable Intent intent) {
        // Every result code, including a cancel, is wrapped along with the possibly null data
        // intent, so callers must check the code themselves.
        return new ActivityResult(resultCode, intent);
    }

    /**
     * Holds no members beyond its constructors.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
