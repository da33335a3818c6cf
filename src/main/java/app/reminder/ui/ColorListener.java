package app.reminder.ui;

/**
 * Colour picks from HSVColorOptionsView: onColorSelected when the hue/saturation wheel is touched,
 * onColorValueSelected when the value bar is; both pass the resulting colour.
 */
public interface ColorListener {
    void onColorSelected(int color);

    void onColorValueSelected(int color);
}
