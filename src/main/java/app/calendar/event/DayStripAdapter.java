/*
 * Feeds a horizontal RecyclerView with one cell per DayItem, showing the day number and day name.
 * bindDay bolds the cell for today and draws Sundays in red; all other cells use the theme's text
 * color, which is read once when the adapter is built. The constructor uses the caller's list as
 * is, while setDays swaps in a copy.
 */
package app.calendar.event;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helper.DateFormatter;
import app.helper.ThemeHelper;
import model.DayItem;

import com.teldemex.app.remindnote.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adapter for Horizontal Day Strip
 */

public class DayStripAdapter extends RecyclerView.Adapter {
    private ArrayList days;
    private DateFormatter dateFormatter;
    Activity activity;
    View currentView;
    ThemeHelper settingsHelper;
    int defaultTextColor;


    public DayStripAdapter(Activity acc, ArrayList calDays) {
        this.activity = acc;
        // The caller's list object is kept as is, so later changes to it show up on the next bind.
        this.days = calDays;
        this.settingsHelper = new ThemeHelper(activity);
        this.dateFormatter = new DateFormatter(activity);
        // Read once here, so a theme change later is not picked up by this adapter.
        this.defaultTextColor = settingsHelper.getTextColor(activity);
    }

    /**
     * Copies the input and does not notify; the caller must refresh the RecyclerView.
     */
    public void setDays(ArrayList days) {
        this.days = new ArrayList(days);
    }

    @Override
    public int getItemCount() {
        return days != null ? days.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The base implementation returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final DayViewHolder vhItem = (DayViewHolder) viewHolder;
        bindDay(vhItem, position);
    }

    /**
     * Today is found by comparing the item's date label with today's date formatted by
     * formatDayNameDate, so labels must come from that same format to match. Both branches set
     * typeface and color because holders are recycled; without the else branches, a reused cell
     * would keep the bold type or red color of an earlier day.
     */
    public void bindDay(DayViewHolder holder, final int position) {
        try {
            //highlight today
            if (((DayItem)days.get(position)).getDateLabel().equals(dateFormatter.formatDayNameDate(Calendar.getInstance().getTimeInMillis()))) {
                holder.dayNumText.setTypeface(holder.dayNumText.getTypeface(), Typeface.BOLD);
                holder.dayText.setTypeface(holder.dayNumText.getTypeface(), Typeface.BOLD);
            } else { //regular font
                holder.dayNumText.setTypeface(Typeface.create(holder.dayNumText.getTypeface(), Typeface.NORMAL));
                holder.dayText.setTypeface(holder.dayNumText.getTypeface(), Typeface.NORMAL);
            }

            //sundays in red
            if (((DayItem)days.get(position)).getDayName().toUpperCase().equals("SUN")) {
                holder.dayNumText.setTextColor(activity.getResources().getColor(R.color.red_a400_colorAccent));
                holder.dayText.setTextColor(activity.getResources().getColor(R.color.red_a400_colorAccent));
            } else {
                holder.dayNumText.setTextColor(defaultTextColor);
                holder.dayText.setTextColor(defaultTextColor);
            }


            // assign various properties of the object to the respective views
            holder.dayNumText.setText(String.valueOf(((DayItem)days.get(position)).getDayOfMonth()));
            holder.dayText.setText(((DayItem)days.get(position)).getDayName());
            selectedPosition = position;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Holds the most recently inflated cell.
        currentView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.hor_cal_list_item, viewGroup, false);
        DayViewHolder viewHolder = new DayViewHolder(currentView);
        return viewHolder;
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        private TextView dayNumText;
        private TextView dayText;
        private LinearLayout dayLayout;

        public DayViewHolder(View itemView) {
            super(itemView);
            this.dayNumText = (TextView) itemView.findViewById(R.id.tvDayNum);
            this.dayText = (TextView) itemView.findViewById(R.id.tvDayText);
            this.dayLayout = (LinearLayout) itemView.findViewById(R.id.llCalDay);
        }

    }
    private int selectedPosition = -1;


}
