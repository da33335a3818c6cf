// Stand-in for Android's sync manager (the sync state behind ContentResolver's static sync calls), which
// Robolectric does not have. Automatic sync is on; a requested sync for an account is pending until it runs and
// is reported finished on the main thread. Registered for every run in src/test/resources/robolectric.properties.
package host.shadows;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.HashSet;
import java.util.Set;

@Implements(ContentResolver.class)
public class ShadowSyncManager extends ShadowContentResolver {
    private static final Set<Account> pending = new HashSet<>();

    @Implementation protected static void requestSync(final Account account, String authority, Bundle extras) {
        pending.add(account);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { pending.remove(account); }
        });
    }

    @Implementation protected static boolean isSyncPending(Account account, String authority) { return pending.contains(account); }

    @Implementation protected static boolean getMasterSyncAutomatically() { return true; }
}
