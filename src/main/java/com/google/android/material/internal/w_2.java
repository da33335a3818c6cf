/*
 * Measures text for a host drawable. It keeps one TextPaint set up by a TextAppearance, caches the
 * text width and an ascent-based height, and tells the host, held weakly, when those values
 * change. setTextAppearance pushes measure and draw state into the paint, marks the cache stale
 * and notifies the host. Font callbacks that arrive later do the same. getTextWidth recomputes
 * only while the cache is stale, so any caller that changes text or paint must call
 * setTextWidthDirty(true) first.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

public class w_2 {
    /**
     * Measuring and drawing both use this one paint. Appearance updates change it in place, and
     * getTextPaint returns it, so callers draw with exactly the settings that were measured.
     */
    private final TextPaint textPaint = new TextPaint(1);
    private float textWidth;
    private float textHeight;
    private TextAppearance textAppearance;
    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
            w_2.this.textWidthDirty = true;
            TextDrawableDelegate host = w_2.this.delegate.get();
            if ( host != null ) {
                host.onTextSizeChange();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
            // A synchronous result arrives inside setTextAppearance(), which marks the cache stale and
            // notifies the host itself.
            if ( !fontResolvedSynchronously ) {
                w_2.this.textWidthDirty = true;
                TextDrawableDelegate host = w_2.this.delegate.get();
                if ( host != null ) {
                    host.onTextSizeChange();
                }
            }

        }
    };
    // Set whenever the cached width and ascent are stale.
    private boolean textWidthDirty = true;
    /**
     * A weak reference, so this object does not keep its host alive. It starts out referring to
     * null, so every notification is skipped until a host is set.
     */
    private WeakReference<TextDrawableDelegate> delegate = new WeakReference<>(null);

    public w_2(TextDrawableDelegate host) {
        this.setDelegate(host);
    }

    /**
     * The result depends only on the paint's font metrics, not on the characters: any non-null
     * text, even "", gets the full ascent.
     */
    private float calculateTextHeight(String s) {
        if ( s == null ) {
            return 0.0F;
        } else {
            // Font ascent is negative, because it lies above the baseline, so its absolute value
            // is taken. For example, an ascent of -28.5 gives a height of 28.5.
            return Math.abs(this.textPaint.getFontMetrics().ascent);
        }
    }

    /**
     * Null text measures as 0. Otherwise the whole sequence, from index 0 to its length, is
     * measured with the current paint.
     */
    private float calculateTextWidth(CharSequence text) {
        float width = 0.0F;
        if ( text != null ) {
            width = this.textPaint.measureText(text, 0, text.length());
        }

        return width;
    }

    /**
     * Width and height are refreshed together, and only then is the stale flag cleared, so both
     * always come from the same paint state.
     */
    private void refreshTextDimens(String text) {
        this.textWidth = this.calculateTextWidth(text);
        this.textHeight = this.calculateTextHeight(text);
        this.textWidthDirty = false;
    }

    public TextAppearance getTextAppearance() {
        return this.textAppearance;
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    /**
     * While the cache is fresh, the cached width is returned whatever text is passed. It is
     * refreshed only after setTextWidthDirty(true), a font callback or a new appearance.
     */
    public float getTextWidth(String text) {
        if ( !this.textWidthDirty ) {
            return this.textWidth;
        } else {
            this.refreshTextDimens(text);
            return this.textWidth;
        }
    }

    public void setDelegate(TextDrawableDelegate host) {
        this.delegate = new WeakReference<>(host);
    }

    public void setTextAppearance(TextAppearance appearance, Context context) {
        // This is a reference comparison. Passing the same instance again does nothing, so changes
        // made to that appearance reach the paint only through updateTextPaintDrawState.
        if ( textAppearance != appearance ) {
            textAppearance = appearance;
            // A null appearance clears the field but leaves the paint and the cache untouched; the
            // host is still notified below.
            if ( appearance != null ) {
                TextPaint textPaint = this.textPaint;
                appearance.updateMeasureState(context, textPaint, fontCallback);
                // The host's drawable state is copied into the paint before updateDrawState, so
                // state-dependent colours resolve against the host's current state.
                TextDrawableDelegate stateHost = this.delegate.get();
                if ( stateHost != null ) {
                    textPaint.drawableState = stateHost.getState();
                }

                appearance.updateDrawState(context, textPaint, fontCallback);
                this.textWidthDirty = true;
            }

            // The host is notified after the stale flag is set, so a remeasure it triggers reads
            // fresh values.
            TextDrawableDelegate host = this.delegate.get();
            if ( host != null ) {
                host.onTextSizeChange();
                host.onStateChange(host.getState());
            }
        }

    }

    public void setTextWidthDirty(boolean needsMeasure) {
        this.textWidthDirty = needsMeasure;
    }

    /**
     * Requires an appearance set through setTextAppearance(); the appearance is null until then.
     */
    public void updateTextPaintDrawState(Context context) {
        this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }

    public interface TextDrawableDelegate {
        void onTextSizeChange();

        int[] getState();

        boolean onStateChange(int[] state);
    }
}
