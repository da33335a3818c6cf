/*
 * Binds a list of Category objects to RecyclerView rows, showing each one's id, name and icon and
 * wiring an edit and an erase button per row. Edit opens CategoryEditFragment for the row's id.
 * Erase asks for confirmation, deletes through NoteCategoryDao and swaps in a new
 * CategoryListFragment. Both actions stop with a timed toast when isReservedCategoryName returns
 * true, and erase also stops when isCategoryInUse returns true. Searching goes through getFilter,
 * which scans filteredItems and publishes the matches into items, the list that getItemCount and
 * binding read; onFocusChange shows or hides the soft keyboard.
 */
package adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.Category;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;

import app.db.NoteCategoryDao;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The raw RecyclerView.Adapter type means onBindViewHolder receives a plain ViewHolder, which it
 * casts back to CategoryViewHolder.
 */
public class CategoryAdapter extends RecyclerView.Adapter implements Filterable,
        OnFocusChangeListener {
    /**
     * Used for DAOs, resources, toasts, dialogs and the fragment manager in every row action.
     */
    private Activity activity;
    /**
     * Reassigned from the activity on each bind and each click, so it always holds the activity's
     * current manager when a transaction runs.
     */
    FragmentManager fragmentManager;
    // Keep a copy of layout file.
    int layoutResId;
    private DateFormatter settingsHelper;
    /**
     * Rows currently shown; publishResults replaces it with each filter result, and updateItems
     * with a fresh category list.
     */
    private ArrayList items = new ArrayList();
    /**
     * List the filter scans; it starts empty, and performFiltering or updateItems point it at the
     * full category list, so each search scans all categories rather than the previous result.
     */
    private ArrayList filteredItems = new ArrayList();
    DeviceHelper resourceHelper;
    AppHelper messageHelper;
    RemindNoteApp app;
    /**
     * Read once here from the application; only the value "DARK_MODE_TOOLBAR" changes anything,
     * namely the row button images.
     */
    String themeMode;

    /**
     * The given list is stored by reference, so the caller and the adapter share it; the
     * application context must be a RemindNoteApp or the cast below throws.
     */
    public CategoryAdapter(final Activity activity, final int resource,
                           final ArrayList items) {
        super();

        this.activity = activity;
        this.layoutResId = resource;
        this.items = items;
        settingsHelper = new DateFormatter(activity);
        resourceHelper = new DeviceHelper(activity);
        messageHelper = new AppHelper(activity);

        app = (RemindNoteApp) activity.getApplicationContext();
        themeMode = app.getToolbarType();
    }

    /**
     * Holds the views of one category row.
     *
     * @see RecyclerView.ViewHolder
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageButton eraseButton, editButton;
        private ImageView iconView;
        private TextView categoryIdText, categoryNameText;

        /**
         * Looks each row view up once per holder so binding only sets values.
         */
        public CategoryViewHolder(final View rowView) {
            super(rowView);
            categoryIdText = (TextView) rowView
                    .findViewById(R.id.tvReminderCatId);
            categoryNameText = (TextView) rowView
                    .findViewById(R.id.tvReminderCat);
            eraseButton = (ImageButton) rowView.findViewById(R.id.ibErase);
            editButton = (ImageButton) rowView.findViewById(R.id.ibEdit);
            iconView = (ImageView) rowView.findViewById(R.id.ivCatImage);
        }

    }

    /**
     * Set the attributes of the category at the given position in the row
     * view and attach the edit and erase actions.
     */
    public void bindViewHolder(final CategoryViewHolder holder,
                           final int position) {

        // The position indexes items, which after a search holds only the matches, so it must be
        // below getItemCount.
        Category categoryItem = (Category) items.get(position);
        final int categoryId = categoryItem.getId();
        final String categoryName = categoryItem.getName();
        final String categoryImage = categoryItem.getIconName();

        // The id is shown as text, for example 7 becomes "7".
        holder.categoryIdText.setText(String.valueOf(categoryId));
        holder.categoryNameText.setText(categoryName);

        fragmentManager = activity.getFragmentManager();

        // Only the dark toolbar mode swaps the two button images; in other modes the layout's own
        // images are left in place.
        if(themeMode.equals("DARK_MODE_TOOLBAR")){
            holder.eraseButton.setImageResource(2131231040);
            holder.editButton.setImageResource(2131231038);
        }

        // The listener captures this row's final id and name at bind time, so a click acts on the
        // category bound most recently to this holder.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View argView) {
                Bundle args = new Bundle();
                // CategoryEditFragment receives the category id under the key "noteCatId".
                args.putInt("noteCatId",categoryId);
                Fragment categoryEditFragment;
                NoteCategoryDao categoryDao = new NoteCategoryDao(activity);
                // When the DAO reports the id and name as reserved, a toast is shown for 3000 ms
                // and no editor opens.
                if(categoryDao.isReservedCategoryName(categoryId, categoryName)){
                    String errMsi = activity.getResources().getString(R.string.req_cat);
                    messageHelper.showTimedToast(activity, errMsi, 3000L);
                }else{
                    categoryEditFragment = new CategoryEditFragment();
                    categoryEditFragment.setArguments(args);
                    // Open CategoryEditFragment.
                    fragmentManager = activity.getFragmentManager();
                    // The editor replaces the content frame and is added to the back stack, so
                    // Back returns to the list.
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, categoryEditFragment).addToBackStack(null).commit();
                }
            }
        });

        holder.eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View argView) {
                NoteCategoryDao categoryDao = new NoteCategoryDao(activity);
                // The in-use check runs on every click, before the reserved check, though its
                // result only matters for categories that are not reserved.
                boolean isCategoryUsed = categoryDao.isCategoryInUse(categoryId);
                if(categoryDao.isReservedCategoryName(categoryId, categoryName)){
                    String errMsi = activity.getResources().getString(R.string.req_cat);
                    messageHelper.showTimedToast(activity, errMsi, 3000L);
                }else{
                    // Only a category that is not in use gets the confirmation dialog; otherwise
                    // the cat_in_use_cant_del toast is shown.
                    if(!isCategoryUsed) {
                        AlertDialog alert = new AlertDialog.Builder(activity)
                                .setTitle(R.string.erase_note)
                                .setMessage(R.string.alert_quest)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After the delete, the whole list fragment is replaced by
                                        // a new instance, not added to the back stack, instead of
                                        // removing the row from this adapter.
                                        new NoteCategoryDao(activity).deleteCategory(categoryId);
                                        // Re-attach the CategoryListFragment.
                                        Fragment categoryListFragment = new CategoryListFragment();
                                        fragmentManager = activity.getFragmentManager();
                                        fragmentManager.beginTransaction()
                                                .replace(R.id.content_frame, categoryListFragment).commit();
                                        // Tell the user the category was deleted.
                                        String msi = activity.getString(R.string.cat_perm_del);
                                        messageHelper.showTimedToast(activity, msi, 3000L);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel only closes the dialog; nothing is deleted.
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        alert.show();
                        // Styling runs after show, when the dialog's views exist.
                        messageHelper.styleDialog(alert, activity, true);
                    }
                    else {
                        String msi = activity.getString(R.string.cat_in_use_cant_del);
                        messageHelper.showTimedToast(activity, msi, 3000L);
                    }
                }
            }
        });

        // A null icon name falls back to the general category icon; otherwise the stored name is
        // resolved to a mipmap resource through DeviceHelper.
        if (categoryImage != null) {
            holder.iconView.setImageResource(resourceHelper.getResourceId(
                    categoryImage, "mipmap"));
        } else {
            holder.iconView.setImageResource(R.mipmap.ic_cat_general);
        }
    }

    /**
     * Inflate a row and wrap it in a new CategoryViewHolder.
     *
     * @see CategoryViewHolder
     */
    @Override
    public CategoryViewHolder onCreateViewHolder(final ViewGroup parent,
                                      final int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View
                rowView =
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                                R.layout.fragment_category_list_adapter,
                                parent, false);

        return new CategoryViewHolder(rowView);
    }

    /**
     * Both fields point at the same list, so later searches scan this full list; it does not
     * notify, so the caller must call notifyDataSetChanged afterwards, as reloadCategories does.
     */
    public void updateItems(final ArrayList cItems) {
        items = cItems;
        filteredItems = items;
    }

    /**
     * Get the size of the category items list.
     *
     * @see RecyclerView.Adapter#getItemCount()
     */
    @Override
    public int getItemCount() {
        // items becomes null when a search publishes null values, and then no rows are shown.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }
    
    /**
     * @see RecyclerView.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(final int position) {
        // Ids equal positions, so a category's id changes whenever filtering moves it.
        return position;
    }

    /**
     * @see Filterable#getFilter()
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // A new FilterResults has null values until a constraint fills it.
                FilterResults results = new FilterResults();
                ArrayList filterResultsData, temp;
                filterResultsData = new ArrayList();

                // Filter the full list when no copy of it is kept yet.
                if(filteredItems.size() == 0){
                    // This covers an adapter built only by the constructor, where filteredItems is
                    // still the initial empty list.
                    filteredItems = items;
                }

                // A null constraint leaves results.values null, so publishResults sets items to
                // null and getItemCount returns 0.
                if (constraint != null) {
                    if (filteredItems != null && filteredItems.size() > 0) {
                        for (final Category data : (ArrayList<Category>) filteredItems) {
                            // This is a case-insensitive substring match in the default locale:
                            // "Work" matches "or". An empty constraint matches every name, which
                            // is how filter("") restores the full list.
                            if (data.getName().toLowerCase(
                                    Locale.getDefault()).contains(
                                    constraint.toString().toLowerCase(
                                            Locale.getDefault()))) {
                                filterResultsData.add(data);
                            }
                        }
                    }
                    // The matches form a new list, so filteredItems itself is never narrowed.
                    temp = filterResultsData;
                    // Set the FilterResults.
                    results.values = temp;
                }
                return results;
            }

            // Runs on the UI thread after performFiltering and swaps the shown rows for the
            // result.
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Set items.
                items = (ArrayList) results.values;
                // Let the adapter know about the updated list.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * @see RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
                           final int position) {
        // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder.
        bindViewHolder((CategoryViewHolder) viewHolder, position);
    }

    /**
     * @see OnFocusChangeListener#onFocusChange(View, boolean)
     */
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // The v does get focus.
        if (v instanceof EditText && hasFocus) {
            // An EditText that gains focus gets the soft keyboard; any exception from the call is
            // only printed.
            InputMethodManager
                    inputMethodManager =
                    (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

            // Open keyboard.
            try {
                inputMethodManager.showSoftInput(v,
                        InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any other case.
        } else {
            // Losing focus, or any view that is not an EditText, hides the keyboard for that
            // view's window.
            InputMethodManager
                    inputMethodManager =
                    (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

            // Hide keyboard.
            try {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
