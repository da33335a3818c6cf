/*
 * Hosts a full-screen drawing canvas in a dialog fragment, offering pen colors, stroke widths, an
 * eraser, a background color or picked image, undo/redo and clearing. onCreate reads the arguments
 * and the target fragment, and onCreateView builds the toolbar, initialises the CanvasDrawView and
 * creates the listener that option dialogs report back through. Every toolbar and popup tap goes
 * through one onClick switch on the view id, which updates the shared penColor, penWidth,
 * eraserWidth, backgroundColor and drawMode fields and pushes them to the canvas. The two popups
 * are parked in slots on the application object so later taps can tell whether one is open. Save
 * hands three bitmaps to the target's DrawListener; cancel goes through a discard confirmation.
 */
package app.reminder.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;
import com.teldemex.app.remindnote.note.CanvasDrawView;
import com.teldemex.app.remindnote.note.DrawStrokeSampleView;

import app.helper.AppHelper;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * The fragment that opens this dialog must be its target and implement DrawListener. It is cast in
 * onCreate and again in onCreateView, and it receives both the saved bitmaps and the onToggle call
 * on discard.
 */
public class CanvasDrawDialog extends DialogFragment implements
		View.OnClickListener {

	ImageButton penButton, eraseButton, drawSettingsButton, saveButton, cancelButton, pickColorButton,
			penRedButton, penBlueButton, penGreenButton, penYellowButton, penBlackButton, penVioletButton, penOrangeButton, penChooserButton,
			pickBgImageButton, penSettingsButton, eraserSettingsButton;
	Button undoButton, redoButton, clearCanvasButton;
	SeekBar quickStrokeSeekBar;
	TextView quickSeekValueText;
	CanvasDrawView canvasView;
	PopupWindow penPopup, settingsPopup;
	RelativeLayout penButtonLayout;
	FrameLayout buttonsFrame, adTopFrame;
	DrawStrokeSampleView strokeSampleView;
	Bitmap bgImage, initialBackground, initialDrawing;
	private DrawListener resultListener;
	/**
	 * The previous pen color and width are read back whenever penColor equals backgroundColor, so
	 * a pen that would paint invisibly on the background is swapped for the earlier one. The
	 * eraser starts at width 50, which onClick treats as its untouched value.
	 */
	int penColor = Color.BLACK, previousPenColor = Color.BLACK, penWidth = 8, previousPenWidth = 8, eraserWidth = 50, backgroundColor = Color.WHITE,
			defaultButtonColor, bgImageWidth, bgImageHeight;
	/**
	 * Holds one of PEN, ERASER, BGIMAGE or BGCOLOR. Save substitutes the picked image only in
	 * BGIMAGE mode, and onStrokeWidthChanged applies a width only in PEN or ERASER mode.
	 */
	private String drawMode = "PEN";

	AppHelper dialogHelper;
	ThemeHelper buttonStateHelper;
	DrawOptionsDialog strokePicker;
	private View rootView;
	private AdManagerAdView adView;
	RemindNoteApp app;
	/**
	 * oldVersionDrawing comes from the arguments and blocks both background options.
	 * oldVersionAlertShown keeps the matching alert in onResume to a single showing.
	 */
	boolean keepOpen = false, secureLockEnabled = false, oldVersionDrawing = false, oldVersionAlertShown = false;
	private DrawOptionsListener drawChangeListener;
	Uri pickedImageUri;
	Handler handler;
	Runnable oldVersionCheckRunnable;
	SharedPreferences preferences;
	ProgressDialog progressDialog;

	/**
	 * Reports onToggle(true) to the listener, then calls DialogFragment's own onDismiss directly,
	 * because this class overrides onDismiss with an empty body.
	 */
	private void notifyDismissed(DialogInterface dialog) {
		resultListener.onToggle(true);
		super.onDismiss(dialog);
	}

	/**
	 * Shows a non-cancelable discard prompt. Discard detaches the target fragment and closes
	 * through notifyDismissed; No dismisses only the prompt and re-shows the drawing dialog if it
	 * was hidden.
	 */
	private boolean confirmDiscard(final DialogInterface dialog) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.discard_save_or_update_canvas)
				.setIcon(R.mipmap.ic_launcher)
				.setMessage(R.string.alert_save_drawing).setCancelable(false)
				.setPositiveButton(R.string.alert_discard, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface alert, int which) {
						// resultListener was already cached, so the onToggle call in
						// notifyDismissed still reaches the listener after the target link is
						// cleared.
						CanvasDrawDialog.this.setTargetFragment(null, -1);
						notifyDismissed(dialog);
					}
				}).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Re-show the drawing dialog if it was hidden
								if (getDialog() != null) {
									if (!getDialog().isShowing())
										getDialog().show();
								}
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
		dialogHelper.styleDialog(alertDialog, getActivity(), true);
		// Returns keepOpen as soon as the prompt is shown. The user's choice arrives later in the
		// button callbacks, so the return value does not reflect it.
		return keepOpen;
	}

	/**
	 * Needs rootView and adTopFrame to be assigned first, so it runs only from onCreateView after
	 * both lookups.
	 */
	private void loadAdView() {
		adView = (AdManagerAdView) rootView.findViewById(R.id.adTopView);
		dialogHelper.loadBottomAd(adView, adTopFrame, getActivity());
	}

	/**
	 * Inflates a fresh pen-color popup on every call and wires its eight buttons to onClick. It
	 * then records the popup in the app's sort slot, which the ibPen branch checks to toggle it.
	 */
	private void showPenPopup(Activity activityFrom) {
		if (app == null){
			app = (RemindNoteApp) activityFrom.getApplicationContext();
		}
		LayoutInflater mainInflater = activityFrom.getLayoutInflater();
		View popupLayout = mainInflater.inflate(
				R.layout.choose_pen_popup, null);
		penPopup = new PopupWindow(popupLayout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		penPopup.setFocusable(true);
		penPopup.setOutsideTouchable(true);
		penPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The popup is lifted above the toolbar. For example, a 120 px buttonsFrame and 4 px
		// bottom padding give 120 + 48 = 168 px from the bottom edge.
		penPopup.showAtLocation(rootView, Gravity.LEFT | Gravity.BOTTOM, 0, buttonsFrame.getHeight() + 12 * rootView.getPaddingBottom());

		penRedButton = (ImageButton) popupLayout
				.findViewById(R.id.ibPenRed);
		penBlueButton = (ImageButton) popupLayout
				.findViewById(R.id.ibPenBlue);
		penGreenButton = (ImageButton) popupLayout
				.findViewById(R.id.ibPenGreen);
		penYellowButton = (ImageButton) popupLayout
				.findViewById(R.id.ibPenYellow);
		penBlackButton = (ImageButton) popupLayout
				.findViewById(R.id.ibPenBlack);
		penVioletButton = (ImageButton) popupLayout
				.findViewById(R.id.ibPenViolet);
		penOrangeButton = (ImageButton) popupLayout
				.findViewById(R.id.ibPenOrange);
		penChooserButton = (ImageButton) popupLayout
				.findViewById(R.id.ibPenChooser);
		penRedButton.setOnClickListener(this);
		penBlueButton.setOnClickListener(this);
		penGreenButton.setOnClickListener(this);
		penYellowButton.setOnClickListener(this);
		penBlackButton.setOnClickListener(this);
		penVioletButton.setOnClickListener(this);
		penOrangeButton.setOnClickListener(this);
		penChooserButton.setOnClickListener(this);
		app.setSortPopup(penPopup);
		// Clears the app slot, so the next pen tap opens a new popup, and restores the toolbar:
		// the pen area shows the current color and the other two buttons are reset.
		penPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				app.setSortPopup(null);
				buttonStateHelper.setWhiteBackground(getActivity(), eraseButton);
				penButtonLayout.setBackgroundColor(penColor);
				buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
			}
		});
	}

	/**
	 * Builds the settings popup with eraser, pen, background color and background image buttons,
	 * plus a live stroke-width slider. It stores the popup in the app's filter slot, which several
	 * onClick branches check and dismiss.
	 */
	private void showSettingsPopup(Activity activityFrom) {
		if (app == null){
			app = (RemindNoteApp) activityFrom.getApplicationContext();
		}
		LayoutInflater mainInflater = activityFrom.getLayoutInflater();
		View popupLayout = mainInflater.inflate(
				R.layout.draw_settings_popup, null);
		settingsPopup = new PopupWindow(popupLayout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		settingsPopup.setFocusable(true);
		settingsPopup.setOutsideTouchable(true);
		settingsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		int popupWidth = DeviceHelper.screenWidth;
		settingsPopup.showAtLocation(rootView, Gravity.LEFT | Gravity.BOTTOM, 0, buttonsFrame.getHeight() + 12 * rootView.getPaddingBottom());

		eraserSettingsButton = (ImageButton) popupLayout
				.findViewById(R.id.ibEraserSettings);
		penSettingsButton = (ImageButton) popupLayout
				.findViewById(R.id.ibPenSettings);
		pickColorButton = (ImageButton) popupLayout
				.findViewById(R.id.ibPickColor);
		pickBgImageButton = (ImageButton) popupLayout
				.findViewById(R.id.ibPickBgImage);
		quickStrokeSeekBar = (SeekBar) popupLayout
				.findViewById(R.id.sbQuickPenStrokeWidth);
		quickSeekValueText = (TextView) popupLayout.findViewById(R.id.tvQuickSeekValue);
		strokeSampleView = (DrawStrokeSampleView) popupLayout.findViewById(R.id.viewDrawStrokeWidth);
		// The slider starts at penWidth. Each move writes penWidth and sets the canvas pen width,
		// whatever drawMode is, and redraws the sample stroke in the current pen color.
		quickStrokeSeekBar.setProgress(penWidth);
		quickSeekValueText.setText(String.valueOf(penWidth));
		eraserSettingsButton.setOnClickListener(this);
		penSettingsButton.setOnClickListener(this);
		pickColorButton.setOnClickListener(this);
		pickBgImageButton.setOnClickListener(this);
		app.setFilterPopup(settingsPopup);
		strokeSampleView.setWidthAndColor(penWidth, penColor);
		quickStrokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				penWidth = progress;
				quickSeekValueText.setText(String.valueOf(progress));
				canvasView.setPenWidth(penWidth);
				strokeSampleView.setWidthAndColor(penWidth, penColor);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Dismissing the popup empties the filter slot, so ibDrawSettings reopens it on the next
		// tap instead of closing it.
		settingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				app.setFilterPopup(null);
				buttonStateHelper.setWhiteBackground(getActivity(), eraseButton);
				penButtonLayout.setBackgroundColor(penColor);
				buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
			}
		});
	}

	/**
	 * Used by the clear button; the pen area is recolored before this is called.
	 */
	public void clearCanvas() {
		canvasView.clearAll();
	}

	//--------------------
	// Lifecycle Methods
	//--------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent shareData) {
		super.onActivityResult(requestCode, resultCode, shareData);
		// Request code 1 matches the image chooser started in the ibPickBgImage branch.
		if (requestCode == 1) {
			if (resultCode == getActivity().RESULT_OK) {
				try {
					pickedImageUri = shareData.getData();
					final InputStream inputStream = getActivity().getContentResolver().openInputStream(pickedImageUri);
					try {
						Bitmap decoded = BitmapFactory.decodeStream(inputStream);
						if (decoded != null) {
							// The image is stretched to the size captured when the pick started,
							// without keeping its aspect ratio. For example, a 3000x2000 photo
							// becomes exactly 1080x1600 for a 1080x1600 canvas.
							bgImage = Bitmap.createScaledBitmap(decoded, bgImageWidth, bgImageHeight, false);
						}
					} finally {
						inputStream.close();
					}
				} catch (IOException ioe){
					ioe.printStackTrace();
				}
				// If decoding returns null or reading throws, bgImage keeps its earlier value,
				// which may be null, and that value is set on the canvas.
				canvasView.setBgImage(bgImage);
			} else {
				// Any result other than OK, including the user backing out of the chooser, shows
				// this error toast for 3000 ms.
				String msg = getActivity().getResources().getString(R.string.error_decoding_picked_image);
				dialogHelper.showTimedToast(getActivity(), msg, 3000);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The back key and the ibCancel button both end here, so every cancel asks before
		// discarding.
		confirmDiscard(dialog);
	}

	@Override
	public void onClick(View v) {
		if (app == null){
			app = (RemindNoteApp) getActivity().getApplicationContext();
		}
		switch (v.getId()) {
		case R.id.ibSave:
			// The progress dialog is handed to the app via setDeleteDialog; this fragment only
			// shows it and then closes itself with dismiss().
			progressDialog = new ProgressDialog(getActivity());
			String msgCapture = getActivity().getResources().getString(R.string.capture_drawing);
			progressDialog.setMessage(msgCapture);
			progressDialog.setIndeterminate(true);
			app.setDeleteDialog(progressDialog);
			progressDialog.show();
			Bitmap drawing = canvasView.getDrawingAfterFinish();
			Bitmap background = canvasView.getBackGroundBitmap();
			// A picked image replaces the canvas background bitmap only while still in BGIMAGE
			// mode. Switching to pen or eraser afterwards sends the canvas background instead.
			if (drawMode.equals("BGIMAGE") && bgImage != null){
				background = bgImage;
			}
			Bitmap user = canvasView.getDrawingBitmap();
			// The listener gets the finished drawing, the background and the user-stroke bitmap in
			// that order.
			resultListener.onBitmapsReady(drawing, background, user);
			dismiss();
			break;
		case R.id.ibCancel:
			// Cancelling the dialog triggers onCancel and so the discard prompt, rather than
			// closing straight away.
			getDialog().cancel();
			break;
		case R.id.bClearCanvas:
			penButtonLayout.setBackgroundColor(penColor);
			clearCanvas();
			break;
		case R.id.bUndo:
			int undoSteps = canvasView.undo();
			// A count of 0 means nothing is left to undo. The pen color and width are then
			// reapplied, so drawing resumes with the pen even if the eraser was active.
			if (undoSteps == 0) {
				String msgRe = "End of Undo sequence";
				dialogHelper.showTimedToast(getActivity(), msgRe, 3000);
			}

			buttonStateHelper.setWhiteBackground(getActivity(), eraseButton);
			buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
			penButtonLayout.setBackgroundColor(penColor);
			canvasView.setPenColor(penColor);
			canvasView.setPenWidth(penWidth);
			break;
		case R.id.bRedo:
			int redoSteps = canvasView.redo();
			if (redoSteps == 0) {
				String msgRe = "End of Redo sequence";
				dialogHelper.showTimedToast(getActivity(), msgRe, 3000);
			}
			buttonStateHelper.setWhiteBackground(getActivity(), eraseButton);
			buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
			penButtonLayout.setBackgroundColor(penColor);
			canvasView.setPenColor(penColor);
			canvasView.setPenWidth(penWidth);
			break;
		case R.id.ibPenSettings:
			if (app.getFilterPopup() != null) {
				buttonStateHelper.setWhiteBackground(getActivity(), eraseButton);
				buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
				app.getFilterPopup().dismiss();
			}
			// Closes the settings popup if open and opens the options dialog seeded with the pen
			// color and width; its results return through drawChangeListener.
			drawMode = "PEN";
			strokePicker = new DrawOptionsDialog(getActivity(), drawChangeListener, penColor, drawMode, penWidth);
			break;
		case R.id.ibErase:
			drawMode = "ERASER";
			eraseButton.setBackgroundColor(defaultButtonColor);
			buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
			// The eraser keeps 50 until a width change. For example, after eraser settings set it
			// to 30, the next erase tap reads the canvas's current draw width instead of reusing a
			// fixed value.
			if (eraserWidth != 50) {
				eraserWidth = canvasView.getCurrentDrawWidth();
			}
			// The eraser paints with the background color, so erased strokes blend into the
			// current background.
			canvasView.setEraserColor(backgroundColor);
			canvasView.setEraserWidth(eraserWidth);
			penButtonLayout.setBackgroundColor(Color.WHITE);
			break;
		case R.id.ibEraserSettings:
			if (app.getFilterPopup() != null) {
				eraseButton.setBackgroundColor(defaultButtonColor);
				buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
				app.getFilterPopup().dismiss();
			}
			drawMode = "ERASER";
			strokePicker = new DrawOptionsDialog(getActivity(), drawChangeListener, backgroundColor, drawMode, eraserWidth);
			break;
		case R.id.ibPickBgImage:
			// The canvas reports 0 before layout, so each dimension falls back to the screen size
			// on its own.
			bgImageWidth = canvasView.getWidth();
			bgImageHeight = canvasView.getHeight();
			if (bgImageWidth == 0){
				bgImageWidth = DeviceHelper.screenWidth;
			}
			if (bgImageHeight == 0) {
				bgImageHeight = DeviceHelper.screenHeight;
			}
			if (!oldVersionDrawing) {
				drawMode = "BGIMAGE";
				if (app.getFilterPopup() != null) {
					buttonStateHelper.setWhiteBackground(getActivity(), eraseButton);
					penButtonLayout.setBackgroundColor(Color.WHITE);
					buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
					app.getFilterPopup().dismiss();
				}
				dialogHelper.createAppDirs(getActivity());
				Intent pickImage = new Intent(
						Intent.ACTION_GET_CONTENT,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pickImage.setType("image/*");
				// Set on the app before leaving for the picker activity; the result returns to
				// onActivityResult with request code 1.
				app.setSkipLockOnReturn(true);
				startActivityForResult(
						Intent.createChooser(pickImage, "Select Image"), 1);
			} else {
				// Drawings loaded with the old-version flag cannot change background, so both
				// background options show this alert instead.
				dialogHelper.showAlert(getActivity(),
						getActivity().getResources().getString(R.string.alert),
						getActivity().getResources().getString(R.string.old_version_drawing), true);
			}
			break;
		case R.id.ibPickColor:
			if (!oldVersionDrawing) {
				drawMode = "BGCOLOR";
				if (app.getFilterPopup() != null) {
					buttonStateHelper.setWhiteBackground(getActivity(), eraseButton);
					penButtonLayout.setBackgroundColor(Color.WHITE);
					buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
					app.getFilterPopup().dismiss();
				}
				// Seeded with backgroundColor; a chosen color returns through
				// onBackgroundColorChanged, while the width passed is the pen width.
				strokePicker = new DrawOptionsDialog(getActivity(), drawChangeListener, backgroundColor, drawMode, penWidth);
			} else {
				dialogHelper.showAlert(getActivity(),
						getActivity().getResources().getString(R.string.alert),
						getActivity().getResources().getString(R.string.old_version_drawing), true);
			}
			break;
		// Toggles the settings popup by whether the app's filter slot is filled.
		case R.id.ibDrawSettings:
			if (app.getFilterPopup() != null) {
				app.getFilterPopup().dismiss();
				penButtonLayout.setBackgroundColor(penColor);
				buttonStateHelper.setWhiteBackground(getActivity(), eraseButton);
				buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
			} else {
				buttonStateHelper.setWhiteBackground(getActivity(), eraseButton);
				penButtonLayout.setBackgroundColor(Color.WHITE);
				showSettingsPopup(getActivity());
			}
			break;
		case R.id.ibPen:
			drawMode = "PEN";
			buttonStateHelper.setWhiteBackground(getActivity(), eraseButton);
			penButtonLayout.setBackgroundColor(penColor);
			buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
			// For example, with a white background and penColor also white, the pen returns to
			// previousPenColor and previousPenWidth (black and 8 by default).
			if (penColor == backgroundColor) {
				penColor = previousPenColor;
				penWidth = previousPenWidth;
			}
			canvasView.setPenColor(penColor);
			canvasView.setPenWidth(penWidth);
			// A second tap while the pen popup is open closes it instead of stacking another one.
			if (app.getSortPopup() != null) {
				app.getSortPopup().dismiss();
			} else {
				showPenPopup(getActivity());
			}
			break;
		case R.id.ibPenRed:
			// When the pen matches the background, the tapped color is ignored and the previous
			// pen color is restored. With both white, tapping red gives black, not red; a second
			// tap then gives red.
			if (penColor == backgroundColor) {
				penColor = previousPenColor;
			} else {
				penColor = Color.RED;
			}
			canvasView.setPenColor(penColor);
			penPopup.dismiss();
			break;
		case R.id.ibPenBlue:
			if (penColor == backgroundColor) {
				penColor = previousPenColor;
			} else {
				penColor = Color.BLUE;
			}
			canvasView.setPenColor(penColor);
			penPopup.dismiss();
			break;
		case R.id.ibPenGreen:
			if (penColor == backgroundColor) {
				penColor = previousPenColor;
			} else {
				penColor = Color.GREEN;
			}
			canvasView.setPenColor(penColor);
			penPopup.dismiss();
			break;
		case R.id.ibPenYellow:
			if (penColor == backgroundColor) {
				penColor = previousPenColor;
			} else {
				penColor = Color.YELLOW;
			}
			canvasView.setPenColor(penColor);
			penPopup.dismiss();
			break;
		case R.id.ibPenBlack:
			if (penColor == backgroundColor) {
				penColor = previousPenColor;
			} else {
				penColor = Color.BLACK;
			}
			canvasView.setPenColor(penColor);
			penPopup.dismiss();
			break;
		case R.id.ibPenViolet:
			if (penColor == backgroundColor) {
				penColor = previousPenColor;
			} else {
				// Violet and orange have no Color constant, so they are built from RGB components.
				penColor = Color.rgb(148, 17, 255);
			}
			canvasView.setPenColor(penColor);
			penPopup.dismiss();
			break;
		case R.id.ibPenOrange:
			if (penColor == backgroundColor) {
				penColor = previousPenColor;
			} else {
				penColor = Color.rgb(255, 165, 0);
			}
			canvasView.setPenColor(penColor);
			penPopup.dismiss();
			break;
		// Restores a visible pen first, then opens the full options dialog in PEN mode for any
		// color and width.
		case R.id.ibPenChooser:
			if (penColor == backgroundColor) {
				penColor = previousPenColor;
			}
			canvasView.setPenColor(penColor);
			penPopup.dismiss();
			drawMode = "PEN";
			strokePicker = new DrawOptionsDialog(getActivity(), drawChangeListener, penColor, drawMode, penWidth);
			break;
		default:
			break;
		}
	}

	// Default no-arg constructor required for fragments
	public CanvasDrawDialog() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getActivity() is used here, so the fragment must already be attached to an activity.
		super.onCreate(savedInstanceState);
		buttonStateHelper = new ThemeHelper(getActivity());
		dialogHelper = new AppHelper(getActivity());
		app = (RemindNoteApp) getActivity().getApplicationContext();
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext());
		secureLockEnabled = preferences.getBoolean("pref_secure_lock", false);
		// FLAG_SECURE blocks screenshots and screen recording of the host activity's window when
		// the secure-lock preference is on; otherwise the flag is cleared.
		if (secureLockEnabled) {
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		} else {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		defaultButtonColor = buttonStateHelper.getSelectableColor(getActivity());

		Bundle args = getArguments();
		if (args != null) {
			initialBackground = (Bitmap) args.get("bmpBg");
			initialDrawing = (Bitmap) args.get("bmpDrawing");
			oldVersionDrawing = args.getBoolean("oldVersionDrawing");
			// The arguments are emptied after reading, so the bitmaps are no longer held in the
			// arguments bundle.
			args.clear();
		}
		oldVersionAlertShown = false;

		if (getTargetFragment() != null) {
			resultListener = (DrawListener) getTargetFragment();
		}
		// A frameless Holo Light style lets the canvas fill the whole window.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Builds the toolbar, hides the ad frame until onResume, initialises the canvas with the
		// bitmaps passed in, and creates the options listener that onClick hands to every
		// DrawOptionsDialog.
		rootView = inflater.inflate(R.layout.fragment_canvas_draw, container,
				false);

		canvasView = (CanvasDrawView) rootView
				.findViewById(R.id.note_draw_canvas);
		buttonsFrame = (FrameLayout) rootView.findViewById(R.id.flButtons);
		saveButton = (ImageButton) rootView.findViewById(R.id.ibSave);
		cancelButton = (ImageButton) rootView.findViewById(R.id.ibCancel);
		undoButton = (Button) rootView.findViewById(R.id.bUndo);
		redoButton = (Button) rootView.findViewById(R.id.bRedo);
		penButton = (ImageButton) rootView.findViewById(R.id.ibPen);
		eraseButton = (ImageButton) rootView.findViewById(R.id.ibErase);
		clearCanvasButton = (Button) rootView
				.findViewById(R.id.bClearCanvas);
		drawSettingsButton = (ImageButton) rootView.findViewById(R.id.ibDrawSettings);
		penButtonLayout = (RelativeLayout) rootView
				.findViewById(R.id.rlPenButton);
		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		clearCanvasButton.setOnClickListener(this);
		penButton.setOnClickListener(this);
		eraseButton.setOnClickListener(this);
		drawSettingsButton.setOnClickListener(this);

		buttonStateHelper.setWhiteBackground(getActivity(),
				clearCanvasButton);
		buttonStateHelper.setWhiteBackground(getActivity(), undoButton);
		buttonStateHelper.setWhiteBackground(getActivity(), redoButton);
		buttonStateHelper.setWhiteBackground(getActivity(), saveButton);
		buttonStateHelper.setWhiteBackground(getActivity(), cancelButton);
		// Black matches the default penColor, so the pen area shows the active color from the
		// start.
		penButtonLayout.setBackgroundColor(Color.BLACK);
		buttonStateHelper.setWhiteBackground(getActivity(), eraseButton);
		buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);

		adTopFrame = (FrameLayout) rootView.findViewById(R.id.fl_ad_top);
		adTopFrame.setVisibility(View.GONE);
		loadAdView();

		// Must follow onCreate, which fills the initial bitmaps. Old-version drawings are then
		// shown on a transparent background.
		canvasView.init(getActivity(), initialBackground, initialDrawing, penColor, penWidth, backgroundColor);
		if (oldVersionDrawing) {
			canvasView.setTransparentBackground(true);
		}

		// Assigned without a null check, so a dialog with no target fragment ends up with a null
		// listener here.
		resultListener = (DrawListener) getTargetFragment();

		drawChangeListener = new DrawOptionsListener() {
			@Override
			public void onColorChanged(int color) {
				penColor = color;
				penButtonLayout.setBackgroundColor(penColor);
				canvasView.setPenColor(penColor);
			}

			@Override
			public void onBackgroundColorChanged(int color) {
				backgroundColor = color;
				// The ad frame and view are recolored only when ads are enabled, so the ad blends
				// with the canvas background.
				if (!dialogHelper.isAdDisabled(getActivity())) {
					adTopFrame.setBackgroundColor(backgroundColor);
					adView.setBackgroundColor(backgroundColor);
				}
				canvasView.setBgColor(backgroundColor);
				buttonStateHelper.setWhiteBackground(getActivity(), eraseButton);
				penButtonLayout.setBackgroundColor(penColor);
				buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
			}

			@Override
			public void onStrokeWidthChanged(int width) {
				// Widths are applied only in PEN or ERASER mode. In ERASER mode the canvas pen
				// color is also set to the background and the eraser button stays highlighted.
				if (drawMode.equals("PEN")){
					penWidth = width;
					canvasView.setPenWidth(penWidth);
					buttonStateHelper.setWhiteBackground(getActivity(), eraseButton);
					penButtonLayout.setBackgroundColor(penColor);
					buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
				} else if (drawMode.equals("ERASER")){
					eraserWidth = width;
					canvasView.setEraserWidth(eraserWidth);
					canvasView.setPenColor(backgroundColor);
					buttonStateHelper.setWhiteBackground(getActivity(), penButtonLayout);
					buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
					eraseButton.setBackgroundColor(defaultButtonColor);
				}
			}

			@Override
			public void onOptionsConfirmed(boolean didConfirm) {
				if (didConfirm) {
                    buttonStateHelper.setWhiteBackground(getActivity(), eraseButton);
					penButtonLayout.setBackgroundColor(penColor);
                    buttonStateHelper.setWhiteBackground(getActivity(), drawSettingsButton);
				}
			}
		};

		// Starts the ad area in the initial background color; later changes arrive through
		// onBackgroundColorChanged.
		adTopFrame.setBackgroundColor(backgroundColor);
		adView.setBackgroundColor(backgroundColor);

		return rootView;
	}

	@Override
	public void onDestroy() {
		// Releases the ad view and cancels any pending old-version alert, so the runnable cannot
		// run against a destroyed fragment.
		if (adView != null){
			if (adView != null) {
				adView.removeAllViews();
			}
			adView.destroy();
		}
		if (handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Left empty, so dismissals do not run DialogFragment's onDismiss here; only notifyDismissed
	 * calls it.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	public void onPause() {
		if (adView != null){
			// Pauses ad activity while the dialog is in the background; onResume resumes it.
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The ad frame is made visible only when ads are enabled, and it stays hidden otherwise.
		if (!dialogHelper.isAdDisabled(getActivity())){
			adTopFrame.setVisibility(View.VISIBLE);
			if (adView != null) {
				adView.resume();
			}
		}
		// Posts a 250 ms delayed check on each resume until the alert has been shown. It fires
		// only for old-version drawings, and the flag then stops later resumes from posting again.
		if (!oldVersionAlertShown) {
			handler = new Handler();
			oldVersionCheckRunnable = new Runnable() {
				@Override
				public void run() {
					if (oldVersionDrawing && !oldVersionAlertShown) {
						dialogHelper.showAlert(getActivity(), getActivity().getResources().getString(R.string.alert),
								getActivity().getResources().getString(R.string.old_version_drawing), true);
						oldVersionAlertShown = true;
						handler.removeCallbacks(this);
					}
				}
			};
			handler.postDelayed(oldVersionCheckRunnable, 250);
		}
	}

}
