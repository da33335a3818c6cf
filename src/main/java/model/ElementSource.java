package model;

/**
 * Source type that widget.Element returns from getSource (a library piece, not an app model).
 * Origin unknown; no line of the first commit calls a member of it, so it declares none.
 */
public interface ElementSource {
}
