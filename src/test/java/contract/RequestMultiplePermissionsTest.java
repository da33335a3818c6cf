/*
 * Checks the multiple-permission request contract in one pass. It covers the request intent's
 * action and the missing synchronous result while permissions are not granted. It also covers
 * parsing a result intent into a map from permission to grant, and the synchronous result once
 * both permissions are granted.
 */
package contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestMultiplePermissionsTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";

    @Test
    public void requestIntentIsBuiltAndResultParsed() {
        Application app = RuntimeEnvironment.getApplication();
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        String[] asked = {CAMERA, AUDIO};
        Intent intent = contract.createIntent(app, asked);
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", intent.getAction());
        // Neither permission is granted yet, so there is no synchronous answer and the request
        // would have to go to the system.
        assertNull(contract.getSynchronousResult(app, asked));

        Intent answer = new Intent().putExtra("androidx.activity.result.contract.extra.PERMISSIONS", asked)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[] {0, -1});
        Map result = contract.parseResult(-1, answer);
        assertEquals(Boolean.TRUE, result.get(CAMERA));
        assertEquals(Boolean.FALSE, result.get(AUDIO));
        // Result code 0 (RESULT_CANCELED) yields an empty map, whereas -1 (RESULT_OK) above yields
        // one entry per permission.
        assertEquals(0, contract.parseResult(0, answer).size());

        shadowOf(app).grantPermissions(CAMERA, AUDIO);
        // With both permissions granted, the synchronous result already holds a map with one entry
        // per asked permission.
        assertEquals(2, ((Map) contract.getSynchronousResult(app, asked).getValue()).size());

        // parseResult wraps the result code and the data into an ActivityResult and accepts a null
        // intent.
        ActivityResult passed = new StartActivityForResult().parseResult(0, null);
        assertEquals(0, passed.getResultCode());
    }
}
