/*
 * A dialog of colored swatches for a note. A click maps the swatch's view id to a color name,
 * passes it to the target fragment through StringListener and dismisses the dialog. The caller
 * must set a target fragment that implements StringListener, since onCreate casts it. The layout,
 * and the default color, follow the app's toolbar theme.
 */
package app.compose;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.StringListener;

public class NoteColorDialogFragment extends DialogFragment  implements View.OnClickListener {
	
	/**
	 * The target fragment, cast in onCreate; onClick reports the chosen color name to it.
	 */
	private StringListener callback;
	
	View rootView;

	/**
	 * Static, so it is shared by every instance and keeps the last chosen name after the dialog
	 * closes.
	 */
	public static String colorName;
	
	ImageView lightBlueIcon;
	ImageView indigoIcon;
	ImageView lightGreenIcon;
	ImageView limeIcon;
	ImageView orangeIcon;
	ImageView tealIcon;
	ImageView blueGreyIcon;
	ImageView whiteIcon;
	ImageView redIcon;
	ImageView pinkIcon;
	ImageView brownIcon;
	ImageView yellowIcon;
	ImageView blackIcon;
	ImageView purpleIcon;
	ImageView cyanIcon;
	ImageView deepPurpleIcon;

	RemindNoteApp app;
	String theme;

	
	public NoteColorDialogFragment() {
		// Empty constructor required for DialogFragment
	}
	
	/**
	 * Takes no arguments; the caller supplies the target fragment that receives the result.
	 */
	public static NoteColorDialogFragment newInstance() {
		NoteColorDialogFragment frag = new NoteColorDialogFragment();
        return frag;
    }

	// Handle color icon selections

	@Override
	public void onClick(View v) {
		// The white and black swatches have no case of their own and fall into default, which
		// picks "black_note" in dark theme and "white_note" otherwise; e.g. tapping the black
		// swatch in light theme yields "white_note".
		switch (v.getId()) {
		case R.id.ic_light_blue_note:
			colorName = "light_blue_note";
			break;
		case R.id.ic_indigo_note:
			colorName = "indigo_note";
			break;
		case R.id.ic_light_green_note:
			colorName = "light_green_note";
			break;
		case R.id.ic_lime_note:
			colorName = "lime_note";
			break;
		case R.id.ic_orange_note:
			colorName = "orange_note";
			break;
		case R.id.ic_teal_note:
			colorName = "teal_note";
			break;
		case R.id.ic_blue_grey_note:
			colorName = "blue_grey_note";
			break;
		case R.id.ic_red_note: 
			colorName = "red_note";
			break;
		case R.id.ic_pink_note:
			colorName = "pink_note";
			break;
		case R.id.ic_brown_note:
			colorName = "brown_note";
			break;
		case R.id.ic_yellow_note:
			colorName = "yellow_note";
			break;
		case R.id.ic_purple_note:
			colorName = "purple_note";
			break;
		case R.id.ic_cyan_note:
			colorName = "cyan_note";
			break;
		case R.id.ic_deep_purple_note:
			colorName = "deep_purple_note";
			break;	
		default:
			if (theme.equals("DARK_MODE_TOOLBAR"))
				colorName = "black_note";
			else
				colorName = "white_note";
			break;
		}

		//Send the result to Calling fragment
		callback.onResult(colorName);

		// Dismissed only after the callback has received the name.
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/*
		 * The parent fragment must implement the callback interface (i.e. targetfragment)
		 * in order to receive the result back
		 */
		super.onCreate(savedInstanceState);
		// A target fragment that is not a StringListener makes this cast throw, and a missing one
		// leaves callback null for onClick.
		callback = (StringListener) getTargetFragment();
		app = (RemindNoteApp) getActivity().getApplicationContext();
		setHasOptionsMenu(true);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The dark layout is chosen for the dark toolbar theme; the two layouts may not contain
		// the same swatches.
		theme = app.getToolbarType();
		if (theme.equals("DARK_MODE_TOOLBAR"))
			rootView = inflater.inflate(R.layout.note_color_selector_darkmode, container, false);
		else
			rootView = inflater.inflate(R.layout.note_color_selector, container, false);
		
		// Locate the ImageViews in note_color_selector.xml
		lightBlueIcon = (ImageView) rootView.findViewById(R.id.ic_light_blue_note);	
		indigoIcon = (ImageView) rootView.findViewById(R.id.ic_indigo_note);
		lightGreenIcon = (ImageView) rootView.findViewById(R.id.ic_light_green_note);
		limeIcon = (ImageView) rootView.findViewById(R.id.ic_lime_note);
		orangeIcon = (ImageView) rootView.findViewById(R.id.ic_orange_note);
		tealIcon = (ImageView) rootView.findViewById(R.id.ic_teal_note);
		blueGreyIcon = (ImageView) rootView.findViewById(R.id.ic_blue_grey_note);
		redIcon = (ImageView) rootView.findViewById(R.id.ic_red_note);
		pinkIcon = (ImageView) rootView.findViewById(R.id.ic_pink_note);
		brownIcon = (ImageView) rootView.findViewById(R.id.ic_brown_note);
		yellowIcon = (ImageView) rootView.findViewById(R.id.ic_yellow_note);
		whiteIcon = (ImageView) rootView.findViewById(R.id.ic_white_note);	
		blackIcon = (ImageView) rootView.findViewById(R.id.ic_black_note);
		purpleIcon = (ImageView) rootView.findViewById(R.id.ic_purple_note);
		cyanIcon = (ImageView) rootView.findViewById(R.id.ic_cyan_note);
		deepPurpleIcon = (ImageView) rootView.findViewById(R.id.ic_deep_purple_note);
		
		// Capture ImageViews click events
		lightBlueIcon.setOnClickListener(this);
		indigoIcon.setOnClickListener(this);
		lightGreenIcon.setOnClickListener(this);
		limeIcon.setOnClickListener(this);
		orangeIcon.setOnClickListener(this);
		tealIcon.setOnClickListener(this);
		blueGreyIcon.setOnClickListener(this);
		// The white and black swatches may be absent from the inflated layout, so only these two
		// are null-checked.
		if (whiteIcon != null)
			whiteIcon.setOnClickListener(this);
		redIcon.setOnClickListener(this);
		pinkIcon.setOnClickListener(this);
		brownIcon.setOnClickListener(this);
		yellowIcon.setOnClickListener(this);	
		if (blackIcon != null)
			blackIcon.setOnClickListener(this);
		purpleIcon.setOnClickListener(this);
		cyanIcon.setOnClickListener(this);
		deepPurpleIcon.setOnClickListener(this);
		
	    // request a window without the title
	    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    // make a fully transparent background
	    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        return rootView;
	}
}
