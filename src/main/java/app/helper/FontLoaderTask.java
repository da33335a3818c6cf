/*
 * Background task that builds a list of font names and requests each typeface from AppHelper,
 * discarding the results. The list is "default" first, then the entries of default_fonts, then
 * names cut from the preloaded_fonts paths. onPreExecute creates the AppHelper on the UI thread
 * before doInBackground uses it. The loading runs only when the activity is still alive and
 * AppHelper reports a network connection.
 */
package app.helper;

import android.app.Activity;
import android.os.AsyncTask;

import com.teldemex.app.remindnote.R;

import java.util.ArrayList;

public class FontLoaderTask extends AsyncTask<Void,Void,Void> {
    Activity activity;
    AppHelper fontManager;
    private ArrayList fontNames;
    public FontLoaderTask(Activity activity) {
        super();
        this.activity = activity;
    }

    private void loadFonts() {
        int i, j;
        String[] defaultFontNames = activity.getResources().getStringArray(R.array.default_fonts);
        String[] fontFileNames = activity.getResources().getStringArray(R.array.preloaded_fonts);

        fontNames = new ArrayList();
        fontNames.add("default");
        for (j = 0; j < defaultFontNames.length; j++) {
            String fileName = defaultFontNames[j].toString();
            String fontName = fileName;
            fontNames.add(fontName);
        }

        for (i = 0; i < fontFileNames.length; i++) {
            String fileName = fontFileNames[i].toString();
            String fontName;
            if (fileName.contains("xml")) {
                // The name is the part after the last "/" up to the extension. For example,
                // "fonts/my_font.xml" gives "my_font"; ".ttf" entries are cut the same way, and
                // other entries are used unchanged.
                fontName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.indexOf(".xml"));
            }
            else if (fileName.contains("ttf")) {
                fontName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.indexOf(".ttf"));
            }
            else
                fontName = fileName;
            fontNames.add(fontName);
        }
        for (i = 0; i < fontNames.size(); i++) {
            // A RuntimeException for one font is ignored, so the remaining fonts are still
            // requested.
            try {
                fontManager.getFontTypeface(activity.getApplicationContext(), (String) fontNames.get(i));
            } catch (RuntimeException e) {

            }

        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if ((activity != null) && !activity.isFinishing() && fontManager.isNetworkAvailable(activity.getApplicationContext())) {
            loadFonts();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void w) {
        super.onPostExecute(w);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // If the activity is null or finishing here, fontManager is never created.
        if (activity!=null && !activity.isFinishing()) {
            fontManager  = new AppHelper(activity.getApplicationContext());
        }
    }
}
