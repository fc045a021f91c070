// Stand-in for androidx.recyclerview.widget.PagerSnapHelper: when a drag ends, settles the list on
// the row nearest the middle of the viewport, one page at a time.
package androidx.recyclerview.widget;

import android.view.View;

public class PagerSnapHelper {
    private RecyclerView recyclerView;

    public PagerSnapHelper() {}

    public void attachToRecyclerView(RecyclerView rv) {
        if (recyclerView != null) recyclerView.snapHelper = null;
        recyclerView = rv;
        if (rv != null) rv.snapHelper = this;
    }

    void snap() {
        RecyclerView rv = recyclerView;
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm == null || rv.getChildCount() == 0) return;
        boolean vertical = lm.isVertical();
        int center = (vertical ? rv.getScrollY() + rv.getHeight() / 2 : rv.getScrollX() + rv.getWidth() / 2);
        View best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            int mid = vertical ? (c.getTop() + c.getBottom()) / 2 : (c.getLeft() + c.getRight()) / 2;
            int d = Math.abs(mid - center);
            if (d < bestDist) { bestDist = d; best = c; }
        }
        int target = lm.offsetFor(best);
        if (target == rv.offset) return;
        rv.setScrollState(RecyclerView.SCROLL_STATE_SETTLING);
        // Jumps straight to aligning the child's start, after drags only; the library
        // smooth-scrolls the child's centre to the list's centre and also snaps flings.
        rv.applyOffset(target, true);
        rv.post(() -> rv.setScrollState(RecyclerView.SCROLL_STATE_IDLE));
    }
}
