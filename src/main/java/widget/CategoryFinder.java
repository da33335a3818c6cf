package widget;

/**
 * Base type of {@link Element}. Origin unknown; no line of the first commit calls a member of it,
 * so it declares none.
 */
public interface CategoryFinder {
}
