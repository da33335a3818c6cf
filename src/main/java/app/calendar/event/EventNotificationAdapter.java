/*
 * An ArrayAdapter that shows NotificationItem reminders as rows of ID, minutes, method and a
 * readable description. getView and getDropDownView both go through bindView, so list and
 * drop-down rows look the same. The description comes from CalendarSyncHelper and depends on the
 * item's method and all-day flag. The toolbar theme is read once in the constructor and decides
 * the tick icon's variant.
 */
package app.calendar.event;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.helper.DeviceHelper;
import app.helper.AppHelper;
import model.NotificationItem;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import java.util.ArrayList;

/**
 * Adapter for the event notification list
 */

public class EventNotificationAdapter extends ArrayAdapter {
    private Activity activity;
    ArrayList items;
    int layoutId;
    DeviceHelper eventHelper;
    CalendarSyncHelper eventStore;
    AppHelper messageHelper;
    RemindNoteApp app;
    String theme;

    public EventNotificationAdapter(Activity act, int textViewResourceId, ArrayList objects) {
        super(act, textViewResourceId, objects);
        this.activity = act;
        this.layoutId = textViewResourceId;
        this.eventHelper = new DeviceHelper(activity);
        this.messageHelper = new AppHelper(activity);
        this.items = objects;
        this.eventStore = new CalendarSyncHelper(activity);
        // app is still null at this point in a new instance, so it is fetched from the activity's
        // application context.
        if (app == null) {
            app = (RemindNoteApp) act.getApplicationContext();
        }
        theme = app.getToolbarType();
    }

    public View bindView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused; only a missing one is inflated, with no parent, from
        // the layout passed to the constructor.
        if(convertView == null) {
            LayoutInflater viewInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = viewInflater.inflate(layoutId, null);
        }

        TextView idText = (TextView)convertView.findViewById(R.id.tvEventNotificationId);
        TextView minText = (TextView)convertView.findViewById(R.id.tvEventNotificationMinutes);
        TextView methodText = (TextView)convertView.findViewById(R.id.tvEventNotificationMethod);
        TextView notifText = (TextView)convertView.findViewById(R.id.tvEventNotificationText);
        ImageView tick = (ImageView)convertView.findViewById(R.id.ivTick);
        if(theme.equals("DARK_MODE_TOOLBAR")) {
            tick.setImageResource(R.drawable.ic_done_grey800_24dp);
        }
        // Whichever icon is chosen, the tick is hidden on every bind.
        tick.setVisibility(View.INVISIBLE); //make it invisible always

        // text view for events notification items (NotificationItem object)
        // assign various properties of the object to the respective views
        idText.setText(String.valueOf(((NotificationItem)items.get(position)).getId()));

        int minutes = ((NotificationItem)items.get(position)).getMinutes();
        minText.setText(String.valueOf(minutes));

        int isTime = ((NotificationItem)items.get(position)).getIsAllDay();
        String method = ((NotificationItem)items.get(position)).getMethod();
        methodText.setText(method);

        String info = method;
        // A "Customize" item shows its method text unchanged. Other methods become a numeric code:
        // "EMAIL" gives 2, while "ALERT" and any other name give 1.
        if (!method.equals("Customize")) {
            //convert meaningful words to db 1 for popup 2 for email
            int methodValue = 1;
            if (method.equals("ALERT")){
                methodValue = 1;
            } else if (method.equals("EMAIL")){
                methodValue = 2;
            }

            // An all-day flag of 1 uses describeReminderTime; any other value uses describeAlert.
            // For example, 30 minutes with "EMAIL" and a flag of 0 calls describeAlert(30, 2).
            if (isTime == 1){
                info = eventStore.describeReminderTime(minutes, methodValue);
            } else {
                info = eventStore.describeAlert(minutes, methodValue);
            }
        }
        notifText.setText(info);


        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row ID.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type; bindView sets every field, so any recycled row can be reused.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // This must agree with getItemViewType: there is a single type, numbered 0.
        return 1;
    }
}
