/*
 * Lists default notifications as rows showing id, minutes, method and a readable description, and
 * lets the user erase a row. Erasing asks for confirmation, deletes the item by id through
 * DefaultNotificationDao, then replaces the content frame with a fresh NotificationManageFragment
 * for the same list type (all-day or timed) and shows a timed toast. The item list is held by
 * reference and swapped with setItems; the caller must then call notifyDataSetChanged itself, as
 * the manage fragment does.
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
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.db.DefaultNotificationDao;
import app.helper.DeviceHelper;
import app.helper.AppHelper;
import model.NotificationItem;

import java.util.ArrayList;

public class NotificationListAdapter extends RecyclerView.Adapter {

  /**
   * Reread from the app on every bind, so a toolbar theme change shows up on the next rebind.
   */
  String theme;
  RemindNoteApp app;
  int layoutResId;
  private ArrayList items;
  private Activity activity;

  DeviceHelper menuHelper;
  FragmentManager fragmentManager;
  /**
   * Builds the description text in bindItem from minutes and a method code.
   */
  CalendarSyncHelper textFormatter;
  AppHelper uiHelper;

  @Override
  public long getItemId(int position) {
    // Ids are row positions, not notification ids; the notification id comes from the item itself.
    return position;
  }

  /**
   * Caches the five child views once per inflated row, so binding does no view lookups.
   */
  public static class NotificationViewHolder extends RecyclerView.ViewHolder {
    private TextView idView;
    private TextView minutesView;
    private TextView methodView;
    private TextView textView;
    private ImageButton eraseButton;

    public NotificationViewHolder(View v) {
      super(v);
      idView =
          (TextView) v.findViewById(R.id.tvEventNotificationId);
      minutesView =
          (TextView) v.findViewById(R.id.tvEventNotificationMinutes);
      methodView =
          (TextView) v.findViewById(R.id.tvEventNotificationMethod);
      textView =
          (TextView) v.findViewById(R.id.tvEventNotificationText);
      eraseButton =
          (ImageButton) v.findViewById(R.id.ibErase);
    }

    /**
     * Static accessors for the enclosing adapter.
     */
    static TextView getIdView(NotificationViewHolder holder) {
      return holder.idView;
    }

    static TextView getMinutesView(NotificationViewHolder holder) {
      return holder.minutesView;
    }

    static TextView getMethodView(NotificationViewHolder holder) {
      return holder.methodView;
    }

    static ImageButton getEraseButton(NotificationViewHolder holder) {
      return holder.eraseButton;
    }

    static TextView getTextView(NotificationViewHolder holder) {
      return holder.textView;
    }
  }

  public NotificationListAdapter(Activity activity, int layoutResId,
                                 ArrayList items) {
    new ArrayList<>();
    this.activity = activity;
    this.layoutResId = layoutResId;
    this.items = items;

    menuHelper = new DeviceHelper(activity);
    app = (RemindNoteApp) activity.getApplicationContext();
    uiHelper = new AppHelper(activity);
    textFormatter = new CalendarSyncHelper(activity);
  }

  @Override
  public NotificationListAdapter.NotificationViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView adds the row to the parent itself.
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.manage_event_notification_list_adapter,
            parent, false);
    NotificationListAdapter.NotificationViewHolder holder = new NotificationListAdapter.NotificationViewHolder(view);
    return holder;
  }

  public void setItems(ArrayList items) {
    this.items = items;
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so the adapter can exist before any items are loaded.
    return items != null ? items.size() : 0;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    NotificationListAdapter.NotificationViewHolder holder = (NotificationListAdapter.NotificationViewHolder) viewHolder;
    bindItem(holder, position);
  }

  public void bindItem(NotificationViewHolder holder, final int position) {
    // Items come from a raw ArrayList, so every element must be a NotificationItem or this cast
    // throws ClassCastException.
    final NotificationItem item = (NotificationItem) items.get(position);

    theme = app.getToolbarType();

    final int notificationId = item.getId();
    NotificationListAdapter.NotificationViewHolder.getIdView(holder).setText(String.valueOf(notificationId));

    final int minutes = ((NotificationItem) items.get(position)).getMinutes();
    NotificationListAdapter.NotificationViewHolder.getMinutesView(holder).setText(String.valueOf(minutes));

    // A value of 1 means all-day; it picks the formatter below and the list type reopened after a
    // delete.
    final int type = ((NotificationItem) items.get(position)).getIsAllDay();

    final String method = ((NotificationItem) items.get(position)).getMethod();
    NotificationListAdapter.NotificationViewHolder.getMethodView(holder).setText(method);

    String text = "";
    // "Customize" is shown as is. Other methods map to a code: EMAIL gives 2, and ALERT or any
    // other string gives 1.
    if (!method.equals("Customize")) {
      // Everything except EMAIL is treated as method 1
      int methodNum = 1;
      if (method.equals("ALERT")) {
        methodNum = 1;
      } else if (method.equals("EMAIL")) {
        methodNum = 2;
      }
      // Example: minutes 30, method EMAIL, type 0 gives describeAlert(30, 2); the same row with
      // type 1 gives describeReminderTime(30, 2).
      if (type == 1) {
        text = textFormatter.describeReminderTime(minutes, methodNum);
      } else {
        text = textFormatter.describeAlert(minutes, methodNum);
      }
    } else {
      text = method;
    }

    NotificationListAdapter.NotificationViewHolder.getTextView(holder).setText(text);

    fragmentManager = activity.getFragmentManager();

    // Only the dark toolbar theme swaps the erase button's image; other themes keep the image from
    // the row layout.
    if (theme.equals("DARK_MODE_TOOLBAR")) {
      NotificationListAdapter.NotificationViewHolder.getEraseButton(holder).setImageResource(2131230902);
    }

    // A new listener is set on each bind, so a recycled row acts on the notificationId and type
    // captured for its current item.
    NotificationListAdapter.NotificationViewHolder.getEraseButton(holder).setOnClickListener(
        new View.OnClickListener() {

          public void onClick(View view) {

            final AlertDialog dialog =
                new AlertDialog.Builder(getActivity(NotificationListAdapter.this))
                    .setTitle(R.string.erase_event_notif_list_item)
                    .setMessage(R.string.delete_notifications_quicklist_item)
                    .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                          public void onClick(
                              DialogInterface dialog,
                              int which) {

                            final DefaultNotificationDao notificationDao =
                                new DefaultNotificationDao(getActivity(NotificationListAdapter.this));
                            // The delete comes before the fragment swap so the new fragment's DAO
                            // query no longer returns this row.
                            notificationDao.deleteDefaultNotification(notificationId);

                            Fragment newFragment = new NotificationManageFragment();
                            Bundle bundle = new Bundle();
                            // These strings match what NotificationManageFragment.onCreate reads
                            // from eventListType to pick the checked radio.
                            if (type == 1) {
                              bundle.putString("eventListType", "ALLDAY");
                            } else {
                              bundle.putString("eventListType", "NORMAL");
                            }
                            newFragment.setArguments(bundle);

                            fragmentManager = getActivity(NotificationListAdapter.this).getFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment).commit();

                            String msg = getActivity(NotificationListAdapter.this).getString(
                                R.string.event_notification_list_item_perm_del);
                            // The toast stays up for 3000 ms.
                            uiHelper.showTimedToast(getActivity(NotificationListAdapter.this), msg, 3000L);
                          }
                        }).setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                          public void onClick(
                              DialogInterface dialog,
                              int which) {
                            dialog.dismiss();
                          }
                        }).create();
            dialog.show();
            uiHelper.styleDialog(dialog, getActivity(NotificationListAdapter.this), true);
          }
        });
  }

  /**
   * Static accessor used by the anonymous listeners to reach the host activity.
   */
  static Activity getActivity(NotificationListAdapter adapter) {
    return adapter.activity;
  }
}
