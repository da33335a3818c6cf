package app.compose;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
    @Test public void dark() {
        RuntimeEnvironment.getApplication().getSharedPreferences("apphelper", 0).edit().putString("TOOLBAR_TYPE", "DARK_MODE_TOOLBAR").putString("CURRENT_THEME_COLOR", "pink").commit();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get(); idle();
        for (int id : new int[]{R.id.help, R.id.feedback, R.id.action_settings}) { shadowOf(act).clickMenuItem(id); idle(); System.out.println("DARK " + act.getFragmentManager().findFragmentById(R.id.content_frame)); }
        ((com.google.android.material.navigation.NavigationView) act.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sms_or_chat, 0); idle();
        System.out.println("DARK " + act.getFragmentManager().findFragmentById(R.id.content_frame));
        shadowOf(act).clickMenuItem(R.id.add_theme); idle();
        ThemeSelectorDialog d = (ThemeSelectorDialog) act.getFragmentManager().findFragmentByTag("themeSelectorDialog");
        d.getDialog().cancel(); idle();
        System.out.println("DARK dismissed " + (act.getFragmentManager().findFragmentByTag("themeSelectorDialog") == null));
        shadowOf(act).clickMenuItem(R.id.action_settings); idle();
        AlarmSettingsFragment s = (AlarmSettingsFragment) act.getFragmentManager().findFragmentById(R.id.content_frame);
        Preference pref = s.findPreference("pref_landing_page");
        ListView list = s.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) if (rows.getItem(i) == pref) list.performItemClick(null, i, i);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); idle();
        System.out.println("LANDING " + PreferenceManager.getDefaultSharedPreferences(act).getString("pref_landing_page", "?") + " toast " + ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvMessage)).getText());
    }
}
