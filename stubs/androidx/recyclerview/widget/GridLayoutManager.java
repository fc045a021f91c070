// Stand-in for androidx.recyclerview.widget.GridLayoutManager: a vertical grid of equal-width
// columns. The code builds it with the span count alone (GridLayoutManager(int)).
package androidx.recyclerview.widget;

public class GridLayoutManager extends LinearLayoutManager {
    private int spanCount;

    public GridLayoutManager(int spanCount) {
        super(null, VERTICAL, false);
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    int spans() { return spanCount; }
}
