/*
 * Wraps android.util.Log under one tag and adds a bracketed prefix built from the tags, e.g. tags
 * db and sync give "[db,sync] " and no tags give no prefix. The threshold is found once in the
 * constructor, so debug output is gated by it while warn and error always log.
 */
package app.log;

import android.util.Log;

import java.util.Locale;

import com.google.android.gms.common.internal.GmsLogger;

public class TaggedLogger {
    private final String prefix;
    private final String tag;
    private final GmsLogger tagHelper;
    private final int level;

    public TaggedLogger(String name, String... tags) {
        int count = tags.length;
        if (count == 0) {
            this.prefix = "";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (int i = 0; i < count; ++i) {
                String tag = tags[i];
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(tag);
            }
            sb.append("] ");
            this.prefix = sb.toString();
        }

        this.tag = name;
        this.tagHelper = new GmsLogger(name);
        // Lowest priority (VERBOSE..ASSERT) that is loggable for this tag
        int l;
        // Tries priorities 2 (VERBOSE) through 7 (ASSERT) and stops at the first loggable one; if
        // none is, l ends at 8 and isLoggable is false for every level.
        for (l = 2; l <= 7; ++l) {
            if(Log.isLoggable(this.tag, l)) {
                break;
            }
        }
        this.level = l;
    }

    public void debug(String format, Object... args) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(this.tag, formatMessage(format, args));
        }
    }

    public void error(String format, Object... args) {
        Log.e(this.tag, formatMessage(format, args));
    }

    protected String formatMessage(String format, Object... args) {
        // Formatting with Locale.US happens only when args are given, so a message without args
        // keeps any % characters as written.
        if (args != null && args.length > 0) {
            format = String.format(Locale.US, format, args);
        }
        return this.prefix.concat(format);
    }

    public boolean isLoggable(int level) {
        return this.level <= level;
    }

    public void warn(String format, Object... args) {
        Log.w(this.tag, formatMessage(format, args));
    }
}
