/*
 * Shows a draw-options dialog for one of three modes, PEN, ERASER or BGCOLOR, where the user picks
 * a color and a stroke width that are held in the dialog's own fields. The constructor inflates
 * the layout and shows the dialog, then wires a color listener and a seek bar. Both rewrite those
 * fields and call updatePreview to redraw the sample stroke. Only when a button is pressed does
 * buttonListener pass the chosen values to the DrawOptionsListener, and the mode decides which
 * callbacks fire.
 */
package app.reminder.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.note.DrawStrokeSampleView;
import com.teldemex.app.remindnote.note.HSVColorOptionsView;

public class DrawOptionsDialog {
    /**
     * The constructor replaces these defaults with its arguments; -1 as an ARGB int is opaque
     * white.
     */
    private int strokeWidth = 8;
    private int color = -1;
    private String mode = "PEN";
    private Context context;
    /**
     * Maps AlertDialog button codes: -1 is the positive (OK) button, -2 the negative (Cancel)
     * button and -3 the neutral one.
     */
    private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case -3:
                    dialog.dismiss();
                    return;
                // Cancel reports onOptionsConfirmed(true) and sends no color or width.
                case -2:
                    listener.onOptionsConfirmed(true);
                    dialog.dismiss();
                    return;
                // OK forwards only what the mode edits: the background color for BGCOLOR, the
                // width alone for ERASER, and both color and width for PEN or any other mode.
                case -1:
                    if (mode.equals("BGCOLOR")) {
                        listener.onBackgroundColorChanged(color);
                    } else if (mode.equals("ERASER")) {
                        listener.onStrokeWidthChanged(strokeWidth);
                    } else {
                        listener.onColorChanged(color);
                        listener.onStrokeWidthChanged(strokeWidth);
                    }
                    dialog.dismiss();
                    return;
                default:
                    return;
            }
        }
    };
    HSVColorOptionsView colorOptions;
    View dialogView;
    private ColorListener colorListener;
    private DrawOptionsListener listener;
    TextView valueText;
    DrawStrokeSampleView strokeSample;

    /**
     * The mode string is compared with equals, so a null mode throws. A mode outside the three
     * known values leaves the titles, the visibility and the sample stroke at their layout
     * defaults.
     */
    public DrawOptionsDialog(Context context, DrawOptionsListener listener, int color, String mode, int strokeWidth) {
        this.context = context;
        this.listener = listener;
        this.color = color;
        this.mode = mode;
        this.strokeWidth = strokeWidth;
        this.dialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.canvas_draw_options_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("Draw Options");
        AlertDialog dialog = builder.create();
        // Both buttons share buttonListener, which tells them apart by the which code.
        dialog.setButton(-2, context.getString(android.R.string.cancel), this.buttonListener);
        dialog.setButton(-1, context.getString(android.R.string.ok), this.buttonListener);
        this.colorOptions = (HSVColorOptionsView) this.dialogView.findViewById(R.id.viewHSVColorOptions);
        this.strokeSample = (DrawStrokeSampleView) this.dialogView.findViewById(R.id.viewDrawStrokeWidth);
        RelativeLayout rlColorPicker = (RelativeLayout) this.dialogView.findViewById(R.id.rlColorPicker);
        LinearLayout llWidthOption = (LinearLayout) this.dialogView.findViewById(R.id.llWidthOption);
        SeekBar widthSelector = (SeekBar) this.dialogView.findViewById(R.id.sbPenStrokeWidth);
        TextView tvWidthTitle = (TextView) this.dialogView.findViewById(R.id.tvSeekTitle);
        this.valueText = (TextView) this.dialogView.findViewById(R.id.tvSeekValue);
        TextView tvColorTitle = (TextView) this.dialogView.findViewById(R.id.tvColorTitle);
        dialog.setView(this.dialogView);
        dialog.show();
        // Both color callbacks do the same thing: they store the color and refresh the preview.
        // The outer listener hears nothing until OK is pressed.
        this.colorListener = new ColorListener() {
            public void onColorSelected(int color) {
                DrawOptionsDialog.this.color = color;
                DrawOptionsDialog.this.updatePreview();
            }

            public void onColorValueSelected(int color) {
                DrawOptionsDialog.this.color = color;
                DrawOptionsDialog.this.updatePreview();
            }
        };
        if (this.mode.equals("ERASER")) {
            tvWidthTitle.setText(context.getResources().getString(R.string.set_eraser_width));
        } else if (this.mode.equals("PEN")) {
            tvColorTitle.setText(context.getResources().getString(R.string.set_pen_color));
            tvWidthTitle.setText(context.getResources().getString(R.string.set_pen_stroke_width));
        } else if (this.mode.equals("BGCOLOR")) {
            tvColorTitle.setText(context.getResources().getString(R.string.pick_bg_color));
        }
        // Progress is set before the change listener is attached, so this call does not fire
        // updatePreview, and the value label has to be filled by hand on the next line.
        widthSelector.setProgress(this.strokeWidth);
        this.valueText.setText(String.valueOf(this.strokeWidth));
        widthSelector.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar progress becomes the stroke width directly, so progress 12 gives
                // width 12.
                DrawOptionsDialog.this.strokeWidth = progress;
                DrawOptionsDialog.this.updatePreview();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The color view starts from the passed color and reports picks through colorListener.
        this.colorOptions.init(this.colorListener, this.color);
        // PEN shows both the color picker and the width row, ERASER hides the picker, and BGCOLOR
        // hides the width row.
        if (this.mode.equals("PEN")) {
            this.colorOptions.setMenuOptionSelected(this.mode);
            rlColorPicker.setVisibility(View.VISIBLE);
            llWidthOption.setVisibility(View.VISIBLE);
            this.strokeSample.setWidthAndColor(this.strokeWidth, this.color);
        } else if (this.mode.equals("ERASER")) {
            this.colorOptions.setMenuOptionSelected(this.mode);
            rlColorPicker.setVisibility(View.GONE);
            llWidthOption.setVisibility(View.VISIBLE);
            // The eraser previews in opaque black whatever the stored color is.
            this.strokeSample.setWidthAndColor(this.strokeWidth, Color.BLACK);
        } else if (this.mode.equals("BGCOLOR")) {
            this.colorOptions.setMenuOptionSelected(this.mode);
            rlColorPicker.setVisibility(View.VISIBLE);
            llWidthOption.setVisibility(View.GONE);
            this.strokeSample.setWidthAndColor(this.strokeWidth, this.color);
        }
    }

    /**
     * Refreshes the value label and the sample stroke; ERASER always previews in black and ignores
     * the chosen color.
     */
    private void updatePreview() {
        this.valueText.setText(String.valueOf(this.strokeWidth));
        if (this.mode.equals("ERASER")) {
            this.strokeSample.setWidthAndColor(this.strokeWidth, Color.BLACK);
        } else {
            this.strokeSample.setWidthAndColor(this.strokeWidth, this.color);
        }
    }
}
