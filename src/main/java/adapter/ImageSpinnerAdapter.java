/*
 * Feeds a Spinner from a list of Category objects, showing each category's name next to the mipmap
 * icon its icon name resolves to. The closed view and the drop-down rows both go through bindView,
 * which reuses a recycled row when one is given and otherwise inflates layoutId.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.helper.DeviceHelper;

import model.Category;

import com.teldemex.app.remindnote.R;

import java.util.ArrayList;

public class ImageSpinnerAdapter extends ArrayAdapter {

    private Activity activity;
    private ArrayList<Category> items;
    int layoutId;
    DeviceHelper imageResolver;

    public ImageSpinnerAdapter(Activity ctx, int layoutId, ArrayList<Category> objects) {
        super(ctx, layoutId, objects);
        new ArrayList<>();
        this.activity = ctx;
        this.layoutId = layoutId;
        this.items = objects;
        imageResolver = new DeviceHelper(ctx);

    }

    /**
     * The position doubles as the id, so ids stay stable only while the list order is unchanged.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    /**
     * Inflates with a null parent when no row can be reused; the row layout must contain
     * spinnerTextView and spinnerImages, and position must be within items.
     */
    public View bindView(int position, View row, ViewGroup parent) {
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutId, null);

        }


        TextView spinnerTextView = (TextView) row.findViewById(R.id.spinnerTextView);

        spinnerTextView.setText(items.get(position).getName());


        ImageView spinnerImages = (ImageView) row.findViewById(R.id.spinnerImages);

        String rowItem = items.get(position).getIconName();
        int resourceId = imageResolver.getResourceId(rowItem, "mipmap");
        spinnerImages.setImageResource(resourceId);

        return row;
    }


}
