package listener;

/**
 * Listener type that widget.Element returns from getListener. Origin unknown; no line of the first
 * commit calls a member of it, so it declares none.
 */
public interface ElementListener {
}
