package model;

/**
 * Model type held by widget.WidgetBase (a library piece, not an app model). Origin unknown; no line
 * of the first commit calls a member of it, so it declares none.
 */
public interface WidgetModel {
}
