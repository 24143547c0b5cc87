package i.a.a.a.d.a.d.a;

/** Replacement for the tab indicator library's title-change listener (not served). */
public interface b {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
