/*
 * Shows calendar data as a RecyclerView list that mixes date headers (type 0) and event rows (type
 * 1), with text search and delete. getItemViewType reads each CalendarItem's type,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it from the current
 * events list. The delete button goes through deleteEventAfterAuth, which checks for a signed-in
 * account, then showDeleteConfirm, then performDelete, which removes the event through
 * CalendarSyncHelper and reloads the list fragment. The filter searches filteredEvents and swaps
 * its result into events. The shared theme field is written when a header holder is built and read
 * when an event row is bound.
 */
package app.calendar.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;
import app.helper.AppHelper;
import model.CalendarItem;
import model.EventItem;
import model.GroupHeaderItem;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Adapter for Event List
 */

public class CalendarEventAdapter extends RecyclerView.Adapter implements Filterable {
    private Activity activity;
    /**
     * The list currently displayed. The constructor keeps the caller's list object itself, while
     * setData and publishResults replace it with another list.
     */
    private ArrayList events = new ArrayList();
    /**
     * Source list the filter searches. setData fills it with a copy; if it is still empty at the
     * first filter run, it is pointed at events.
     */
    private ArrayList filteredEvents = new ArrayList();
    private Hashtable eventMap = new Hashtable();
    private ArrayList pendingEvents = new ArrayList();
    RemindNoteApp app;
    DeviceHelper eventHelper;
    private ThemeHelper settingsHelper;
    CalendarSyncHelper eventStore;
    private DateFormatter dateFormatter;
    Fragment currentFragment = null;
    FragmentManager fragmentManager;
    int resourceId;
    /**
     * Assigned only in the HeaderViewHolder constructor, from the app's toolbar type; event rows
     * read it when setting up their delete button.
     */
    String theme;
    private GoogleSignInAccount account;
    AppHelper messageHelper;

    public CalendarEventAdapter(
            Activity act,
            int textViewResourceId,
            ArrayList objects
    ) {

        this.activity = act;
        this.resourceId = textViewResourceId;
        this.events = objects;
        this.eventHelper = new DeviceHelper(activity);
        this.settingsHelper = new ThemeHelper(activity);
        this.eventStore = new CalendarSyncHelper(activity);
        this.messageHelper = new AppHelper(activity);
        this.dateFormatter = new DateFormatter(activity);
        this.app = (RemindNoteApp) act.getApplicationContext();
    }

    /**
     * OK deletes the given event through performDelete; Cancel only closes the dialog.
     */
    private void showDeleteConfirm(final long eventId, final String calledFrom) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.del_event)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.del_event_quest_all)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int id
                    ) {
                        performDelete(eventId, calledFrom);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int id
                    ) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        messageHelper.styleDialog(alertDialog, activity, true);
    }

    /**
     * The account is read from the application on every call, so a sign-in made since the last
     * press is seen. With no account, the sign-in prompt starts with request code 111, and nothing
     * here retries the delete afterwards.
     */
    private void deleteEventAfterAuth(
            long eventId,
            String calledFrom
    ) {
        // check for a signed-in account
        app = (RemindNoteApp) activity.getApplicationContext();
        account = app.getSignInAccount();
        if (account != null) {
            showDeleteConfirm(eventId, calledFrom);
        } else {
            // user is not signed in yet, therefore first authenticate the user
            messageHelper.promptSignIn(activity, 111);
        }
    }

    /**
     * Deletes through CalendarSyncHelper and reports the outcome in a 3-second toast. It then
     * replaces the content frame with a new CalendarEventListFragment, even when no row was
     * deleted.
     */
    private void performDelete(
            long eventId,
            String calledFrom
    ) {
        long rows = 0;
        String message;
        if (fragmentManager == null) {
            fragmentManager = activity.getFragmentManager();
        }

        rows = eventStore.deleteEvent(eventId);

        // A count above zero means at least one row was removed; zero shows the "no event to
        // delete" message.
        if (rows > 0) {
            message = activity.getResources().getString(R.string.delete_success);
            messageHelper.showTimedToast(activity, message, 3000L);
        } else {
            message = activity.getResources().getString(R.string.no_event_to_delete);
            messageHelper.showTimedToast(activity, message, 3000L);
        }
        currentFragment = new CalendarEventListFragment();
        fragmentManager = activity.getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();
    }

    /**
     * Copies the input into both lists, so later changes to the caller's list do not reach the
     * adapter. It does not notify the RecyclerView; the caller has to trigger a refresh.
     */
    public void setData(ArrayList events) {
        this.events = new ArrayList(events);
        this.filteredEvents = new ArrayList(events);
    }

    @Override
    public int getItemCount() {
        // events can be null after a filter run with a null constraint; that case counts as an
        // empty list.
        return events != null ? events.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item ID, so IDs follow the row's place and not the event.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type selects the holder in onCreateViewHolder: 0 is a header, 1 is an event row.
        return ((CalendarItem) events.get(position)).getType();
    }

    /**
     * Filter Job
     */
    @Override
    public Filter getFilter() {
        Filter searchFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filteredResults = new FilterResults();
                ArrayList<CalendarItem> tempList = new ArrayList<>();

                // After this line both fields refer to the same list object, so a filter run
                // before setData searches the constructor's list.
                if (filteredEvents.size() == 0) {
                    filteredEvents = events;
                }

                // search for events
                if (constraint != null) {
                    if (filteredEvents != null && filteredEvents.size() > 0) {

                        // Headers are always kept. For example, with a query "gym" over a header
                        // "Mon", an event "Gym class" and an event "Dentist", the result is the
                        // header and "Gym class". A header whose events all fail to match stays in
                        // the result with nothing under it.
                        for (CalendarItem event : (ArrayList<CalendarItem>) filteredEvents) {

                            String eventName = "";
                            String eventDesc = "";
                            String eventDate = "";

                            // Only event items fill the three fields. Other items keep empty
                            // strings and are kept only by the type-0 test.
                            if (event.getType() == 1) {
                                EventItem calEvent = (EventItem) event;
                                eventName = calEvent.getEvent().getTitle();
                                eventDesc = calEvent.getEvent().getDescription();
                                eventDate = dateFormatter.formatDayNameDate(calEvent.getEvent().getBegin());
                            }

                            // Title, description and formatted begin date are compared in lower
                            // case under the default locale. An empty query is contained in every
                            // string, so it keeps every event.
                            if ((eventName != null) && eventName.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())) ||
                                    (eventDesc != null) && eventDesc.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))
                                    || (eventDate != null) && eventDate.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())) ||
                                    event.getType() == 0) {
                                tempList.add(event);
                            }

                        }
                    }

                    // values is set only for a non-null constraint. For a null constraint it stays
                    // null, publishResults then sets events to null, and the list shows no rows.
                    filteredResults.values = tempList;
                }

                return filteredResults;
            }

            /**
             * Notify about filtered list to ui
             */
            @Override
            protected void publishResults(
                    CharSequence constraint,
                    FilterResults results
            ) {

                // refresh the list with filtered data
                events = (ArrayList) results.values;
                // A full refresh, since the filtered list can differ anywhere from the old one.
                notifyDataSetChanged();

            }
        };
        return searchFilter;
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder viewHolder,
            int position
    ) {
        // Any exception while binding is printed, and an event row is left without its duration,
        // click action or delete button.
        try {
            // The holder's type is the one it was created with, so the cast below matches the
            // holder's class.
            int lbl = viewHolder.getItemViewType();
            switch (lbl) {
                case 1:
                    final EventItem eventItem = (EventItem) events.get(position);

                    final EventViewHolder vhItem = (EventViewHolder) viewHolder;
                    vhItem.idText.setText(String.valueOf(eventItem.getEvent().getEventId()));
                    vhItem.nameText.setText(eventItem.getEvent().getTitle());
                    // Events that began before the current time are dimmed to 60% opacity. The
                    // else branch resets a recycled row to full opacity.
                    if (eventItem.getEvent().getBegin() < Calendar.getInstance().getTimeInMillis()) {
                        vhItem.layout.setAlpha(Float.valueOf("0.6"));
                    } else {
                        vhItem.layout.setAlpha(1.0f);
                    }
                    // Only items from the calendar named "Events" show a duration, open a detail
                    // view on click and offer delete. Rows from other calendars hide the duration
                    // and the delete button, and their click does nothing.
                    if (eventItem.getEvent().getCalendarName().equals("Events")) {
                        vhItem.durationText.setVisibility(View.VISIBLE);
                        vhItem.durationText.setText(eventItem.getEvent().getEventTime());
                    } else {
                        vhItem.durationText.setVisibility(View.GONE);
                    }
                    // The listener captures this bind's item and is replaced on every bind, so a
                    // recycled row opens the event it now shows.
                    vhItem.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (eventItem.getEvent().getCalendarName().equals("Events")) {
                                Bundle args = new Bundle();
                                // EventViewFragment receives the event ID and its begin and end
                                // times under these keys.
                                args.putLong("eventId", eventItem.getEvent().getEventId());
                                args.putLong("beginTime", eventItem.getEvent().getBegin());
                                args.putLong("endTime", eventItem.getEvent().getEnd());
                                fragmentManager = activity.getFragmentManager();
                                Fragment frg = new EventViewFragment();
                                frg.setArguments(args);
                                fragmentManager.beginTransaction().replace(R.id.content_frame, frg).commit();
                            }
                        }

                    });
                    if (eventItem.getEvent().getCalendarName().equals("Events")) {
                        // In the dark toolbar theme the delete icon is swapped for the grey
                        // variant.
                        if (theme.equals("DARK_MODE_TOOLBAR")) {
                            vhItem.deleteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_grey800_24dp, 0, 0, 0);
                        }
                        vhItem.deleteButton.setVisibility(View.VISIBLE);
                        vhItem.deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteEventAfterAuth(eventItem.getEvent().getEventId(), eventItem.getEvent().getCalendarName());
                            }

                        });
                    } else {
                        vhItem.deleteButton.setVisibility(View.GONE);
                    }
                    break;
                case 0:
                    final GroupHeaderItem itemHeader = (GroupHeaderItem) events.get(position);

                    // header widget
                    final HeaderViewHolder vhGroup = (HeaderViewHolder) viewHolder;
                    vhGroup.dateText.setText(itemHeader.getTitle());
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (viewHolder instanceof EventViewHolder) {
                EventViewHolder failedHolder = (EventViewHolder) viewHolder;
                failedHolder.durationText.setVisibility(View.GONE);
                failedHolder.layout.setOnClickListener(null);
                failedHolder.deleteButton.setVisibility(View.GONE);
                failedHolder.deleteButton.setOnClickListener(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup,
            int i
    ) {
        // A view type other than 0 or 1 leaves this null.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        switch (i) {
            case 0:
                View viewSectionHeader = layoutInflater.inflate(R.layout.cal_event_list_item_header_adapter, viewGroup, false);
                viewHolder = new HeaderViewHolder(viewSectionHeader);
                break;
            case 1:
                View item = layoutInflater.inflate(R.layout.cal_event_list_item_row_adapter, viewGroup, false);
                viewHolder = new EventViewHolder(item);
                break;
        }
        return viewHolder;
    }

    class EventViewHolder extends RecyclerView.ViewHolder {
        private TextView idText;
        private TextView nameText;
        private RelativeLayout layout;
        private TextView durationText;
        private Button deleteButton;

        public EventViewHolder(View itemView) {
            super(itemView);
            this.idText = (TextView) itemView.findViewById(R.id.tvCalEventId);
            this.nameText = (TextView) itemView.findViewById(R.id.tvCalEventName);
            this.layout = (RelativeLayout) itemView.findViewById(R.id.rlCalEventLayout);
            this.durationText = (TextView) itemView.findViewById(R.id.tvCalEventDurationText);
            // setTextSize(float) takes scaled pixels, so this is 12 sp.
            this.durationText.setTextSize(12);
            this.deleteButton = (Button) itemView.findViewById(R.id.bDelete);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.dateText = (TextView) itemView.findViewById(R.id.tvHeaderDate);
            // Writes the adapter-wide theme field as each header holder is built. The dark theme
            // colors the date with the accent color; other themes use the helper's text color.
            theme = app.getToolbarType();
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                dateText.setTextColor(settingsHelper.getAccentColor(activity));
            } else {
                settingsHelper.applyTextColor(activity, dateText);
            }
        }

    }
}
