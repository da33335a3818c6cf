/*
 * Gathers device and package queries around one Context: orientation, screen size, package info,
 * resource ids by name, and showing a fixed set of options-menu items. Screen size and package
 * info are stored in static fields, so other classes can read them only after loadScreenSize or
 * loadPackageInfo has run once.
 */
package app.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.Menu;
import android.view.WindowManager;

import com.teldemex.app.remindnote.R;

public class DeviceHelper {

    /**
     * Both stay 0 until loadScreenSize is called, and they are not refreshed when the device
     * rotates.
     */
    public static int screenHeight, screenWidth;
    /**
     * Stays null until loadPackageInfo succeeds. EulaDialog.showEulaDialog reads versionName and
     * versionCode from it without a null check.
     */
    public static PackageInfo packageInfo;
    public boolean dialogShown = false, enabled = true;
    private Context context;

    public DeviceHelper(Context context) {
        this.context = context;
    }

    public int getOrientationMode() {
        // Any orientation other than landscape, including portrait or undefined, gives 2.
        // Landscape gives 3.
        int mode = 2;
        int orientation = context.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                mode = 3;
                break;
        }
        return mode;
    }

    public void loadScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point b = new Point();
        // getSize fills the point in pixels, so x becomes the width and y becomes the height.
        disp.getSize(b);
        screenWidth = b.x;
        screenHeight = b.y;
    }

    public void loadPackageInfo() {

        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the error is only printed and packageInfo keeps its earlier
            // value, which is null on first use.
            e.printStackTrace();
        }

    }

    public int getResourceId(String name, String type) {

        // -1 means the lookup threw. A resource that simply does not exist gives the 0 that
        // getIdentifier returns.
        int id = -1;
        try {
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {

            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    public void showMenuItems(Menu menu) {

        // Each id must be present in the inflated menu, because findItem returns null for a
        // missing item and setVisible would then throw.
        menu.findItem(R.id.add_theme).setVisible(true);
        menu.findItem(R.id.action_settings).setVisible(true);
        menu.findItem(R.id.feedback).setVisible(true);
        menu.findItem(R.id.backup).setVisible(true);
        menu.findItem(R.id.restore).setVisible(true);
        menu.findItem(R.id.troubleshoot).setVisible(true);
        menu.findItem(R.id.force_reset).setVisible(true);
        menu.findItem(R.id.help).setVisible(true);
        menu.findItem(R.id.manage_app).setVisible(true);
    }
}
