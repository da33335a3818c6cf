/*
 * Shows a form for renaming an existing note category and choosing its icon, then writes the
 * change through NoteCategoryDao and returns to CategoryListFragment. onCreate reads the category
 * id from the "noteCatId" argument, and onCreateView loads that category to fill the name field
 * and icon preview. The icon picker dialog reports the chosen name back through onResult, which
 * keeps iconName and catImage in step. Save rejects a blank trimmed name, or one already used by
 * another category, with a three-second toast; otherwise it updates the record and swaps the list
 * fragment into content_frame. A global layout listener built in onCreateView is attached in
 * onResume and detached in onPause, while the in-form rectangle ad is paused, resumed and
 * destroyed along with the fragment.
 */
package adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.db.NoteCategoryDao;
import app.helper.AppHelper;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;

import model.Category;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.StringCallback;

public class CategoryEditFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, StringCallback {

    View rootView;
    Button pickButton;
    ImageView catImage, clearImage;
    Button saveButton, cancelButton;
    Toolbar mToolbar;
    DeviceHelper imageResolver;
    /**
     * Id of the category being edited; it is used both to load the record and to exclude that
     * record from the duplicate-name check.
     */
    int categoryId;
    EditText nameInput;
    ThemeHelper categoryStore = null;
    FragmentManager fragmentManager;
    LinearLayout formLayout, iconLayout;
    RemindNoteApp app;
    String themeMode;
    AppHelper adHelper;
    /**
     * rectAdView lives in this fragment's layout and follows its lifecycle; bottomAdView belongs
     * to the host activity and is only handed to the keyboard layout listener.
     */
    private AdManagerAdView rectAdView;
    private AdManagerAdView bottomAdView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Icon name stored with the category; stays at this default when the loaded category has none,
     * and is replaced by onResult when the user picks one.
     */
    String iconName = "ic_cat_general";

    /**
     * Called by CategoryImageDialog with the picked icon name, which is resolved to a mipmap
     * resource id so the preview matches what Save will store.
     */
    @Override
    public void onResult(String item) {
        iconName = item;
        catImage.setImageResource(imageResolver.getResourceId(iconName, "mipmap"));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {


        CategoryListFragment categoryFragment = new CategoryListFragment();

        switch (v.getId()) {
            case R.id.bCancel:
                fragmentManager = getActivity().getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, categoryFragment).commit();
                break;
            case R.id.bSave:

                // The name is trimmed before every check and write, so " Work " is stored as
                // "Work" and a name of only spaces counts as blank.
                if (!nameInput.getText().toString().trim().equals("")) {
                    NoteCategoryDao noteCategoryDao = new NoteCategoryDao(getActivity());
                    // Passing categoryId lets this category keep its own current name; only a
                    // clash with a different category blocks the save.
                    boolean isTaken = noteCategoryDao.isCategoryNameTakenByOther(categoryId, nameInput.getText().toString().trim());
                    if (!isTaken) {
                        noteCategoryDao.updateCategory(categoryId, nameInput.getText().toString().trim(), iconName.trim());
                        fragmentManager = getActivity().getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.content_frame, categoryFragment).commit();
                    } else {
                        String fieldTitle = getActivity().getResources().getString(R.string.cat_exits);
                        adHelper.showTimedToast(getActivity(), fieldTitle, 3000);
                    }
                } else {
                    String fieldTitle = getActivity().getResources().getString(R.string.enter_cat_name);
                    adHelper.showTimedToast(getActivity(), fieldTitle, 3000);
                }

                break;
            case R.id.bPickImage:
                // If the button takes focus, nameInput loses it and onFocusChange hides the
                // keyboard before the dialog opens.
                pickButton.setFocusable(true);
                pickButton.requestFocus();

                CategoryImageDialog dialog = new CategoryImageDialog();
                fragmentManager = getActivity().getFragmentManager();
                // Registering this fragment as the listener routes the dialog's selection into
                // onResult.
                dialog.setListener(this);
                dialog.show(fragmentManager, "dialog");
                break;

            default:
                iconLayout.setVisibility(View.GONE);
                formLayout.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageResolver = new DeviceHelper(getActivity());
        categoryStore = new ThemeHelper(getActivity());
        adHelper = new AppHelper(getActivity());
        app = ((RemindNoteApp) getActivity().getApplicationContext());
        setHasOptionsMenu(true);
        // getArguments must be non-null here; a missing "noteCatId" key makes getInt return 0.
        categoryId = getArguments().getInt("noteCatId");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_edit, container, false);
        adHelper.applyViewBackground(rootView);
        // Looked up in the activity's view hierarchy rather than in rootView, unlike the rectangle
        // ad below.
        bottomAdView = getActivity().findViewById(R.id.adBottomView);
        rectAdView = rootView.findViewById(R.id.adRectView);


        mToolbar = (Toolbar) getActivity().findViewById(R.id.appToolbar);
        mToolbar.setTitle(getActivity().getResources().getString(R.string.edit_category_title));
        nameInput = rootView.findViewById(R.id.etCategoryName);
        catImage = rootView.findViewById(R.id.ivCatImage);

        clearImage = rootView.findViewById(R.id.ivClearCategory);
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");

            }
        });


        cancelButton = (Button) rootView.findViewById(R.id.bCancel);
        saveButton = (Button) rootView.findViewById(R.id.bSave);
        pickButton = (Button) rootView.findViewById(R.id.bPickImage);
        // Registered before the requestFocus call below, so the initial focus already asks for the
        // keyboard.
        nameInput.setOnFocusChangeListener(this);


        // Runs after the three buttons are found, since applyDarkModeIcons changes their drawables
        // and skips any that are still null.
        themeMode = app.getToolbarType();
        if (themeMode.equals("DARK_MODE_TOOLBAR")) {
            applyDarkModeIcons();
        }
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        pickButton.setOnClickListener(this);
        NoteCategoryDao noteCategoryDao = new NoteCategoryDao(getActivity());
        // The result is used without a null check, so categoryId must match an existing record; a
        // null icon name keeps the default iconName.
        Category category = noteCategoryDao.getCategoryById(categoryId);
        String catName = category.getName();
        String catIcon = category.getIconName();
        if (catIcon != null)
            iconName = catIcon;

        nameInput.setText(catName);


        catImage.setImageResource(imageResolver.getResourceId(iconName, "mipmap"));

        nameInput.requestFocus();
        // The rectangle ad is loaded only when the helper reports ads as enabled.
        if (!adHelper.isAdDisabled(getActivity())) {
            loadRectAd();
        }
        // Only builds the listener; onResume attaches it to the view tree.
        createLayoutListener();

        return rootView;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides every item first, then lets the helper show its own set and forces add_note_event
        // visible, so items left visible by other screens do not carry over.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }
        imageResolver.showMenuItems(menu);
        menu.findItem(R.id.add_note_event).setVisible(true);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Only nameInput registers this listener. Gaining focus asks for the keyboard with
        // SHOW_IMPLICIT, and losing it hides the keyboard via the view's window token; exceptions
        // are printed and swallowed.
        if ((v instanceof EditText) && hasFocus) {
            InputMethodManager inputMM = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                inputMM.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {

            InputMethodManager inputMM = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                inputMM.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Swaps the clear icon and button drawables for dark variants, placing save and cancel icons
     * on top and the pick arrow on the right; each view is null-checked.
     */
    private void applyDarkModeIcons() {
        if (themeMode.equals("DARK_MODE_TOOLBAR")) {
            if (clearImage != null) {
                clearImage.setImageResource(R.drawable.trash_dark);
            }

            if (saveButton != null) {
                saveButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.check_dark, 0, 0);
            }

            if (cancelButton != null) {
                cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.close_circle_dark, 0, 0);
            }

            if (pickButton != null) {
                pickButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_forward_dark, 0);
            }

        }
    }

    /**
     * Looks the view up again from rootView, so it must run after onCreateView has inflated the
     * layout.
     */
    private void loadRectAd() {
        rectAdView = rootView.findViewById(R.id.adRectView);
        adHelper.loadAd(rectAdView, getActivity());
    }

    private void createLayoutListener() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keyboard height is the root view height minus the bottom of the visible frame,
                // e.g. a 2000 px root whose visible frame ends at 1200 gives 800; only the
                // activity's bottom ad is passed to the helper.
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                AdManagerAdView[] ads = {bottomAdView};
                adHelper.toggleAdViews(keypadHeight, screenHeight, ads);
            }
        };
    }

    @Override
    public void onDestroy() {
        if (rectAdView != null) {
            rectAdView.removeAllViews();
            rectAdView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rectAdView != null) {
            rectAdView.pause();
        }
        // Removing the listener here and adding it again in onResume keeps a single registration
        // while the fragment is shown; isAlive avoids calling a dead observer, which would throw.
        if (layoutListener != null && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rectAdView != null) {
            rectAdView.resume();
        }
        // Toolbar styling is reapplied on every resume, theme first and then background.
        if (mToolbar != null) {
            categoryStore.applyToolbarTheme(getActivity(), mToolbar);
            adHelper.applyToolbarBackground(getActivity(), mToolbar);
        }
        if (layoutListener != null && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }
}
