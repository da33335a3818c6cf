/*
 * Shows the category screen: a RecyclerView of categories fed by CategoryAdapter, a toolbar search
 * that filters it, and an insert row for adding a category with a name and a picked icon. onCreate
 * builds helpers and turns on the options menu, and onCreateView finds the views, wires listeners,
 * loads categories and creates a global layout listener. onResume styles the toolbar, adds that
 * listener and reloads the categories, attaching the adapter on the first load; onPause removes
 * the listener. The layout listener watches how much of the window is hidden, collapsing the
 * search once a large hidden area shrinks again and passing the sizes on for ad visibility. Saving
 * a new category writes through NoteCategoryDao and replaces this fragment with a new instance.
 */
package adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import app.helper.DeviceHelper;
import app.helper.StringCallback;
import app.helper.ThemeHelper;

import app.db.NoteCategoryDao;

import java.util.ArrayList;

public class CategoryListFragment extends Fragment implements
        OnClickListener, OnFocusChangeListener, SearchView.OnQueryTextListener, StringCallback {
    // UI Elements
    LinearLayout insertRowLayout, categoryListLayout;
    /**
     * The plus button and the prompt text both open the insert row.
     */
    ImageButton plusButton;
    TextView promptText, emptyText;
    EditText nameInput;
    Button cancelButton, saveButton, pickImageButton;
    ImageView iconView, clearButton;
    RelativeLayout rootLayout;
    // The default selected category icon.
    String selectedIcon = "ic_cat_general"; // value for save
    /**
     * Reassigned from the activity before each transaction or dialog.
     */
    FragmentManager fragmentManager;
    // Categories
    ArrayList categories;
    /**
     * It has no adapter until reloadCategories attaches one on the first non-empty load.
     */
    private RecyclerView categoryList;
    DeviceHelper resourceHelper;
    AppHelper messageHelper;
    RemindNoteApp app;
    ThemeHelper styleHelper;
    String themeMode;
    private CategoryAdapter adapter;
    /**
     * Built in onCreateView, added in onResume and removed in onPause, so it only runs while the
     * fragment is resumed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    View rootView;
    Toolbar toolbar;
    AdManagerAdView adView;
    SearchView searchView;
    /**
     * Saved by onPrepareOptionsMenu and read by the search and close listeners, which therefore
     * rely on the menu having been prepared once.
     */
    private Menu optionsMenu;
    /**
     * Starts true; the layout listener sets it false when a large part of the window is hidden
     * while the search is open, and collapses the search only from that state.
     */
    private boolean searchCollapsed = true;

    /**
     * Each view is null-checked, so a missing view is skipped rather than failing; nothing changes
     * outside the dark toolbar mode.
     */
    private void applyDarkModeIcons() {
        if (themeMode.equals("DARK_MODE_TOOLBAR")) {
            if(plusButton != null) plusButton.setImageResource(2131231317);
            if(clearButton != null) clearButton.setImageResource(2131230994);
            if(saveButton != null) saveButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131230919, 0, 0);
            if(cancelButton != null) cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131230976, 0, 0);
            if(pickImageButton != null) pickImageButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131231341, 0);
        }
    }

    /**
     * Only creates the listener; onResume registers it.
     */
    private void createLayoutListener() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // Get the visible area of the window.
                rootView.getWindowVisibleDisplayFrame(r);
                // The difference between the root view's height and the bottom of the visible
                // frame. With a height of 2000 and a visible bottom of 1200 it is 800, above the
                // 300 that 15 percent gives, so searchCollapsed becomes false.
                int heightDiff =  rootView.getRootView().getHeight() - r.bottom;
                int rootViewHeight = rootView.getRootView().getHeight();

                // Collapse the searchView.
                if(searchView != null){
                    // Nothing is collapsed while the search is still iconified.
                    if(!searchView.isIconified()){
                        // If more than 15% of the screen, its probably a keyboard.
                        if(heightDiff > rootViewHeight * 0.15){
                            searchCollapsed = false;
                        }
                        // When the difference later drops below the threshold, say to 0 of 2000,
                        // an open search that saw a large hidden area is iconified and unfocused.
                        // A difference of exactly 15 percent matches neither branch.
                        if(heightDiff < rootViewHeight * 0.15){
                            if(!searchCollapsed){
                                searchView.setIconified(true);
                                searchView.clearFocus();
                                searchCollapsed = true;
                            }
                        }
                    }
                }

                // Runs on every layout pass, whether or not the search exists, with the same sizes
                // used above.
                messageHelper.toggleAdViews(heightDiff, rootViewHeight, new AdManagerAdView[]{adView});
            }
        };
    }

    /**
     * Called by CategoryImageDialog, which receives this fragment through setListener; the stored
     * name is what Save later writes, and the preview shows the matching mipmap.
     */
    @Override
    public void onResult(String imageName) {
        selectedIcon = imageName;
        iconView.setImageResource(resourceHelper.getResourceId(selectedIcon,"mipmap"));
    }

    /* OnQueryTextListener */

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Empty text is ignored here; the full list comes back through the close listener's
        // filter(""). Returning true marks the change as handled.
        if (!TextUtils.isEmpty(newText)){
            // use the filter from the adapter
            if(categoryList != null) {
                // The field is refreshed from the RecyclerView because the adapter built in
                // onCreateView may not be the one attached.
                adapter = (CategoryAdapter) categoryList.getAdapter();
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Submit filters the same way as typing, and returning true marks the submit as handled.
        if (!TextUtils.isEmpty(query)){
            // use the filter from the adapter
            if(categoryList != null) {
                adapter = (CategoryAdapter) categoryList.getAdapter();
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
            }
        }
        return true;
    }

    /* OnClickListener */

    @Override
    public void onClick(final View argView) {
        // The plus button and the prompt both show the empty insert row and hide the list; any
        // other view id falls to default, which shows the list again.
        switch (argView.getId()) {
            case R.id.ibPlusCatItem:
                insertRowLayout.setVisibility(View.VISIBLE);
                categoryListLayout.setVisibility(View.GONE);
                nameInput.requestFocus();
                break;
            case R.id.tvCatItemPrompt:
                insertRowLayout.setVisibility(View.VISIBLE);
                categoryListLayout.setVisibility(View.GONE);
                nameInput.requestFocus();
                break;
            // The button is made focusable and focused first, which moves focus off the name field
            // and triggers onFocusChange to hide the keyboard.
            case R.id.bPickImage:
                pickImageButton.setFocusable(true);
                pickImageButton.requestFocus();
                // Open the category image dialog.
                CategoryImageDialog cateImageDialog = new CategoryImageDialog();
                fragmentManager = getActivity().getFragmentManager();
                cateImageDialog.setListener(this);
                cateImageDialog.show(fragmentManager, "dialog");
                break;
            case R.id.bSave:
                String msi;
                // The name is trimmed, so "  " counts as empty and shows the enter_cat_name toast;
                // a name that categoryNameExists reports shows cat_exits instead.
                if (!nameInput.getText().toString().trim().equals("")) {
                    // Check, whether the catName exists or not.
                    NoteCategoryDao cdao = new NoteCategoryDao(getActivity());
                    final boolean catExists = cdao.categoryNameExists(nameInput.getText().toString().trim());
                    if (!catExists) {
                        // Save the category name and the icon name into the database.
                        cdao.insertCategory(nameInput.getText().toString().trim(), selectedIcon.trim());
                        insertRowLayout.setVisibility(View.GONE);
                        categoryListLayout.setVisibility(View.VISIBLE);
                        // Re-attach the CategoryListFragment.
                        Fragment categoryListFragment = new CategoryListFragment();
                        fragmentManager = getActivity().getFragmentManager();
                        // A new fragment replaces this one without a back stack entry, so its
                        // onCreateView and onResume load the list again including the new row.
                        fragmentManager.beginTransaction().replace(R.id.content_frame, categoryListFragment).commit();
                        break;
                    } else {
                        msi = getResources().getString(R.string.cat_exits);
                        messageHelper.showTimedToast(getActivity(), msi, 3000L);
                        break;
                    }
                } else {
                    msi = getResources().getString(R.string.enter_cat_name);
                    messageHelper.showTimedToast(getActivity(), msi, 3000L);
                    break;
                }
            // Cancel resets the name and the icon to the default before hiding the insert row, so
            // reopening starts clean.
            case R.id.bCancel:
                // Reset the entry view.
                nameInput.setText("");
                selectedIcon = "ic_cat_general";
                iconView.setImageResource(R.mipmap.ic_cat_general);
                // Hide the insert row layout and display the category list layout.
                insertRowLayout.setVisibility(View.GONE);
                categoryListLayout.setVisibility(View.VISIBLE);
                break;
            default:
                insertRowLayout.setVisibility(View.GONE);
                categoryListLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * @see android.app.Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Helpers are built here because onCreateView and onResume use them; setHasOptionsMenu
        // makes the fragment get the menu callbacks.
        super.onCreate(savedInstanceState);

        resourceHelper = new DeviceHelper(getActivity());
        styleHelper = new ThemeHelper(getActivity());
        messageHelper = new AppHelper(getActivity());

        app = (RemindNoteApp) getActivity().getApplicationContext();
        setHasOptionsMenu(true);
    }
    
    /**
     * @see android.app.Fragment#onCreateOptionsMenu(Menu,
     * MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater) {
        // The menu must contain an item with id search whose action view is a SearchView, or the
        // calls below fail.
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true);
        MenuItem item = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        String searchHint = getActivity().getResources().getString(R.string.search_cat_hint);
        searchView.setQueryHint(searchHint);
        searchView.setOnSearchClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the search hides every menu item except the search item.
                for(int i = 0; i < optionsMenu.size(); i++){
                    if(!optionsMenu.getItem(i).equals(optionsMenu.findItem(R.id.search))){
                        optionsMenu.getItem(i).setVisible(false);
                    }
                }
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing reruns onPrepareOptionsMenu to restore the item visibility and clear the
                // query, then filter("") brings back all categories.
                onPrepareOptionsMenu(optionsMenu);
                searchCollapsed = true;
                // Reset the adapter by clearing the search list.
                if (categoryList != null) {
                    adapter = (CategoryAdapter) categoryList.getAdapter();
                    if (adapter != null) {
                        adapter.getFilter().filter("");
                    }
                }
                // Returning false lets SearchView perform its own close.
                return false;
            }
        });
    }

    /**
     * @see Fragment#onCreateView(LayoutInflater,
     * ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        // Get the rootView.
        rootView = inflater.inflate(R.layout.fragment_category_list,
                container, false);

        // Get the outside-most RelativeLayout in which we set the background
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rlMainOutside);

        // The AdView.
        adView = (AdManagerAdView) this.getActivity().findViewById(R.id.adBottomView);

        // Get the toolbar.
        toolbar = (Toolbar) this.getActivity().findViewById(
                R.id.appToolbar);
        // Set the page title
        toolbar.setTitle(getActivity().getResources().getString(
                R.string.categories_page_title));
        // Category views
        categoryList = (RecyclerView) rootView.findViewById(R.id.rvReminderCats);
        // The list layout and the insert row are swapped by visibility: one is shown while the
        // other is gone.
        categoryListLayout = (LinearLayout) rootView.findViewById(R.id.catItemLayout);
        insertRowLayout = (LinearLayout) rootView.findViewById(R.id.llCatInsertRow);
        plusButton = (ImageButton) rootView.findViewById(R.id.ibPlusCatItem);
        promptText = (TextView) rootView.findViewById(R.id.tvCatItemPrompt);
        nameInput = (EditText) rootView.findViewById(R.id.etCategoryName);
        iconView = (ImageView) rootView.findViewById(R.id.ivCatImage);
        clearButton = (ImageView) rootView.findViewById(R.id.ivClearCategory);

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear the category name.
                nameInput.setText("");
            }
        });
        cancelButton = (Button) rootView.findViewById(R.id.bCancel);
        saveButton = (Button) rootView.findViewById(R.id.bSave);
        pickImageButton = (Button) rootView.findViewById(R.id.bPickImage);
        // Set the insert row layout to GONE.
        insertRowLayout.setVisibility(View.GONE);

        // Read from the application each time the view is built.
        themeMode = app.getToolbarType();
        // Set the background of views.
        messageHelper.applyViewBackground(rootLayout);
        if(themeMode.equals("DARK_MODE_TOOLBAR")){
            applyDarkModeIcons();
        }
        // The selectable background is only applied outside the dark toolbar mode.
        if(!themeMode.equals("DARK_MODE_TOOLBAR")) {
            // Set the selectable background of the insert row.
            styleHelper.applyThemeSelectableBackground(getActivity(), insertRowLayout);
        }

        // Set listeners.
        plusButton.setOnClickListener(this);
        promptText.setOnClickListener(this);
        // Focus changes on the name field show or hide the keyboard through onFocusChange.
        nameInput.setOnFocusChangeListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        pickImageButton.setOnClickListener(this);

        // Hide the empty TextView.
        emptyText = (TextView) rootView.findViewById(R.id.tvEmpty);
        // Hidden here; reloadCategories shows it with a message when there are no categories.
        emptyText.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        categoryList.setLayoutManager(layoutManager);

        // The empty list is replaced at once by the DAO result.
        categories = new ArrayList();
        NoteCategoryDao ndao = new NoteCategoryDao(getActivity());
        categories = ndao.getAllCategories();
        // Create the adapter.
        adapter = new CategoryAdapter(getActivity(),
                R.layout.fragment_category_list_adapter, categories);

        // Created only after rootView is set, which the listener reads.
        createLayoutListener();

        return rootView;
    }

    /**
     * @see Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * @see OnFocusChangeListener#onFocusChange(View,
     * boolean)
     */
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // The v does get focus.
        if (v instanceof EditText && hasFocus) {
            // An EditText that gains focus gets the soft keyboard; any exception is only printed.
            InputMethodManager
                    inputMethodManager =
                    (InputMethodManager) getActivity()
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
            // Otherwise the keyboard is hidden for the view's window.
            InputMethodManager
                    inputMethodManager =
                    (InputMethodManager) getActivity()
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

    /**
     * @see android.app.Fragment#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // No item is handled here; every selection goes to the superclass.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * @see Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        // The observer is checked for being alive before use, since a dead observer cannot be
        // used.
        if(layoutListener != null && rootView.getViewTreeObserver().isAlive()){
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
    
    /**
     * @see android.app.Fragment#onPrepareOptionsMenu(Menu)
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Every item is hidden first, then DeviceHelper shows its chosen items, and search and
        // add_note_event are forced visible.
        super.onPrepareOptionsMenu(menu);
        for(int i = 0; i < menu.size(); i++){
            menu.getItem(i).setVisible(false);
        }
        resourceHelper.showMenuItems(menu);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.add_note_event).setVisible(true);
        // Stored for the search click and close listeners.
        optionsMenu = menu;
        // Clears the query without submitting it; searchView must already exist from
        // onCreateOptionsMenu.
        searchView.setQuery("", false);
    }

    /**
     * Apply the toolbar styles, attach the layout listener and
     * reload the categories.
     *
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        // app is null-checked because it is only set in onCreate.
        super.onResume();

        if(app == null) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }
        // Set styles.
        if(toolbar != null){
            // Toolbar styling runs on each resume, with the theme first and the background after.
            styleHelper.applyToolbarTheme(getActivity(), toolbar);
            messageHelper.applyToolbarBackground(getActivity(), toolbar);
        }

        // Paired with the removal in onPause so the listener is added once per resume.
        if(layoutListener != null && rootView.getViewTreeObserver().isAlive()){
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        // Empties the list from the previous load, which the adapter may still share, before a
        // fresh list is read.
        if(categories != null){
            categories.clear();
        }
        // Reloads on every resume, so returning from the editor shows the changes.
        reloadCategories();
    }

    /**
     * @see android.app.Fragment#onViewCreated(View,
     *      Bundle)
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Reads all categories, then either shows them or shows the no_categories text in place of the
     * list; the navigation item is checked either way.
     */
    public void reloadCategories() {
        NoteCategoryDao ndao = new NoteCategoryDao(getActivity());
        categories = ndao.getAllCategories();

        // Show the categories.
        if (categories.size() != 0) {
            // The RecyclerView may be hidden from an earlier empty load, so it is shown again.
            categoryList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            // Get or create the adapter.
            adapter = (CategoryAdapter) categoryList.getAdapter();
            // On the first non-empty load the RecyclerView has no adapter yet, so one is created
            // and attached; later loads reuse it.
            if (adapter == null) {
                adapter = new CategoryAdapter(getActivity(),
                        R.layout.fragment_category_list_adapter, categories);
                // Attach the adapter to the RecyclerView.
                categoryList.setAdapter(adapter);
            }
            // Load the category items.
            adapter.updateItems(categories);

            // Let the adapter know about the updated list.
            adapter.notifyDataSetChanged();
        } else {
            // With no categories the list is hidden and the empty text shows no_categories.
            categoryList.setVisibility(View.GONE);
            emptyText.setText(R.string.no_categories);
            emptyText.setVisibility(View.VISIBLE);
        }

        // Marks the category entry in the navigation as the current page.
        messageHelper.setNavCheckedItem(getActivity(), R.id.nav_category);
    }
}
