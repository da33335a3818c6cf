/*
 * Contract for requesting several runtime permissions, with its untyped Object input cast to a
 * String array. createIntent wraps the names in a request-permissions intent built by the
 * Companion. getSynchronousResult skips the launch when every permission is already granted,
 * mapping each name to true. parseResult pairs the returned names with their grant results.
 */
package contract;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RequestMultiplePermissions extends ActivityResultContract {
    public static final Companion Companion = new Companion(null);

    @Override
    public Intent createIntent(@NonNull Context context, @NonNull Object obj) {
        return buildIntent(context, (String[]) obj);
    }

    @Override
    public SynchronousResult getSynchronousResult(@NonNull Context context, @NonNull Object obj) {
        return synchronousResultFor(context, (String[]) obj);
    }

    public Intent buildIntent(@NonNull Context context, @NonNull String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return Companion.createRequestIntent(input);
    }

    public SynchronousResult synchronousResultFor(@NonNull Context context, @NonNull String[] input) {
        SynchronousResult synchronousResult;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // An empty request needs no dialog, so it is answered at once with an empty map.
        if (input.length == 0) {
            return new SynchronousResult(MapsKt.emptyMap());
        }
        String[] permissions = input;
        int length = permissions.length;
        int index = 0;
        // a synchronous result is only given when every permission is already granted
        while (index < length) {
            String permission = permissions[index];
            // ContextCompat.checkSelfPermission returns 0 (granted) or a non-zero denial; any one
            // permission not granted returns null so the request is launched.
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                synchronousResult = null;
                return synchronousResult;
            }
            index++;
        }
        // The capacity is at least 16; the LinkedHashMap keeps input order, and a duplicated name
        // ends up as a single entry.
        int capacity = MapsKt.mapCapacity(input.length);
        if (capacity < 16) {
            capacity = 16;
        }
        Map linkedHashMap = new LinkedHashMap(capacity);
        length = permissions.length;
        int pairIndex = 0;
        while (pairIndex < length) {
            String permission = permissions[pairIndex];
            Pair pair = TuplesKt.to(permission, Boolean.TRUE);
            linkedHashMap.put(pair.getFirst(), pair.getSecond());
            pairIndex++;
        }
        synchronousResult = new SynchronousResult(linkedHashMap);
        return synchronousResult;
    }

    @NonNull
    @Override
    public Map parseResult(int resultCode, @Nullable Intent intent) {
        // -1 is Activity.RESULT_OK; any other code, such as a cancel, yields an empty map.
        if (resultCode != -1) {
            return MapsKt.emptyMap();
        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        // If either extra is missing, there is nothing to pair, so an empty map is returned.
        if (!(intArrayExtra == null || stringArrayExtra == null)) {
            Collection arrayList = new ArrayList(intArrayExtra.length);
            int length = intArrayExtra.length;
            int index = 0;
            while (index < length) {
                int grantResult = intArrayExtra[index];
                index++;
                // A grant result of 0 maps to true and anything else to false, so [0, -1] becomes
                // [true, false].
                Boolean valueOf = Boolean.valueOf(grantResult == 0);
                arrayList.add(valueOf);
            }
            // Null names are dropped, and zip stops at the shorter list: names [A, B, C] with
            // results [0] give {A=true}. When a name repeats, the later pair wins in toMap.
            return MapsKt.toMap((Iterable) CollectionsKt.zip(ArraysKt.filterNotNull(stringArrayExtra), (Iterable) arrayList));
        }
        return MapsKt.emptyMap();
    }

    /**
     * Stateless holder for the intent builder; the marker constructor is how the outer class
     * creates its single instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Intent createRequestIntent(String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            // Uses the same PERMISSIONS extra key that parseResult reads back from the returned
            // intent.
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
            return putExtra;
        }
    }
}
