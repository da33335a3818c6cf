package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

/**
 * Measures text with a TextPaint and caches the width and ascent until they are marked stale.
 */
public class w_2 {
    private final TextPaint a = new TextPaint(1);
    private float c;
    private float d;
    private TextAppearance g;
    /**
     * Both callbacks mark the cache stale and notify the host, if it is still reachable.
     */
    private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
            w_2.this.e = true;
            b_2 host = (b_2) w_2.this.f.get();
            if ( host != null ) {
                host.a();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
            // A synchronous result arrives inside j(), which marks the cache stale and notifies
            // the host itself.
            if ( !fontResolvedSynchronously ) {
                w_2.this.e = true;
                b_2 host = (b_2) w_2.this.f.get();
                if ( host != null ) {
                    host.a();
                }
            }

        }
    };
    // Set whenever the cached width and ascent are stale.
    private boolean e = true;
    /**
     * The host is held weakly, so get() may return null once the host is collected.
     */
    private WeakReference f = new WeakReference<>(null);

    public w_2(b_2 host) {
        this.i(host);
    }

    /**
     * The ascent depends only on the paint's font, not on the characters of s; null text gives 0.
     */
    private float c(String s) {
        if ( s == null ) {
            return 0.0F;
        } else {
            return Math.abs(this.a.getFontMetrics().ascent);
        }
    }

    private float d(CharSequence text) {
        float width = 0.0F;
        if ( text != null ) {
            width = this.a.measureText(text, 0, text.length());
        }

        return width;
    }

    private void h(String text) {
        this.c = this.d(text);
        this.d = this.c(text);
        this.e = false;
    }

    public TextAppearance e() {
        return this.g;
    }

    public TextPaint f() {
        return this.a;
    }

    /**
     * While the cache is fresh, the cached width is returned whatever text is passed. It is
     * refreshed only after k(true), a font callback or a new appearance.
     */
    public float g(String text) {
        if ( !this.e ) {
            return this.c;
        } else {
            this.h(text);
            return this.c;
        }
    }

    public void i(b_2 host) {
        this.f = new WeakReference<>(host);
    }

    public void j(TextAppearance appearance, Context context) {
        // Compared by identity, so setting the same appearance again does nothing, not even
        // notifying the host.
        if ( g != appearance ) {
            g = appearance;
            if ( appearance != null ) {
                TextPaint textPaint = this.a;
                appearance.updateMeasureState(context, textPaint, b);
                b_2 stateHost = (b_2) this.f.get();
                if ( stateHost != null ) {
                    textPaint.drawableState = stateHost.getState();
                }

                appearance.updateDrawState(context, textPaint, b);
                this.e = true;
            }

            // The host is notified even when the appearance is cleared to null.
            b_2 host = (b_2) this.f.get();
            if ( host != null ) {
                host.a();
                host.onStateChange(host.getState());
            }
        }

    }

    public void k(boolean needsMeasure) {
        this.e = needsMeasure;
    }

    /**
     * Requires an appearance set through j(); g is null until then.
     */
    public void l(Context context) {
        this.g.updateDrawState(context, this.a, this.b);
    }

    public interface b_2 {
        void a();

        int[] getState();

        boolean onStateChange(int[] state);
    }
}
