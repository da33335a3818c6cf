/*
 * Shows the list of active notes, filtered by a category spinner and a starred radio button, with
 * search, grid or list layout, swipe handling and a bulk move-to-bin action. Spinner changes,
 * radio changes and the bin action all go through a click on refreshButton, which shows a progress
 * dialog and calls refreshNotes. refreshNotes reads IS_GRID to pick a layout manager, loads notes
 * from NoteDao2 for the chosen category and starredOnly flag, then either fills the adapter or
 * shows an empty message, and finally posts message 0 so the handler dismisses the progress
 * dialog. The SearchView filters the adapter in place, and a global layout listener on rootView
 * watches the soft keyboard to collapse the search and hide or show the ad view.
 */
package app.notes.list;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import app.helper.DeviceHelper;
import app.helper.SwipeDeleteCallback;
import app.helper.ThemeHelper;

import app.db.NoteCategoryDao;
import app.db.NoteDao;
import app.db.NoteDao2;

import adapter.ImageSpinnerAdapter;

import model.Category;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TodoListFragment extends Fragment implements SearchView.OnQueryTextListener {
	 
	 /**
	  * Acts only on message 0, which refreshNotes sends as its last step on both the empty and
	  * non-empty paths; any other message is ignored.
	  */
	 private Handler handler = new Handler() {
     @Override
     public void handleMessage(Message msg) {
         if (msg.what == 0)
         {
             dismissProgressAsync();
         }
     }
 };
 
 /**
  * Needs the views, prefs and spinner adapter bound in onCreateView, because it dereferences
  * recyclerView, mCategorySpinner and mEmptyTextView without null checks.
  */
 public void refreshNotes()
	  {
		  	  // IS_GRID is read fresh on every call, so the layout manager always matches the
		  	  // value stored at that moment.
		  	  prefs = getActivity().getApplicationContext()
	                  .getSharedPreferences("apphelper", 0);
	          isGrid = prefs.getBoolean("IS_GRID", false);
	          
	          if(!isGrid)
	          {
	        	  LinearLayoutManager llm = new LinearLayoutManager(getActivity());
	        	  llm.setOrientation(LinearLayoutManager.VERTICAL);
	        	  recyclerView.setLayoutManager(llm);
	        	  
	          }
	          else
	          {
        	  // A new DeviceHelper is built on each grid refresh, and the span count passed to the
        	  // grid is whatever getOrientationMode returns for the current activity.
        	  layoutHelper = new DeviceHelper(getActivity());
	          StaggeredGridLayoutManager staggeredGridLayoutManager =
		                new StaggeredGridLayoutManager(layoutHelper.getOrientationMode(), StaggeredGridLayoutManager.VERTICAL);
	        	  recyclerView.setLayoutManager(staggeredGridLayoutManager);
	        	  
	          }
	          
		  if (notes != null) {
			  notes.clear();
		  }


		  // Without a selection it falls back to position 0, the "All" entry added first in
		  // onCreateView, so the spinner must hold at least one item.
		  if (mCategorySpinner.getSelectedItem()!=null) {
			  	
			  	Category category = (Category) mCategorySpinner.getSelectedItem();
			  	selectedCategory = category.getName();
			  	
		  } else {

			  	selectedCategory = ((Category) mCategorySpinner.getItemAtPosition(0)).getName();	
		  }
		  
		  // A category with no name falls back to the same "All Types" key that onCreateView uses
		  // for its first load.
		  if (selectedCategory == null)
		  {
		  	selectedCategory = "All Types"; 	
		  }
	  
		  // The query receives the name after delocalizeCategory, not the spinner's raw text.
		  selectedCategory = uiHelper.delocalizeCategory(getActivity(), selectedCategory);
		

		  notes = new ArrayList<>();
		  NoteDao2 dataSource = new NoteDao2(getActivity());
		  
		  // starredOnly is 1 while the starred radio is checked and 0 otherwise.
		  notes = dataSource.getNotes(selectedCategory, starredOnly);
		
		  if (notes.size() != 0) {
	
	    	recyclerView.setVisibility(View.VISIBLE);
            mEmptyTextView.setVisibility(View.GONE);
		
            // The adapter is taken from the RecyclerView, not the field; the one built in
            // onCreateView is not attached there, so the first non-empty load builds and attaches
            // a new adapter with the same layoutId.
            adapter = (NoteListAdapter) recyclerView.getAdapter();
            if(adapter == null) {
            	
            	adapter  = new NoteListAdapter(
            			getActivity(),
            			layoutId,
                    notes, app);

		           recyclerView.setAdapter(adapter);
		           
            }
		      

		       // replaceItems plus notifyDataSetChanged lets a reused adapter show the new query
		       // result without being reattached.
		       adapter.replaceItems(notes);
		       adapter.notifyDataSetChanged();
		       
		       
    		 SwipeDeleteCallback swipeDragCallback = new SwipeDeleteCallback(adapter);
             touchCallback = swipeDragCallback;
             
             // The previous ItemTouchHelper is detached before a new one is attached, so only one
             // swipe handler is bound after any number of refreshes.
             if (touchHelper != null) {
            	 touchHelper.attachToRecyclerView(null);
             }
             touchHelper = new ItemTouchHelper(swipeDragCallback);
             touchHelper.attachToRecyclerView(recyclerView);
		       
		  } else {
		
			  	// On an empty result the list is hidden and the message depends on the filter, for
			  	// example a starred-only search finding nothing shows the no-starred text.
			  	recyclerView.setVisibility(View.GONE);
	            mEmptyTextView.setVisibility(View.VISIBLE);
	            
	            if(starredOnly==1)	            
	            	
	            	mEmptyTextView.setText(getActivity().getResources().getString(R.string.no_starred_notes));
	            
	            else	
	            	
	            	mEmptyTextView.setText(R.string.no_notes);
		  }
		  // Sent on every path so the progress dialog shown by the refresh button always gets a
		  // dismiss request.
		  handler.sendEmptyMessage(0);
	  }

	 NoteListAdapter adapter;
	 ArrayList<Category>categories;
			 
	 /**
	  * Themes the toolbar, caps the spinner popup height, marks the drawer item, reloads notes and
	  * re-registers the keyboard listener; errors from the reflective spinner adjustment are
	  * caught here so they cannot stop the resume.
	  */
	 @Override
	 public void onResume() {
		 super.onResume();
		 
		 if (toolbar != null) {
			 themeHelper.applyToolbarTheme(getActivity(), toolbar);
			 uiHelper.applyToolbarBackground(getActivity(), toolbar);
		 }
		 
		 try
		 {
			 adjustSpinnerHeight();
		 }
		 
		 catch (Exception e)
		 {
		 }

		uiHelper.setNavCheckedItem(getActivity(), R.id.nav_todo_list);

		refreshNotes();
		
		// Added on every resume and removed on pause or when the search view closes.
		if ((layoutListener != null) && (rootView.getViewTreeObserver().isAlive())) {
    		rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
	 }
	 
	/**
	 * Dismisses the app-held options menu popup before the fragment stops.
	 */
	@Override 
	 public void onStop() {
		 if (app != null && app.getOptionsMenu() != null) {
			 app.getOptionsMenu().dismiss();
		 }
		 
		 super.onStop();
	 }

	private ProgressDialog progressDialog;
	 /**
	  * Does nothing until onCreateView has created the dialog; it is indeterminate because no
	  * progress value is ever reported.
	  */
	 private void showProgress(String msg) {
		 
	     if (progressDialog != null) {
	    	 progressDialog.setMessage(msg);
		     progressDialog.setIndeterminate(true);
		     progressDialog.show();
		 }
	 }

	 /**
	  * The isShowing check and dismiss run on a newly started thread rather than on the handler's
	  * thread.
	  */
	 private void dismissProgressAsync() {
	 
	    new Thread(new Runnable() {
	         @Override
	         public void run() {
	             
	        	 if (progressDialog != null && progressDialog.isShowing()) {
	                 progressDialog.dismiss();
	             }
	        	 
	        }
	     }).start();
	             
	 }
	 
	 /**
	  * The helpers are created here because onCreateView uses themeHelper and uiHelper before
	  * anything else sets them; setHasOptionsMenu makes the menu callbacks below fire.
	  */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 
		 super.onCreate(savedInstanceState);

		 app = (RemindNoteApp) getActivity().getApplicationContext();

		 layoutHelper = new DeviceHelper(getActivity());
		 themeHelper = new ThemeHelper(getActivity());
		 uiHelper = new AppHelper(getActivity());

		 setHasOptionsMenu(true);
	 }
	 
	 private Menu menu;

	 /**
	  * The click and close listeners use the menu field, which is only assigned in
	  * onPrepareOptionsMenu, so they rely on that method having run first.
	  */
	 @Override
	 public void onCreateOptionsMenu(final Menu m, MenuInflater inflater) {

		 super.onCreateOptionsMenu(m, inflater);

		 setHasOptionsMenu(true);
		 
		 MenuItem searchItem = m.findItem(R.id.search);
	     mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
	     mSearchView.setOnQueryTextListener(this);
	     
	     mSearchView.setOnSearchClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {

	            	// Hide every menu item except the search item while searching
	            	for(int i = 0; i < menu.size(); i++) {
	            		// Items are compared against the search item itself, so only the search
	            		// action stays visible while the search field is open.
	            		if(!menu.getItem(i).equals(menu.findItem(R.id.search))) {
	            			menu.getItem(i).setVisible(false);
	            		}
	            	}
	            }
	        });
	     
	     mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
	            @Override
	            public boolean onClose() {

	            	// Reapplies the normal visibility rules hidden by the search click listener;
	            	// that method also clears the query text.
	            	onPrepareOptionsMenu(menu);

	            	// Marks the keyboard as gone so the layout listener does not try to collapse
	            	// the search a second time.
	            	keyboardHidden = true;

	            	if (recyclerView != null) {
	            		adapter = (NoteListAdapter) recyclerView.getAdapter();
	            		if (adapter != null) {
	            			// An empty filter string restores the full list after searching.
	            			adapter.getFilter().filter("");
	            		}
	            	}

	            	// The listener is removed here and added back in onResume.
	            	if  (layoutListener != null) {
	            		if (rootView.getViewTreeObserver().isAlive()) {
		            		rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
	            		}
	            	}

	                // Returning false keeps SearchView's default close behaviour of clearing and
	                // collapsing the field.
	                return false;
	            }
	        });
	     
	     mSearchView.setQueryHint(getActivity().getResources().getString(R.string.search_notes_hint));
	}
	

	/**
	 * Empty queries are ignored here; the filter is reset to "" in onQueryTextChange and the close listener.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		
		if (!TextUtils.isEmpty(query)) {
			
			if (recyclerView != null) {
				
	    		adapter = (NoteListAdapter) recyclerView.getAdapter();
        		if (adapter != null) {
        			adapter.getFilter().filter(query);
        		}
			}
		}

	// Returning true tells SearchView the submit was handled, so it does not run its default
	// search action.
	return true;
	}


    /**
     * Like onQueryTextSubmit, but an empty query restores the full list.
     */
    @Override
    public boolean onQueryTextChange(String query) {
    	
    	if (query != null) {

			if (recyclerView != null) {
				
	    		// The adapter is read from the RecyclerView on each change because refreshNotes
	    		// may create or replace it after the menu was built.
	    		adapter = (NoteListAdapter) recyclerView.getAdapter();
        		if (adapter != null) {
        			adapter.getFilter().filter(query);
        		}
			}
		}

        return true;
    }

    SearchView mSearchView;

	 /**
	  * All items are hidden, layoutHelper re-shows its own set, then search, add and delete-all
	  * are forced visible; the grid and list items show the opposite of the current mode, for
	  * example IS_GRID true shows only the list item. Reads prefs, so onCreateView must have run.
	  */
	 @Override
	 public void onPrepareOptionsMenu(Menu menu) {
		 
	 super.onPrepareOptionsMenu(menu);

	 for(int i = 0; i < menu.size(); i++) {
		 menu.getItem(i).setVisible(false);
	 }

	 layoutHelper.showMenuItems(menu);

	 menu.findItem(R.id.search).setVisible(true);
	 menu.findItem(R.id.add_note_event).setVisible(true);
	 menu.findItem(R.id.delete_all_act_notes).setVisible(true);

		mSearchView.setQuery("", false);
		
		isGrid = prefs.getBoolean("IS_GRID", false);

		 if(isGrid)
		 {
			 	menu.findItem(R.id.grid).setVisible(false);
			 	menu.findItem(R.id.list).setVisible(true);
		 }
		 
		 else
		 {

			 	menu.findItem(R.id.grid).setVisible(true);
			 	menu.findItem(R.id.list).setVisible(false);

		 }
		 
		// Stored for the search listeners, which change visibility on this menu instance.
		this.menu = menu;

	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 
	 	// Both layout items only call refreshNotes, which re-reads IS_GRID; neither case writes
	 	// the flag here.
	 	switch(item.getItemId()) {
	 
	 	 case R.id.grid:
	 		refreshNotes();
		 break;

	 	 case R.id.list:
	 		refreshNotes();
		 break;
	 
		 case R.id.delete_all_act_notes:

			 // Bulk delete is refused while the starred filter is on, and the alert text gets
			 // "Active" inserted into its format string.
			 if (starredRadio.isChecked()) {
				String error = getActivity().getResources().getString(R.string.in_starred_notes, "Active");
				uiHelper.showAlert(getActivity(), getActivity().getResources().getString(R.string.alert), error, true);

			 } else {
				 String movingBin = getActivity().getResources().getString(R.string.moving_to_notes__bin);
				 String header = getActivity().getResources().getString(R.string.del_note_7_days_message);
				 String footer = getActivity().getResources().getString(R.string.alert_quest);

				 final String progressMsg = getResources().getString(R.string.moving_to_notes__bin);

				 NoteDao ds = new NoteDao(getActivity());
				 
				 // A raw list of note stubs, held final so the confirm callback can pass the same
				 // list to moveNotesToBin.
				 final ArrayList notes = ds.getActiveUnremindedNoteStubs();
				 if (notes.size() > 0) {
					 AlertDialog confirmDialog = new AlertDialog.Builder(getActivity())
					 .setTitle(R.string.delete_all_active_notes)
					 .setMessage(R.string.alert_quest)
					 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// The progress dialog is shown before the move; the refresh click at
							// the end reloads the list and its handler message dismisses the
							// dialog.
							showProgress(progressMsg);

							moveNotesToBin(notes);

							String message = getResources().getString(R.string.moved_to_notes_bin);
							// The confirmation toast stays for 4000 ms.
							uiHelper.showTimedToast(getActivity(), message, 4000L);

							starredOnly = 0;
							refreshButton.performClick();
						} 
					 })
					 .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					 }).create();

					 confirmDialog.show();
					 uiHelper.styleDialog(confirmDialog, getActivity(), true);

				  } else {
        			  
					  String message =  getResources().getString(R.string.no_notes_to_delete);
					  uiHelper.showTimedToast(getActivity(), message, 3000L);
				  }
			 }

	     break;

		}
		
	// Every item, handled or not, is also passed to the superclass.
	return super.onOptionsItemSelected(item);

	}

	/**
	 * Builds a new NoteDao per call; the warning is suppressed because the list is raw.
	 */
	@SuppressWarnings("unchecked")
	private void moveNotesToBin(ArrayList n) {

		NoteDao ds = new NoteDao(getActivity());
		ds.trashNotes(n);

	}
	 
	 @Override
	 public void onPause() {

		 super.onPause();

		 // Checks rootView as well, since a pause can arrive when no view was created.
		 if ((layoutListener != null) && (rootView != null) && (rootView.getViewTreeObserver().isAlive())) {
			 rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		 }

	 }
	 
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {

		 super.onConfigurationChanged(newConfig);
		 // Rebuilding the layout manager lets the grid take the span count that DeviceHelper gives
		 // for the new configuration.
		 refreshNotes();

	 }
	 
	 private void applyDarkModeIcon() {

		 // refreshButton may not be bound yet, so it is checked before the icon is changed.
		 if (theme.equals("DARK_MODE_TOOLBAR")) {
			if (refreshButton != null) {
				// Refresh icon for the dark toolbar theme
				refreshButton.setImageResource(2131231326);
			}
		 }
	 }
	 
	 /**
	  * Treats the keyboard as shown when the hidden part of the root exceeds 15% of its height:
	  * with a root height of 2000 and r.bottom 1200, keypadHeight is 800, above 300, so
	  * keyboardHidden becomes false and the ad is hidden; when r.bottom returns to 1950, 50 is
	  * below 300, the open search collapses and the ad reappears. A value exactly 300 changes
	  * nothing.
	  */
	 private void createLayoutListener() {
		 layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			 @Override
			 public void onGlobalLayout() {

				Rect r = new Rect();
			    rootView.getWindowVisibleDisplayFrame(r);
			    int screenHeight = rootView.getRootView().getHeight();

			    // r.bottom is the position above soft keypad or
			    // device button.
			    // if keypad is shown, the r.bottom is smaller than
			    // that before.
			    int keypadHeight = screenHeight - r.bottom;

			    // Collapsing only applies while the search field is expanded; keyboardHidden stops
			    // it from collapsing before a keyboard has first been seen.
			    if (mSearchView != null && !mSearchView.isIconified()) {

				    if (keypadHeight > screenHeight * 0.15) {
				    	// 0.15 ratio is perhaps enough to determine keypad height.
			    	keyboardHidden = false;
				    }

			    	if (keypadHeight < screenHeight * 0.15 && !keyboardHidden) {

						mSearchView.setIconified(true);
				    	mSearchView.clearFocus();

				    	keyboardHidden = true;
			    	}
			    }

			    // The ad visibility follows the keyboard whether or not search is open.
			    if (keypadHeight > screenHeight * 0.15) {
			    	adView.setVisibility(View.GONE);

				} else if (keypadHeight < screenHeight * 0.15) {
			    	adView.setVisibility(View.VISIBLE);
				}

			  }
		  };        
	 }
	 
	 boolean isGrid=false;
	 SharedPreferences prefs;
		
	 RadioButton lastModifiedRadio;
	 RadioButton starredRadio;
	 
	 AppHelper uiHelper;
	 String theme;
	 /**
	  * 1 restricts queries to starred notes, 0 loads all; only the starred radio and the bin
	  * action change it.
	  */
	 int starredOnly = 0;
	 
	 ArrayList notes;
	 TextView mEmptyTextView;
	 TextView statusView;
	 
	 private RecyclerView recyclerView;
	 RelativeLayout listContainer;
	 LinearLayout topBar;

	 DeviceHelper layoutHelper;
	 ThemeHelper themeHelper;
	 
	 int layoutId;
    
	 Spinner mCategorySpinner;
	 ImageButton refreshButton;
	 
	 View rootView;

	 
	/**
	 * Binds the fragment views; adView and toolbar come from the activity layout, not from
	 * rootView. Category entries, radio buttons and the spinner all end in refreshButton clicks,
	 * so every reload takes the same progress and refreshNotes path.
	 */
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		 
		rootView = inflater.inflate(R.layout.fragment_todo_list, container, false);
		listContainer = (RelativeLayout) rootView.findViewById(R.id.rlNotesListOutside);
		
		adView = (AdManagerAdView) (getActivity()).findViewById(R.id.adBottomView);
		
		toolbar = (Toolbar) (getActivity()).findViewById(R.id.appToolbar);
		toolbar.setTitle(getActivity().getResources().getString(R.string.active_todo_list_page_title));
				
		prefs = getActivity().getApplicationContext()
                .getSharedPreferences("apphelper", 0);
			  
			  theme = app.getToolbarType();
			  
			  mEmptyTextView = (TextView) rootView.findViewById(R.id.tvEmpty);
			  mEmptyTextView.setVisibility(View.GONE);
			  
			  statusView = (TextView) rootView.findViewById(R.id.tvToDoNoteStatus);
			  
			  progressDialog = new ProgressDialog(getActivity());
			
			  topBar = (LinearLayout) rootView.findViewById(R.id.topBar);
			  
			  themeHelper.applyOutlineBorder(topBar);
			  
			  recyclerView = (RecyclerView) rootView.findViewById(R.id.rvNotes);
			  refreshButton = (ImageButton) rootView.findViewById(R.id.ibRefresh);
		      mCategorySpinner = (Spinner) rootView.findViewById(R.id.spNoteCategory);
		      lastModifiedRadio = (RadioButton) rootView.findViewById(R.id.rbLastModifiedDateTime);
		      starredRadio = (RadioButton) rootView.findViewById(R.id.rbStarred);

			  // applyDarkModeIcon repeats this theme check, so the icon change happens only for
			  // the dark toolbar theme.
			  if (theme.equals("DARK_MODE_TOOLBAR")) {
				  applyDarkModeIcon();
			  }

			  if (theme.equals("DARK_MODE_TOOLBAR")) {
				  statusView.setTextColor(getResources().getColor(R.color.light_blue_a400_colorAccent));
			  } else {
				  statusView.setTextColor(Color.rgb(50, 50,250));
			  }
		    	 
			  uiHelper.applyViewBackground(listContainer);
		    	     
			  // Loads every note with the "All Types" key to seed the adapter field before the
			  // spinner exists.
			  notes = new ArrayList<>();
			  NoteDao2 dataSource = new NoteDao2(getActivity());
			  notes = dataSource.getNotes("All Types", starredOnly);

			  layoutId = R.layout.fragment_todo_list_adapter;
			  adapter  = new NoteListAdapter(
							getActivity(),
                    		layoutId,
                    		notes, app);

			  categories = new ArrayList<>();

			  // The "All" entry is placed at position 0, which refreshNotes uses as its fallback
			  // selection.
			  Category allCategory = new Category();
			  allCategory.setIconName("ic_spinner_all");
			  allCategory.setName(getActivity().getResources().getString(R.string.sp_cat_all));
			  
			  categories.add(allCategory);
			  
			  NoteCategoryDao db = new NoteCategoryDao(getActivity());
			  categories.addAll(db.getAllCategories());
			  
			  ArrayAdapter arrayAdapter = new ImageSpinnerAdapter(getActivity(), 
					  									R.layout.spinner_vals_image_text_item, categories);
			  
			  arrayAdapter.setDropDownViewResource(R.layout.spinner_vals_image_text_item);
			  mCategorySpinner.setAdapter(arrayAdapter);
			  
			  // Holds the localized name; refreshNotes converts it with delocalizeCategory before
			  // querying.
			  selectedCategory = ((Category) mCategorySpinner.getItemAtPosition(0)).getName();
	          mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	  
	        	  @Override
	        	  public void onItemSelected(AdapterView<?> parent, View view,
	        			  int position, long id) {

        		  // A selection change goes through the refresh button so the progress dialog is
        		  // shown before reloading.
        		  refreshButton.performClick();
        			 
	        	  }
	        	
	        	  @Override
	        	  public void onNothingSelected(AdapterView<?> parent) {
	        	  }
	          });

	          // Checked before its listener is attached, so this initial state does not trigger a
	          // refresh.
	          lastModifiedRadio.setChecked(true);
	          
	          lastModifiedRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    	    
	    	    public void onCheckedChanged(CompoundButton button, boolean checked) {
	    	    	if(checked) 
        		{
	    	    		refreshButton.performClick();
        		}
	    	    }
	        });
	          
	        starredRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    	    
	    	    public void onCheckedChanged(CompoundButton button, boolean checked) {
	    	    	if(checked) 
	        		{
	    	    		// starredOnly is set before the click so the refresh that follows queries
	    	    		// with the new value.
	    	    		starredOnly = 1;
        		  
	    	    		refreshButton.performClick();
	        		}
        		
	    	    	else
	    	    	{
	    	    		starredOnly = 0;
	        		
	    	    		refreshButton.performClick();
	    	    	}
	    	    }
	          });

				refreshButton.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View view) {
					 
						String progressMessage = getResources().getString(R.string.refreshing);
						
						if (progressDialog != null) {

							// The dialog is shown only if not already visible, so repeated
							// triggers do not reset it; refreshNotes then ends by requesting its
							// dismissal.
							if (!progressDialog.isShowing()) {
								showProgress(progressMessage);
							}

						}
					 	 
						refreshNotes();
				 }
				 
			 });
	
				// The listener is only created here; onResume registers it on the view tree.
				createLayoutListener();
				return rootView;
	}

	/**
	 * Reaches the spinner's private mPopup field by reflection, choosing the AppCompat or platform
	 * class by the spinner's class name, then limits the popup height and makes it modal. Any
	 * failure, including a missing class, is caught and the popup keeps its default height.
	 */
	private void adjustSpinnerHeight() {
		// The popup may take at most three fifths of the screen height
		int desiredHeight = DeviceHelper.screenHeight * 3 / 5;
		Field popup;
		boolean isAppCompatSpinner = false;
		try
		{
			if (mCategorySpinner.getClass().getName().contains("AppCompatSpinner"))
			{
				isAppCompatSpinner = true;
				popup = AppCompatSpinner.class.getDeclaredField("mPopup");
			}

			else {
				popup = Spinner.class.getDeclaredField("mPopup");
			}

			int spacing = 5;
			int spinnerVal = categories.size();
			
			int heightPadding = spinnerVal * 35;
			// Allows 35 dp per category plus 5 dp: 10 categories give 355 dp, converted to pixels,
			// then capped at three fifths of DeviceHelper.screenHeight, 1200 px when that is 2000.
			int heightSpace = heightPadding + spacing;

			int pixels = uiHelper.dpToPx(heightSpace);

			int realHeight = Math.min(desiredHeight, pixels);
			if(popup != null)
			{
			popup.setAccessible(true);
			if (isAppCompatSpinner)
			{
				final ListPopupWindow popupWindow = (ListPopupWindow) popup.get(mCategorySpinner);

				// Limit the popup height and make it modal
				popupWindow.setHeight(realHeight);
				popupWindow.setModal(true);
			}

			else {

				final android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) popup.get(mCategorySpinner);
				popupWindow.setHeight(realHeight);
				popupWindow.setModal(true);
			}
			}

		} 

		catch(NoClassDefFoundError e)
		{
		}

		catch (Exception e)
		{
		}
	}
	
	String selectedCategory;

	AdManagerAdView adView;

	Toolbar toolbar;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	/**
	 * Starts true so the layout listener must see a keyboard open before it will collapse the
	 * search.
	 */
	private boolean keyboardHidden = true;

	ItemTouchHelper.Callback touchCallback;
	/**
	 * Kept so refreshNotes can detach the previous helper before attaching a new one.
	 */
	ItemTouchHelper touchHelper;
	RemindNoteApp app;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
