/*
 * Declares what an element exposes: its listener, a raw parameter map, its source, and active and
 * ready flags, on top of CategoryFinder.
 */
package widget;

import java.util.Map;

import listener.ElementListener;
import model.ElementSource;

public interface Element extends CategoryFinder {

    public ElementListener getListener();

    public Map getParams();

    public ElementSource getSource();

    public boolean isActive();

    public boolean isReady();
}
