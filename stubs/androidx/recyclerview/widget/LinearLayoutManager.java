// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: rows one after another along the
// orientation (reverseLayout puts position 0 at the end, e.g. the bottom). Short names the code
// calls: Q0(from, to, completelyVisible, acceptPartiallyVisible) = findOneVisibleChild, and the
// LayoutManager's v() = getChildCount.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int orientation;
    private boolean reverseLayout;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    public void setReverseLayout(boolean reverseLayout) { this.reverseLayout = reverseLayout; requestLayout(); }

    public boolean getReverseLayout() { return reverseLayout; }

    private void requestLayout() { if (recyclerView != null) recyclerView.requestLayout(); }

    /** Items per row across the axis. */
    int spans() { return 1; }

    @Override
    boolean isVertical() { return orientation == VERTICAL; }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Fills the cross axis with MATCH_PARENT here, unlike the library's LinearLayoutManager,
        // which gives WRAP_CONTENT in both directions whatever the orientation.
        return isVertical() ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private static int childSpec(int dim, int avail, boolean wrapAtMost) {
        if (dim >= 0) return View.MeasureSpec.makeMeasureSpec(dim, View.MeasureSpec.EXACTLY);
        if (avail < 0) return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (dim == ViewGroup.LayoutParams.MATCH_PARENT) return View.MeasureSpec.makeMeasureSpec(Math.max(0, avail), View.MeasureSpec.EXACTLY);
        return wrapAtMost ? View.MeasureSpec.makeMeasureSpec(Math.max(0, avail), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    private static int resolve(int spec, int content) {
        int mode = View.MeasureSpec.getMode(spec), size = View.MeasureSpec.getSize(spec);
        if (mode == View.MeasureSpec.EXACTLY) return size;
        if (mode == View.MeasureSpec.AT_MOST) return Math.min(size, content);
        return content;
    }

    private int mainOf(View c) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) c.getLayoutParams();
        return isVertical() ? c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin : c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private int crossOf(View c) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) c.getLayoutParams();
        return isVertical() ? c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin : c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    @Override
    void measure(int widthSpec, int heightSpec) {
        RecyclerView rv = recyclerView;
        boolean vertical = isVertical();
        int mainSpec = vertical ? heightSpec : widthSpec, crossSpec = vertical ? widthSpec : heightSpec;
        int mainPad = vertical ? rv.getPaddingTop() + rv.getPaddingBottom() : rv.getPaddingLeft() + rv.getPaddingRight();
        int crossPad = vertical ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom();
        int mainAvail = View.MeasureSpec.getMode(mainSpec) == View.MeasureSpec.UNSPECIFIED ? -1 : View.MeasureSpec.getSize(mainSpec) - mainPad;
        int crossAvail = View.MeasureSpec.getMode(crossSpec) == View.MeasureSpec.UNSPECIFIED ? -1 : View.MeasureSpec.getSize(crossSpec) - crossPad;
        int spans = spans();
        // Every child is measured, because the stub keeps a row for each item; the library
        // measures only the children it lays out to fill the visible area.
        int cell = crossAvail < 0 ? -1 : crossAvail / spans;
        int total = 0, rowMain = 0, rowCross = 0, maxCross = 0;
        int n = rv.getChildCount();
        for (int i = 0; i < n; i++) {
            View c = rv.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) c.getLayoutParams();
            int mMain = vertical ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
            int mCross = vertical ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
            int cs = childSpec(vertical ? lp.width : lp.height, cell < 0 ? -1 : cell - mCross, true);
            int ms = childSpec(vertical ? lp.height : lp.width, mainAvail < 0 ? -1 : mainAvail - mMain, false);
            c.measure(vertical ? cs : ms, vertical ? ms : cs);
            rowMain = Math.max(rowMain, mainOf(c));
            rowCross += crossOf(c);
            if (i % spans == spans - 1 || i == n - 1) {
                total += rowMain;
                maxCross = Math.max(maxCross, rowCross);
                rowMain = 0;
                rowCross = 0;
            }
        }
        int mainSize = resolve(mainSpec, total + mainPad), crossSize = resolve(crossSpec, maxCross + crossPad);
        rv.setMeasured(vertical ? crossSize : mainSize, vertical ? mainSize : crossSize);
    }

    @Override
    void layoutChildren() {
        RecyclerView rv = recyclerView;
        boolean vertical = isVertical();
        int padStart = vertical ? rv.getPaddingTop() : rv.getPaddingLeft();
        int crossStart = vertical ? rv.getPaddingLeft() : rv.getPaddingTop();
        int crossAvail = vertical ? rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight()
                : rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom();
        int spans = spans();
        int cell = crossAvail / spans;
        int viewport = viewport();
        int n = rv.getChildCount();
        int pos = reverseLayout ? viewport : 0;
        // Places every child, including those far outside the viewport; the library lays out and
        // attaches only the children that fill the visible area plus a small margin.
        for (int rowFirst = 0; rowFirst < n; rowFirst += spans) {
            int rowEnd = Math.min(n, rowFirst + spans);
            int rowMain = 0;
            for (int i = rowFirst; i < rowEnd; i++) rowMain = Math.max(rowMain, mainOf(rv.getChildAt(i)));
            int rowStart = reverseLayout ? pos - rowMain : pos;
            for (int i = rowFirst; i < rowEnd; i++) {
                View c = rv.getChildAt(i);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) c.getLayoutParams();
                int col = i - rowFirst;
                int main = padStart + rowStart + (vertical ? lp.topMargin : lp.leftMargin);
                int cross = crossStart + (spans > 1 ? col * cell : 0) + (vertical ? lp.leftMargin : lp.topMargin);
                int w = c.getMeasuredWidth(), h = c.getMeasuredHeight();
                if (vertical) c.layout(cross, main, cross + w, main + h);
                else c.layout(main, cross, main + w, cross + h);
            }
            pos = reverseLayout ? rowStart : rowStart + rowMain;
        }
        if (reverseLayout) { contentStart = pos; contentEnd = viewport; }
        else { contentStart = 0; contentEnd = pos; }
    }

    private int startOf(View c) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) c.getLayoutParams();
        RecyclerView rv = recyclerView;
        return isVertical() ? c.getTop() - lp.topMargin - rv.getPaddingTop() : c.getLeft() - lp.leftMargin - rv.getPaddingLeft();
    }

    @Override
    int offsetFor(View child) {
        int start = startOf(child);
        return reverseLayout ? start + mainOf(child) - viewport() : start;
    }

    /** Short name the code calls for findOneVisibleChild. */
    public View Q0(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible) {
        if (recyclerView == null) return null;
        // Scans every row, since none are detached, and tests each against the scroll offset in
        // content coordinates; the library checks only attached children against the padded bounds
        // of the list.
        int viewStart = recyclerView.offset, viewEnd = viewStart + viewport();
        View partial = null;
        int next = toIndex > fromIndex ? 1 : -1;
        for (int i = fromIndex; i != toIndex; i += next) {
            View c = getChildAt(i);
            if (c == null) continue;
            int s = startOf(c), e = s + mainOf(c);
            boolean whole = s >= viewStart && e <= viewEnd;
            boolean some = s < viewEnd && e > viewStart;
            if (completelyVisible ? whole : some) return c;
            if (acceptPartiallyVisible && some && partial == null) partial = c;
        }
        return partial;
    }
}
