package f.f.a.a.a.g;

/** Replacement for the adapter helper's multi-item entity (not served): the item's layout type. */
public interface a {
    int getItemType();
}
