/*
 * Supplies the rows of an action menu list from two parallel arrays, where row i shows labels[i]
 * as text and icons[i] as an image resource. The constructor fetches a layout inflater from the
 * activity, and getView uses it to build each row from R.layout.custom_action_menu.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

public class ActionMenuAdapter extends BaseAdapter {

    /**
     * Static, so every instance shares one inflater and each new adapter replaces it with one from
     * its own activity.
     */
    private static LayoutInflater inflater;
    private Activity activity;
    int[] icons;
    String[] labels;
    RemindNoteApp app;

    public ActionMenuAdapter(Activity activity,
                             int[] icons, String[] labels, RemindNoteApp app) {

        this.activity = activity;
        this.app = app;
        this.icons = icons;
        this.labels = labels;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count comes from labels only, so icons must hold at least as many entries or
        // getView throws ArrayIndexOutOfBoundsException.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a label or icon, so callers get an Integer equal to the
        // index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();
        View rowView;
        // A new row is inflated on every call and convertView is never reused, so no row state
        // carries over between positions.
        rowView = inflater.inflate(R.layout.custom_action_menu, null);

        holder.label = (TextView) rowView.findViewById(R.id.tvActionItemText);
        holder.icon = (ImageView) rowView.findViewById(R.id.ivActionItem);

        holder.label.setText(labels[position]);
        holder.icon.setImageResource(icons[position]);
        return rowView;
    }

    /**
     * Holds the two child views of a row. getView fills a fresh holder each time and never
     * attaches it to the row view.
     */
    public class ViewHolder {

        TextView label;
        ImageView icon;
    }
}
