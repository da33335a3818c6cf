/*
 * Holds the common state of a widget: identity and text fields, a model, a holder, child items,
 * flags, extras and views, all reached through plain getters and setters. Subclasses must
 * implement bind. They may also override the empty onAttach, onDetach and onReset hooks and the
 * padding, margin, scale, content-view and enabled getters, which are not final.
 */
package widget;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

import holder.WidgetHolder;
import model.WidgetModel;

public abstract class WidgetBase {
    private String id;
    private List items;
    private String subtitle;
    private WidgetModel model;
    private boolean expanded;
    private boolean selected;
    private String label;
    private Double weight;
    private String hint;
    private Object tag;
    private WidgetHolder holder;
    private View contentView;
    private String title;
    private String type;
    private boolean enabled;
    private Bundle extras;
    private View secondaryView;

    /**
     * Extras is created here and has no setter, so getExtras never returns null.
     */
    public WidgetBase() {
        extras = new Bundle();
    }

    /**
     * The only abstract method; each concrete widget decides how to fill the given view from the
     * two maps.
     */
    public abstract void bind(View view, Map map, Map otherMap);

    public final void setSelected(boolean flag) {
        selected = flag;
    }

    public final void setLabel(String s) {
        label = s;
    }

    public final void setWeight(Double weight) {
        this.weight = weight;
    }

    public final void setHint(String s) {
        hint = s;
    }

    public void onAttach(View view) {
    }

    public final View getSecondaryView() {
        return secondaryView;
    }

    public final WidgetHolder getHolder() {
        return holder;
    }

    public final Object getTag() {
        return tag;
    }

    public final void setTag(Object obj) {
        tag = obj;
    }

    public final void setHolder(WidgetHolder holder) {
        this.holder = holder;
    }

    public View getContentView() {
        return contentView;
    }

    public final String getTitle() {
        return title;
    }

    public final String getType() {
        return type;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    /**
     * Padding and margin default to zero; a subclass overrides them to add spacing.
     */
    public float getPadding() {
        return 0.0F;
    }

    public float getMargin() {
        return 0.0F;
    }

    public final Bundle getExtras() {
        return extras;
    }

    public final String getId() {
        return id;
    }

    public final WidgetModel getModel() {
        return model;
    }

    /**
     * Returns the list passed to setChildren as it is, or null if none was set.
     */
    public final List getChildren() {
        return items;
    }

    /**
     * Returns scale, which this class never assigns, so it is 0.0 unless a subclass overrides this
     * getter.
     */
    public float getScale() {
		return scale;
	}

    public final boolean isExpanded() {
        return expanded;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * Weight is a boxed Double and stays null until setWeight is called.
     */
    public final Double getWeight() {
        return weight;
    }

    public final String getHint() {
        return hint;
    }

    public void onDetach(View view) {
    }

    /**
     * No setter exists for enabled, so this is false unless a subclass overrides it.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void onReset() {
    }

    public final void setTitle(String s) {
        title = s;
    }

    public final void setType(String s) {
        type = s;
    }

    public final void setSubtitle(String s) {
        subtitle = s;
    }

    public final void setId(String s) {
        id = s;
    }

    public final void setModel(WidgetModel model) {
        this.model = model;
    }

    public final void setChildren(List list) {
        items = list;
    }

    public final void setExpanded(boolean flag) {
        expanded = flag;
    }

	private float scale;

}
