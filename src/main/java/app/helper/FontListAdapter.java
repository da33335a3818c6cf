/*
 * Adapter for a font picker whose items are font-name strings. Each row, in both the closed view
 * and the drop-down, is built by createFontView. It shows the name and a sample sentence rendered
 * in that font, with the typeface obtained from AppHelper.getFontTypeface.
 */
package app.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldemex.app.remindnote.R;

import java.util.ArrayList;

public class FontListAdapter extends ArrayAdapter {
    private Context context;
    int layoutResId;
    DeviceHelper screenUtil;
    AppHelper fontManager;
    ArrayList fontNames;
    
    public FontListAdapter(Context context, int layoutResourceId, ArrayList objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.screenUtil = new DeviceHelper(this.context);
        this.fontManager = new AppHelper(this.context);
        this.fontNames = objects;
    }
    public int getCount() {
        return fontNames.size();
    }
    public long getItemId(int position) {
        return position;
    }
    /**
     * Every position is its own view type, together with getViewTypeCount returning the item
     * count. So a recycled row is only passed back to the same position and keeps its own
     * typeface.
     */
    public int getItemViewType(int position) {
        return position;
    }
    public int getViewTypeCount() {
        return getCount();
    }
    public View getView(int position, View convertView, ViewGroup parent) {
     return createFontView(position, convertView, parent);
    }
    public View getDropDownView (int position, View convertView, ViewGroup parent) {
     return createFontView(position, convertView, parent);
    }
    public View createFontView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's layout params from the XML are not applied.
            row = inflater.inflate(layoutResId, null);
        }
            TextView tvFontName = (TextView) row.findViewById(R.id.tvFontName);
        TextView tvSampleText = (TextView) row.findViewById(R.id.tvSampleText);
            String fontName = (String) fontNames.get(position);
               tvFontName.setText(fontName);
               String sampleText;
               sampleText = "Hello .. I am " + fontName.replace("_", " ") + " font";
                tvSampleText.setText(sampleText);
        // Any failure loading the typeface is swallowed, leaving the sample text in the row's
        // current typeface.
        try {
            tvSampleText.setTypeface(fontManager.getFontTypeface(context, (String) fontNames.get(position)));
        }
        catch (Exception e) {}
           
           return row;
        
    }
}
