// Stand-in for androidx.recyclerview.widget.GridLayoutManager: a vertical grid of equal-width
// columns. The code builds it with the span count alone (GridLayoutManager(int)).
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private int spanCount;

    public GridLayoutManager(int spanCount) {
        super(null, VERTICAL, false);
        this.spanCount = Math.max(1, spanCount);
    }

    public GridLayoutManager(Context context, int spanCount) { this(spanCount); }

    public int getSpanCount() { return spanCount; }

    public void setSpanCount(int spanCount) { this.spanCount = Math.max(1, spanCount); }

    @Override
    int spans() { return spanCount; }
}
