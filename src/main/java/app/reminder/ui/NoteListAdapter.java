/*
 * Binds a list of Note objects to RecyclerView rows and wires every per-row action. Each bind
 * reads extra data for the note from several DAOs: category, checklist items, voice file, picture
 * and drawing. Star, checkbox, greet, menu and row clicks write through DAOs or helpers, then
 * mostly replace the fragment in R.id.content_frame so a new fragment redraws the list. The notes
 * field is the list being shown, and allNotes is the unfiltered source that getFilter searches.
 * Swipe support comes through archiveNote and moveItem, which change notes in place and notify the
 * adapter.
 */
package app.reminder.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.archived.ArchivedFragment;
import app.compose.GreetingSmsFragment;
import app.db.DrawingDao;
import app.db.NoteCategoryDao;
import app.db.NoteDao;
import app.db.NoteListItemDao;
import app.db.PicDao;
import app.db.VoiceFileDao;
import app.deleted.DeletedNotesFragment;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.NoteDatabaseHelper;
import app.helper.SwipeDeleteCallback;
import app.helper.ThemeHelper;
import app.helper.AppHelper;
import model.Category;
import model.ChecklistItem;
import model.DrawingRecord;
import model.Note;
import model.NoteImage;
import model.VoiceFile;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class NoteListAdapter extends RecyclerView.Adapter implements Filterable, SwipeDeleteCallback.SwipeAdapter {

    private Activity activity;
    private DateFormatter noteHelper;
    int layoutResId;
    /**
     * The list currently shown: positions given to bindNote, archiveNote and moveItem index into
     * it, and publishResults replaces it with filter output, which may be null.
     */
    ArrayList notes = new ArrayList();
    /**
     * The unfiltered source for searches. It stays empty until setNotes is called or the first
     * filter run adopts the current notes list.
     */
    ArrayList allNotes = new ArrayList();
    ArrayList<View> itemViews = new ArrayList<View>();
    boolean enabled;
    /**
     * Holds the drawing decoded by the latest bind. It is set to null before an overlay attempt,
     * so a failed overlay shows an empty image rather than another row's drawing.
     */
    Bitmap drawingBitmap;
    FragmentManager fragmentManager;
    /**
     * Replaced with a fresh Bundle by every navigation method and by showNoteMenu. Only the
     * archived and deleted paths attach it to a fragment.
     */
    Bundle args;
    ArrayList tempList;
    SharedPreferences prefs;
    ArrayList checklistItems;
    /**
     * Scratch references reused for each checklist row in bindNote. The checkbox listener reads
     * its item id from the view's tag, not from these fields.
     */
    CheckBox selectBox;
    TextView itemNameView;
    String themeName;
    AppHelper uiHelper;
    NoteDatabaseHelper settings;
    DeviceHelper resourceResolver;
    ThemeHelper imageLoader;
    RemindNoteApp app;

    /**
     * themeName is read from the toolbar type once, here. Later changes to it do not reach the
     * icon choice made in bindNote.
     */
    public NoteListAdapter(Activity activity, int layoutResId, ArrayList notes,
            RemindNoteApp appContext) {
        tempList = new ArrayList();
        enabled = false;
        this.activity = activity;
        this.layoutResId = layoutResId;
        // Keeps the caller's list by reference, so changes the adapter makes with remove or swap
        // are visible to whoever passed it. allNotes stays empty here.
        this.notes = notes;
        this.settings =NoteDatabaseHelper.getInstance(activity);
        this.noteHelper = new DateFormatter(this.activity);
        this.imageLoader = new ThemeHelper(this.activity);
        this.resourceResolver = new DeviceHelper(this.activity);
        this.app = appContext;
        this.uiHelper = new AppHelper(activity);
        this.themeName = appContext.getToolbarType();
    }
    /**
     * Swaps the content frame to a new NotesListFragment with no arguments and no back-stack
     * entry, then marks the notes item in the navigation drawer.
     */
    private void openActiveNotes() {
        Fragment fragment = new NotesListFragment();
        this.args = new Bundle();
        this.fragmentManager = this.activity.getFragmentManager();
        fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .commit();
        uiHelper.setNavCheckedItem(this.activity, R.id.nav_notes);
    }

    private void openArchivedNotes() {
        Fragment fragment = new ArchivedFragment();
        this.args = new Bundle();
        this.args.putString("noteStatusType", "ArchivedNote"); // Set the parameters
        fragment.setArguments(args); // Set the arguments
        this.fragmentManager = this.activity.getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
        uiHelper.setNavCheckedItem(this.activity, R.id.nav_archived);
    }

    private void openDeletedNotes() {
        Fragment fragment = new DeletedNotesFragment();
        this.args = new Bundle();
        this.args.putString("noteStatusType", "DeletedNote"); // Set the parameters
        fragment.setArguments(args); // Set the arguments
        this.fragmentManager = this.activity.getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
        uiHelper.setNavCheckedItem(this.activity, R.id.nav_deleted);
    }

    /**
     * Routes to a list by exact, case-sensitive status. Any value other than "Archived" or
     * "Deleted", "Active" included, opens the active list. A null status throws from equals.
     */
    private void openNotesByStatus(final String status) {
        if (status.equals("Archived")) {
            openArchivedNotes();
        } else if(status.equals("Deleted")) {
            openDeletedNotes();
        } else {
            openActiveNotes();
        }
    }

    // Shows only the menu entries that apply to a note in the given status
    private void configureMenu(PopupMenu menu, String status) {
        if (status.equals("Active")) {
            menu.getMenu().findItem(R.id.make_copy).setVisible(true);
            menu.getMenu().findItem(R.id.unarchive).setVisible(false);
            menu.getMenu().findItem(R.id.restore_note).setVisible(false);
            menu.getMenu().findItem(R.id.delete).setVisible(true);
            menu.getMenu().findItem(R.id.erase).setVisible(false);
            menu.getMenu().findItem(R.id.edit).setVisible(true);
        } else if (status.equals("Archived")) {
            menu.getMenu().findItem(R.id.make_copy).setVisible(true);
            menu.getMenu().findItem(R.id.unarchive).setVisible(true);
            menu.getMenu().findItem(R.id.restore_note).setVisible(false);
            menu.getMenu().findItem(R.id.delete).setVisible(true);
            menu.getMenu().findItem(R.id.erase).setVisible(false);
            menu.getMenu().findItem(R.id.edit).setVisible(false);
        } else if (status.equals("Deleted")) {
            menu.getMenu().findItem(R.id.make_copy).setVisible(false);
            menu.getMenu().findItem(R.id.unarchive).setVisible(false);
            menu.getMenu().findItem(R.id.restore_note).setVisible(true);
            menu.getMenu().findItem(R.id.delete).setVisible(false);
            menu.getMenu().findItem(R.id.erase).setVisible(true);
            menu.getMenu().findItem(R.id.edit).setVisible(false);
        } else {
            menu.getMenu().findItem(R.id.make_copy).setVisible(false);
            menu.getMenu().findItem(R.id.unarchive).setVisible(false);
            menu.getMenu().findItem(R.id.restore_note).setVisible(false);
            menu.getMenu().findItem(R.id.delete).setVisible(false);
            menu.getMenu().findItem(R.id.erase).setVisible(false);
            menu.getMenu().findItem(R.id.edit).setVisible(false);
        }
    }
    

    /**
     * Looks up each row's child views once, when the row is inflated, so bindNote only sets values
     * on them. Every id must exist in the layoutResId layout, or bindNote will hit a null view.
     */
    public static class NoteViewHolder extends  RecyclerView.ViewHolder {
        private LinearLayout mainLayout;
        private TextView noteIdView;
        private TextView nameView;
        private TextView detailsView;
        private ImageButton selectButton;
        private ImageButton starButton;
        private ImageButton greetButton;
        private ImageView drawingView;
        private ImageView reminderHintView;
        private ImageView catView;
        private ImageView audioView;
        private TextView voiceInfoView;
        private TextView extraInfoView;
        private LinearLayout rowsLayout;

        public NoteViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.llMain);
            noteIdView = view.findViewById(R.id.tvNoteId);
            nameView = view.findViewById(R.id.tvNotesName);
            starButton = view.findViewById(R.id.ibStar);
            greetButton = view.findViewById(R.id.ibGreet);
            detailsView = view.findViewById(R.id.tvNotesDetails);
            selectButton = view.findViewById(R.id.ibSelectAction);
            reminderHintView = view.findViewById(R.id.ivReminderHintRetrieved);
            drawingView = view.findViewById(R.id.ivDrawingImage);
            catView = view.findViewById(R.id.ivCatImage);
            audioView = view.findViewById(R.id.ivAudio);
            voiceInfoView = view.findViewById(R.id.tvVoiceInfo);

            extraInfoView = view.findViewById(R.id.tvExtraInfo);
            rowsLayout = view.findViewById(R.id.notelistitem_rows_layout);
        }


    }


    /**
     * Builds the overflow menu for one note and handles its clicks. noteId and status are the
     * values captured when the row was bound, not read again at click time.
     */
    private void showNoteMenu(View v, final int noteId, final String status) {
        PopupMenu menu = new PopupMenu(this.activity, v);
        MenuInflater menuInflater = menu.getMenuInflater();
        menuInflater.inflate(R.menu.context_menu, menu.getMenu());

        // Replaces the app field with the application context cast to the app class. This throws
        // ClassCastException if the application is of another type.
        app = (RemindNoteApp) activity.getApplicationContext();
        app.setOptionsMenu(menu);
        this.args = new Bundle();
        configureMenu(menu, status);

        menu.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Opens the editor for this note and adds it to the back stack, so
                            // Back returns to the list.
                            case R.id.edit:
                                Bundle args = new Bundle();
                                args.putInt("noteId", noteId);
                                // Create a new NoteEditFragment and set the arguments
                                NoteEditFragment fragment = new NoteEditFragment();
                                fragment.setArguments(args);
                                fragmentManager = activity.getFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.content_frame, fragment)
                                        .addToBackStack(null)
                                        .commit();
                                break;
                            // Trashes the note, then reloads the list matching its status so the
                            // row disappears. The confirmation toast shows for 4000 ms.
                            case R.id.delete:
                                NoteDao noteDb = new NoteDao(activity);
                                noteDb.moveNoteToTrash(noteId);
                                uiHelper.resetNavItemColors(activity);
                                if (status.equals("Active")) {
                                    openActiveNotes();
                                } else if (status.equals("Archived")) {
                                    openArchivedNotes();
                                } else if(status.equals("Deleted")) {
                                    openDeletedNotes();
                                }
                                String msg = activity.getResources()
                                        .getString(R.string.del_note_7_days_message);
                                int duration = 4000;
                                uiHelper.showTimedToast(activity, msg, duration);
                                break;
                            // Calls restoreNoteFromTrash for the note, then reloads the archived
                            // list so it leaves that view.
                            case R.id.unarchive:
                                NoteDao unarchiveNoteDb = new NoteDao(activity);
                                unarchiveNoteDb.restoreNoteFromTrash(noteId);
                                openArchivedNotes();
                                String unarchivedMsg = activity.getResources()
                                        .getString(R.string.note_unarchived);
                                int unarchivedDuration = 3000;
                                uiHelper.showTimedToast(activity, unarchivedMsg,unarchivedDuration);
                                break;

                            // Duplicates the note through the helper. notifyDataSetChanged only
                            // redraws the current list; the copy appears once the status's list
                            // fragment is reopened below.
                            case R.id.make_copy:
                                uiHelper.duplicateNote(activity, noteId);
                                notifyDataSetChanged();
                                if (status.equals("Active")) {
                                    String copyMsg = activity.getResources()
                                            .getString(R.string.note_copied);
                                    int copyDuration = 3000;
                                    uiHelper.showTimedToast(activity, copyMsg, copyDuration);
                                    openActiveNotes();
                                } else if (status.equals("Archived")) {
                                    String archiveCopyMsg = activity.getResources()
                                            .getString(R.string.archived_note_copied);
                                    int archiveCopyDuration = 3000;
                                    uiHelper.showTimedToast(activity, archiveCopyMsg, archiveCopyDuration);
                                    openArchivedNotes();
                                }	else if (status.equals("Deleted")) {
                                    String copyMsg = activity.getResources()
                                            .getString(R.string.deleted_note_copied);
                                    int copyDuration = 4000;
                                    uiHelper.showTimedToast(activity, copyMsg, copyDuration);
                                    openDeletedNotes();
                                }
                                break;
                            // Calls unarchiveNote for the note, then reloads the deleted list.
                            case R.id.restore_note:
                                NoteDao restoreNoteDb = new NoteDao(activity);
                                restoreNoteDb.unarchiveNote(noteId);
                                openDeletedNotes();
                                String restoredMsg = activity.getString(R.string.note_restored);
                                int restoredDuration = 3000;
                                uiHelper.showTimedToast(activity, restoredMsg, restoredDuration);


                                break;
                            // Permanent removal happens only after OK in this dialog. Cancel just
                            // dismisses it and leaves the note untouched.
                            case R.id.erase:
                                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.erase_note)
                                        .setMessage(R.string.alert_quest)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                NoteDao noteDb = new NoteDao(activity);
                                                noteDb.deleteNote(noteId);

                                                openDeletedNotes();
                                                String msg = activity.getString(R.string.note_perm_del);
                                                int duration = 3000;
                                                uiHelper.showTimedToast(activity, msg, duration);
                                            }
                                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                                dialog.show();
                                // Styling runs after show(), because an AlertDialog builds its
                                // content views when it is shown.
                                uiHelper.styleDialog(dialog, activity, true);
                                break;
                            default:
                                break;

                        }
                        // Returns false for every item, handled or not. Each case has already done
                        // its work by this point.
                        return false;
                    }
                }
        );
        menu.show();
    }

    /**
     * Fills one recycled row from notes[pos]. It runs five DAO lookups on the calling thread for
     * every bind. Each optional view is hidden first, then shown again only when this note has the
     * matching data.
     */
    public void bindNote(NoteViewHolder holder, int pos) {
        // Reset the recycled views
        holder.rowsLayout.setVisibility(View.GONE);
        // Drops the checklist rows added for the previous note bound to this holder, so rows do
        // not pile up.
        holder.rowsLayout.removeAllViewsInLayout();
        holder.extraInfoView.setVisibility(View.GONE);
        holder.reminderHintView.setImageBitmap(null);
        holder.reminderHintView.setVisibility(View.GONE);
        holder.drawingView.setImageBitmap(null);
        holder.drawingView.setVisibility(View.GONE);

        // Icon swap for the dark toolbar theme. themeName is fixed for the adapter's life, so rows
        // never need switching back.
        if(themeName.equals("DARK_MODE_TOOLBAR")) {
            holder.selectButton.setImageResource(2131231336);
            holder.audioView.setImageResource(2131230908);
        }

        Note note = (Note) notes.get(pos);
        final int noteId = note.getId();
        final String status = note.getStatus();

        String noteName = note.getTitle();
        String noteDetails = note.getDetails();
        final int starred = note.getStarred();
        int categoryId = note.getCategoryId();
        NoteCategoryDao categoryDb = new NoteCategoryDao(activity);

        // The result is used without a null check, so every note's categoryId must match a stored
        // category.
        Category category = categoryDb.getCategoryById(categoryId);
        String category_name = category.getName();
        String category_icon = category.getIconName();

        int noteTitleSize = 0;
        int noteDetailsSize = 0;

        // Sizes are read on every bind. A missing key yields the default 0, which means "not set"
        // and falls back to 15sp below. For example, a stored 18 gives 18sp, and no entry gives
        // 15sp.
        prefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
        noteTitleSize = prefs.getInt("prefCustomNoteTitleSize",noteTitleSize);
        noteDetailsSize = prefs.getInt("prefCustomNoteDetailSize",noteDetailsSize);

        holder.noteIdView.setText(String.valueOf(noteId));
        // A null or empty title hides the title view entirely.
        if(noteName == null || noteName.equals("") ) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(noteName);
            if(noteTitleSize == 0)
                holder.nameView.setTextSize(15);
            else
            holder.nameView.setTextSize((float) noteTitleSize);
        }
        holder.audioView.setVisibility(View.GONE);
        
        checklistItems = new ArrayList();
        NoteListItemDao noteItemDb = new NoteListItemDao(this.activity);
        // The empty list made just above is replaced at once by the DAO result.
        checklistItems = noteItemDb.getItemsForNote(noteId);
        VoiceFileDao voiceItemDb = new VoiceFileDao(this.activity);
        VoiceFile voiceFile = voiceItemDb.findByNoteId(noteId);
        
        // The category's icon name is resolved to a mipmap resource id. A null name uses the
        // general category icon.
        if(category_icon != null) {
            holder.catView.setImageResource(resourceResolver.getResourceId(category_icon, "mipmap"));
        } else {
            holder.catView.setImageResource(R.mipmap.ic_cat_general);
        }

        // The greet button appears only for categories named exactly "Birthday" or "Anniversary".
        // It opens the greeting screen for this note without a back-stack entry.
        if(category_name.equals("Birthday") || category_name.equals("Anniversary") ) {
            holder.greetButton.setVisibility(View.VISIBLE);
            holder.greetButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    uiHelper.resetNavItemColors(activity);
                    Bundle argsGreet = new Bundle();
                    argsGreet.putInt("noteId", noteId);
                    uiHelper.setNavCheckedItem(activity, R.id.nav_sms_or_chat);
                    Fragment fragment = new GreetingSmsFragment();
                    fragment.setArguments(argsGreet);
                    fragmentManager = activity.getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment)
                            .commit();

                }
            });
        }
        else
        {
            holder.greetButton.setVisibility(View.GONE);
        }

        // Applied again here whether or not the title is visible.
        if(noteTitleSize == 0)
            holder.nameView.setTextSize(15);
        else
            holder.nameView.setTextSize((float) noteTitleSize);

        int detailsLength = 0;
        if (noteDetails != null && !noteDetails.equals("")) {
            detailsLength = noteDetails.length();
        }
        if (noteDetails == null || noteDetails.equals("")) {
            holder.detailsView.setVisibility(View.GONE);
        } else {
            holder.detailsView.setVisibility(View.VISIBLE);
            if (noteDetailsSize == 0) {
                holder.detailsView.setTextSize(15);
            } else {
                holder.detailsView.setTextSize((float) noteDetailsSize);
            }
            // Details longer than 500 characters are cut to the first 500 and passed as the
            // argument of details_and_more_text. For example, 620 characters show 500 plus that
            // string's extra text, while exactly 500 are shown unchanged.
            if (detailsLength > 500) {
                noteDetails = this.activity.getResources()
                        .getString(R.string.details_and_more_text, new Object[]
                                {noteDetails.substring(0, 500)});
                holder.detailsView.setText(noteDetails);
            } else {
                holder.detailsView.setText(noteDetails);
            }
        }
        // Each checklist item is inflated, but only the first three are attached to the row. With
        // five items, five views are inflated, items 0 to 2 are added, and the "and more" line is
        // shown.
        if(checklistItems.size() > 0) {
            holder.rowsLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < checklistItems.size(); i++) {
                // Inflated with a null parent, so layout params on the XML root are not applied to
                // the row.
                View itemView = inflater.inflate(R.layout.note_list_row_item_view_adapter, null);
                selectBox = (CheckBox) itemView.findViewById(R.id.cbSelectNoteListItem);
                itemNameView = (TextView) itemView.findViewById(R.id.tvNoteListItemName);

                // The item's id is stored as the checkbox tag so the listener can update the right
                // item from the view it fires on.
                selectBox.setTag(((ChecklistItem)checklistItems.get(i)).getId());
                selectBox.setChecked(((ChecklistItem)checklistItems.get(i)).isChecked());
                itemNameView.setText(((ChecklistItem)checklistItems.get(i)).getName());
                // Checked items get strike-through added to their paint flags. Unchecked items
                // have all paint flags set to 0, which clears any other flags too.
                if(((ChecklistItem)checklistItems.get(i)).isChecked()) {
                    itemNameView.setPaintFlags(
                            itemNameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                else if(!((ChecklistItem)checklistItems.get(i)).isChecked()) {
                    itemNameView.setPaintFlags(0);
                }

                // The listener is set after setChecked, so setting the initial state does not
                // trigger a database write.
                selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        NoteListItemDao noteItemDb = new NoteListItemDao(activity);
                        noteItemDb.setItemChecked((Integer) buttonView.getTag(),isChecked);
                        // After saving the new state, the whole list fragment is reloaded, which
                        // redraws the strike-through.
                        openNotesByStatus(status);
                    }
                });

                if (i < 3) {
                    itemViews.add(itemView);
                    holder.rowsLayout.addView(itemView);
                }
                if (checklistItems.size() > 3) {
                    holder.extraInfoView.setVisibility(View.VISIBLE);
                    holder.extraInfoView.setText(R.string.and_more);
                }

            }
        }
        
        // With a voice file, its name is formatted into voice_file_play_text and the audio icon is
        // shown. Without one, both views are hidden.
        if (voiceFile != null) {
            holder.voiceInfoView.setVisibility(View.VISIBLE);
            String voice_file_name = this.activity.getResources()
                    .getString(R.string.voice_file_play_text, new Object[]{voiceFile.getFileName()});
            holder.voiceInfoView.setText(voice_file_name);
            holder.voiceInfoView.setTextSize(14);
            holder.audioView.setVisibility(View.VISIBLE);
        } else {
            holder.voiceInfoView.setVisibility(View.GONE);
            holder.audioView.setVisibility(View.GONE);
        }
        PicDao imageDb =  new PicDao(this.activity);
        NoteImage reminderNoteImage = imageDb.getPicByNote(noteId);
        // Shown only when a picture record exists and has bytes; otherwise the hint view keeps the
        // hidden state set at the top. If decoding fails, the view is shown with a null bitmap.
        if (reminderNoteImage != null) {
            byte[] image = reminderNoteImage.getImageBytes();
            if (image != null) {
                InputStream inStream = new ByteArrayInputStream(image);
                Bitmap result = BitmapFactory.decodeStream(inStream);
                holder.reminderHintView.setVisibility(View.VISIBLE);
                holder.reminderHintView.setImageBitmap(result);
            }
        }

        // Archived and deleted notes get no star button.
        if ((status.equals("Archived")) || (status.equals("Deleted"))) {
            holder.starButton.setVisibility(View.GONE);
        } else {
            // The star icon reflects the starred value. A click toggles 1 to 0 and 0 to 1; any
            // other value changes nothing, but the list is still reloaded.
            if(starred == 1) {
                holder.starButton.setImageResource(2131231285);
            } else {
                holder.starButton.setImageResource(2131231284);
            }
            holder.starButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (starred == 1) {
                        uiHelper.updateNoteState(noteId, 0);
                        String message = activity.getResources().getString(R.string.mark_normal);
                                uiHelper.showTimedToast(activity, message, 3000);
                    } else if (starred == 0) {
                        uiHelper.updateNoteState(noteId, 1);
                        String message = activity.getResources().getString(R.string.mark_starred);
                        uiHelper.showTimedToast(activity, message, 3000);
                    }
                    openNotesByStatus(status);
                }
            });
        }

        DrawingDao drawingDao = new DrawingDao(activity);
        DrawingRecord drawing = drawingDao.getDrawingByNoteId(noteId);
        if(drawing != null) {
            byte[] imageData = drawing.getDrawingBytes();
            byte[] backgroundData = drawing.getBackgroundBytes();
            // With a background, the helper overlays the drawing on it. Out-of-memory and other
            // failures each show their own toast and leave drawingBitmap null. Without a
            // background, only the drawing bytes are decoded.
            if (imageData != null) {
                if (backgroundData != null) {
                    drawingBitmap = null;
                    try {
                        drawingBitmap = uiHelper.overlayBitmaps(backgroundData, imageData);
                    } catch (OutOfMemoryError e) {
                        String msg2 = activity.getResources().getString(R.string.oom);
                        int duration = 4000;
                        uiHelper.showTimedToast(activity, msg2, duration);
                    }  catch (Exception e) {
                        String msg2 = activity.getResources().getString(R.string.looks_oom);
                        int duration = 4000;
                        uiHelper.showTimedToast(activity, msg2, duration);
                    }
                } else {
                    drawingBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                }
                holder.drawingView.setVisibility(View.VISIBLE);
                holder.drawingView.setImageBitmap(drawingBitmap);
            }
        }
        String noteBackgroundColor = note.getColor();
        // The theme is read from the app here on every bind, unlike themeName, which is fixed in
        // the constructor.
        String theme = app.getToolbarType();

        // A stored color wins. Without one, the dark toolbar theme uses "white_note" and any other
        // theme uses "black_note".
        if (noteBackgroundColor != null) {
            // Apply the stored note background color
             imageLoader.applyNoteBackground(
                    this.activity, holder.mainLayout, noteBackgroundColor);
        } else {
            // Apply either a black or white background depending on theme
            String themeColor = (theme.equals("DARK_MODE_TOOLBAR")) ?
                    "white_note" : "black_note";
            imageLoader.applyNoteBackground(
                    this.activity, holder.mainLayout, themeColor);

        }
        
        holder.selectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showNoteMenu(v, noteId, status);
            }
        });

        // A row click opens the note viewer. Every back-stack entry is popped first, since a null
        // name with POP_BACK_STACK_INCLUSIVE pops all of them, so the viewer is the only entry and
        // Back leaves it.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                uiHelper.resetNavItemColors(activity);
                Bundle args = new Bundle();
                args.putInt("noteId", noteId);
                // Create a new NoteViewFragment and set the arguments
                NoteViewFragment fragment = new NoteViewFragment();
                fragment.setArguments(args);
                fragmentManager = activity.getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();

            }
        });
    }


    /**
     * Inflated with the parent for layout params but not attached, as RecyclerView attaches rows
     * itself.
     */
    @Override
    public NoteListAdapter.NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(this.layoutResId, viewGroup, false);
        return new NoteViewHolder(itemView);
    }
    
    /**
     * Archives the note at a list position. The database write comes first, then the local remove
     * with its animation, and then the active list is reopened anyway. An out-of-range position
     * throws from get before any write, and the catch makes the call a no-op.
     */
    public void archiveNote(int fromPosition) {
        try {
            Note note = (Note) notes.get(fromPosition);
            NoteDao archiveNoteDb = new NoteDao(activity);
            archiveNoteDb.archiveNote(note.getId());
            notes.remove(fromPosition);
            notifyItemRemoved(fromPosition);
            openActiveNotes();
            String msg = activity.getString(R.string.note_archived);
            int duration = 3000;
            uiHelper.showTimedToast(activity, msg, duration);
        }
        catch (IndexOutOfBoundsException e) {
            return;
        }
    }

    /**
     * Both fields point to the same list object. Filtering replaces notes without touching
     * allNotes, but removes or swaps made before any filter run also change allNotes.
     */
    public void setNotes(ArrayList notes) {
        this.notes = notes;
        this.allNotes = notes;
    }

    /**
     * Moves one item by successive adjacent swaps, so the items in between shift by one. For
     * example, moving from 1 to 4 swaps (1,2), (2,3) and (3,4); the item ends at 4 and the old
     * items 2 to 4 move to 1 to 3. Only the in-memory order changes.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i=fromPosition; i < toPosition; i++) {
                Collections.swap(notes, i,i+1);
            }
        } else {
            for (int i=fromPosition; i > toPosition; i--) {
                Collections.swap(notes, i,i-1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        // notes can be null after a filter run with a null query, and then no rows are shown.
        return notes != null ? notes.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position itself is returned, so an id follows the slot, not the note in it.
        return position;
    }

    @Override
    public Filter getFilter() {
        // A new filter is created on each call. Android's Filter runs performFiltering on a worker
        // thread and publishResults on the UI thread.
        return new Filter()
        {

            @Override
            protected FilterResults performFiltering(CharSequence query)
            {
                FilterResults filterResults = new FilterResults();
                ArrayList filteredNotes = new ArrayList();
                
                // The first run adopts the shown list as the search source, so later runs still
                // search everything.
                if(allNotes.size() == 0)
                    allNotes = notes; // Fill the orig array 
                // Matching is a case-insensitive substring test on title or details, using the
                // default locale. An empty query matches every note with a non-null title or
                // details. A null query leaves values null.
                if (query != null) {
                    if(allNotes != null && allNotes.size() > 0) {
                        Iterator it = allNotes.iterator();
                        Note note;
                        while(it.hasNext()) {
                            note = (Note) it.next();
                            if((note.getTitle() != null && note.getTitle().toLowerCase(Locale.getDefault()).contains(query.toString().toLowerCase(Locale.getDefault()))) ||
                                (note.getDetails() != null && note.getDetails().toLowerCase(Locale.getDefault()).contains(query.toString().toLowerCase(Locale.getDefault())))) {
                                filteredNotes.add(note);
                                }
                            }
                        }
                    filterResults.values = filteredNotes;
                    }
                return filterResults;
            }


            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the shown list is replaced. allNotes keeps the full set for the next query.
                notes = (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
            
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates NoteViewHolder instances.
        bindNote((NoteViewHolder) holder, position);
    }
    
}
