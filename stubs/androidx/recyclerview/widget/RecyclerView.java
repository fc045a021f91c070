// Stand-in for androidx.recyclerview.widget.RecyclerView: a scrolling list that asks its Adapter to
// create and bind a row for every item (no recycling: each row stays a child), lets its LayoutManager
// measure and place the rows, scrolls along the layout manager's axis (by touch or by position) and
// tells its OnScrollListeners. Short name the code calls: Adapter h(int) = notifyItemInserted.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    Adapter adapter;
    LayoutManager layoutManager;
    /** The bound rows in position order; each row's view is the child at the same index. */
    final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private boolean dataDirty;
    private int scrollState = SCROLL_STATE_IDLE;
    private int pendingScrollPosition = NO_POSITION;
    private boolean pendingSmooth;
    private float lastTouch;
    private float downTouch;
    private final int touchSlop;
    /** Scroll offset along the layout axis (content coordinates). */
    int offset;

    public RecyclerView(Context context) { this(context, null); }

    public RecyclerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    // ---- wiring ----

    public void setLayoutManager(LayoutManager manager) {
        if (layoutManager != null) layoutManager.recyclerView = null;
        layoutManager = manager;
        if (manager != null) manager.recyclerView = this;
        dataDirty = true;
        requestLayout();
    }

    public LayoutManager getLayoutManager() { return layoutManager; }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) adapter.attached.remove(this);
        adapter = newAdapter;
        if (newAdapter != null) newAdapter.attached.add(this);
        holders.clear();
        removeAllViewsInLayout();
        offset = 0;
        scrollTo(0, 0);
        dataDirty = true;
        requestLayout();
        invalidate();
    }

    public Adapter getAdapter() { return adapter; }

    /**
     * Ignored here; the library uses the flag to skip re-measuring the list when adapter contents
     * change.
     */
    public void setHasFixedSize(boolean hasFixedSize) {}

    /**
     * Ignored here; the library keeps up to this many off-screen views for reuse.
     */
    public void setItemViewCacheSize(int size) {}

    public void addOnScrollListener(OnScrollListener listener) { scrollListeners.add(listener); }

    void dataChanged() {
        dataDirty = true;
        requestLayout();
        invalidate();
    }

    /** Brings the rows in line with the adapter: a row per item, re-bound; rows of the same type are reused. */
    private void rebuild() {
        dataDirty = false;
        ArrayList<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        removeAllViewsInLayout();
        if (adapter == null || layoutManager == null) return;
        int count = adapter.getItemCount();
        for (int pos = 0; pos < count; pos++) {
            int type = adapter.getItemViewType(pos);
            ViewHolder holder = null;
            for (int k = 0; k < old.size(); k++) {
                if (old.get(k).viewType == type) { holder = old.remove(k); break; }
            }
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this, type);
                holder.viewType = type;
            }
            holder.position = pos;
            holder.owner = this;
            View v = holder.itemView;
            LayoutParams lp;
            ViewGroup.LayoutParams given = v.getLayoutParams();
            if (given instanceof LayoutParams) lp = (LayoutParams) given;
            else if (given != null) lp = new LayoutParams(given);
            else lp = layoutManager.generateDefaultLayoutParams();
            lp.holder = holder;
            if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
            addViewInLayout(v, -1, lp, true);
            adapter.onBindViewHolder(holder, pos);
            holders.add(holder);
        }
        for (ViewHolder gone : old) gone.position = NO_POSITION;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (dataDirty) rebuild();
        if (layoutManager == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        layoutManager.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (dataDirty) {
            rebuild();
            measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        if (layoutManager == null) return;
        layoutManager.layoutChildren();
        if (pendingScrollPosition != NO_POSITION) {
            int p = pendingScrollPosition;
            pendingScrollPosition = NO_POSITION;
            scrollToPositionInternal(p, pendingSmooth);
        } else {
            applyOffset(offset, false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (dataDirty) requestLayout();
    }

    // ---- scrolling ----

    public void scrollToPosition(int position) { scrollToPositionInternal(position, false); }

    public void smoothScrollToPosition(int position) { scrollToPositionInternal(position, true); }

    private void scrollToPositionInternal(int position, boolean smooth) {
        if (layoutManager == null) return;
        if (dataDirty || isLayoutRequested() || (getWidth() == 0 && getHeight() == 0)) {
            pendingScrollPosition = position;
            pendingSmooth = smooth;
            requestLayout();
            return;
        }
        if (position < 0 || position >= holders.size()) return;
        int target = layoutManager.offsetFor(holders.get(position).itemView);
        if (smooth) {
            setScrollState(SCROLL_STATE_SETTLING);
            // Jumps in one step with a single onScrolled call; the library animates the scroll
            // over several frames.
            applyOffset(target, true);
            post(() -> { if (scrollState == SCROLL_STATE_SETTLING) setScrollState(SCROLL_STATE_IDLE); });
        } else {
            applyOffset(target, true);
        }
    }

    void applyOffset(int wanted, boolean notify) {
        if (layoutManager == null) return;
        int clamped = Math.max(layoutManager.minOffset(), Math.min(layoutManager.maxOffset(), wanted));
        int delta = clamped - offset;
        offset = clamped;
        boolean vertical = layoutManager.isVertical();
        super.scrollTo(vertical ? 0 : clamped, vertical ? clamped : 0);
        // onScrolled fires only for a nonzero change here; the library also calls it with zero
        // deltas after a layout changes the visible range.
        if (notify && delta != 0) {
            for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrolled(this, vertical ? 0 : delta, vertical ? delta : 0);
        }
    }

    void setScrollState(int state) {
        if (state == scrollState) return;
        int previous = scrollState;
        scrollState = state;
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrollStateChanged(this, state);
        if (state == SCROLL_STATE_IDLE && previous == SCROLL_STATE_DRAGGING && snapHelper != null) snapHelper.snap();
    }

    PagerSnapHelper snapHelper;

    @Override
    public boolean canScrollHorizontally(int direction) {
        return layoutManager != null && !layoutManager.isVertical()
                && (direction < 0 ? offset > layoutManager.minOffset() : offset < layoutManager.maxOffset());
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return layoutManager != null && layoutManager.isVertical()
                && (direction < 0 ? offset > layoutManager.minOffset() : offset < layoutManager.maxOffset());
    }

    private float axis(MotionEvent e) { return layoutManager != null && layoutManager.isVertical() ? e.getY() : e.getX(); }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (layoutManager == null) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTouch = lastTouch = axis(e);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(axis(e) - downTouch) > touchSlop) {
                    lastTouch = axis(e);
                    setScrollState(SCROLL_STATE_DRAGGING);
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (layoutManager == null) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTouch = lastTouch = axis(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                float now = axis(e);
                if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(now - downTouch) > touchSlop) setScrollState(SCROLL_STATE_DRAGGING);
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    int d = Math.round(lastTouch - now);
                    applyOffset(offset + d, true);
                }
                lastTouch = now;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No fling: the state goes straight to idle on release, where the library measures
                // velocity and may fling in the settling state.
                if (scrollState == SCROLL_STATE_DRAGGING) setScrollState(SCROLL_STATE_IDLE);
                return true;
            default:
                return true;
        }
    }

    // ---- layout params ----

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return layoutManager != null ? layoutManager.generateDefaultLayoutParams() : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) { return new LayoutParams(getContext(), attrs); }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) { return new LayoutParams(p); }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

    /**
     * Any in-range position gives a holder here, even a row far off screen or bound before pending
     * adapter changes; the library gives null for rows not currently laid out.
     */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    void setMeasured(int width, int height) { setMeasuredDimension(width, height); }

    // ---- nested types ----

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        ViewHolder holder;

        public LayoutParams(Context c, AttributeSet attrs) { super(c, attrs); }

        public LayoutParams(int width, int height) { super(width, height); }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int viewType;
        RecyclerView owner;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        /**
         * Returns the position from the last rebuild even after an adapter change not yet laid
         * out; the library returns NO_POSITION after notifyDataSetChanged until the next layout.
         */
        public final int getBindingAdapterPosition() { return position; }

        public final int getItemViewType() { return viewType; }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> attached = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) { return 0; }

        private void changed() { for (RecyclerView rv : new ArrayList<>(attached)) rv.dataChanged(); }

        /** Short name the code calls for notifyItemInserted. */
        public final void h(int position) { notifyItemInserted(position); }

        public final void notifyDataSetChanged() { changed(); }

        /**
         * Rebinds every row on the next layout with no item animation, as notifyDataSetChanged
         * does; the library updates only the affected row.
         */
        public final void notifyItemChanged(int position) { changed(); }

        /**
         * Also rebuilds all rows with no insert animation; the library animates the new row in.
         */
        public final void notifyItemInserted(int position) { changed(); }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}
    }

    /**
     * Measures and places the rows. Subclasses decide the arrangement through measure and
     * layoutChildren; the scroll range follows from the content size they record.
     */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;
        /** Content extent along the axis, and for reverse layouts the start of content (may be negative). */
        int contentStart, contentEnd;

        public static int getPosition(View child) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            return lp instanceof LayoutParams && ((LayoutParams) lp).holder != null ? ((LayoutParams) lp).holder.position : NO_POSITION;
        }

        public final int getChildCount() { return recyclerView == null ? 0 : recyclerView.getChildCount(); }

        public final View getChildAt(int index) { return recyclerView == null ? null : recyclerView.getChildAt(index); }

        public int getItemCount() { return recyclerView == null || recyclerView.adapter == null ? 0 : recyclerView.adapter.getItemCount(); }

        public void scrollToPosition(int position) { if (recyclerView != null) recyclerView.scrollToPosition(position); }

        public LayoutParams generateDefaultLayoutParams() { return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); }

        abstract boolean isVertical();

        abstract void measure(int widthSpec, int heightSpec);

        abstract void layoutChildren();

        /** Scroll offset that brings the child to the start (or, in reverse, the end) of the viewport. */
        abstract int offsetFor(View child);

        int viewport() {
            RecyclerView rv = recyclerView;
            return isVertical() ? rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom()
                    : rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight();
        }

        int minOffset() { return Math.min(0, contentStart); }

        int maxOffset() { return Math.max(minOffset(), contentEnd - viewport()); }
    }
}
