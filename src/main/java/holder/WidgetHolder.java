package holder;

/**
 * Holder type kept by widget.WidgetBase. Origin unknown; no line of the first commit calls a member
 * of it, so it declares none.
 */
public interface WidgetHolder {
}
