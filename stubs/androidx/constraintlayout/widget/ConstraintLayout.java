// Stand-in for androidx.constraintlayout.widget.ConstraintLayout: a ViewGroup that places each child
// by its layout_constraint* attributes (left/start, right/end, top, bottom to the parent or a
// sibling, with margins, bias and 0dp = match constraint). Chains, ratios, guidelines and barriers
// are not solved: a child is placed from its own two anchors on each axis.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ConstraintLayout extends ViewGroup {
    public ConstraintLayout(Context context) { super(context); }

    public ConstraintLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;
        public static final int MATCH_CONSTRAINT = 0;
        public int leftToLeft = UNSET, leftToRight = UNSET, rightToLeft = UNSET, rightToRight = UNSET;
        public int topToTop = UNSET, topToBottom = UNSET, bottomToTop = UNSET, bottomToBottom = UNSET;
        public float horizontalBias = 0.5f, verticalBias = 0.5f;

        public LayoutParams(int width, int height) { super(width, height); }

        public LayoutParams(ViewGroup.LayoutParams source) { super(source); }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if (name == null || !name.startsWith("layout_constraint")) continue;
                String value = attrs.getAttributeValue(i);
                switch (name) {
                    // Start and End attributes are stored as Left and Right here, so a
                    // right-to-left layout direction is not honoured; the library swaps start and
                    // end in RTL.
                    case "layout_constraintLeft_toLeftOf": case "layout_constraintStart_toStartOf": leftToLeft = ref(value); break;
                    case "layout_constraintLeft_toRightOf": case "layout_constraintStart_toEndOf": leftToRight = ref(value); break;
                    case "layout_constraintRight_toLeftOf": case "layout_constraintEnd_toStartOf": rightToLeft = ref(value); break;
                    case "layout_constraintRight_toRightOf": case "layout_constraintEnd_toEndOf": rightToRight = ref(value); break;
                    case "layout_constraintTop_toTopOf": topToTop = ref(value); break;
                    case "layout_constraintTop_toBottomOf": topToBottom = ref(value); break;
                    case "layout_constraintBottom_toTopOf": bottomToTop = ref(value); break;
                    case "layout_constraintBottom_toBottomOf": bottomToBottom = ref(value); break;
                    case "layout_constraintHorizontal_bias": horizontalBias = attrs.getAttributeFloatValue(i, 0.5f); break;
                    case "layout_constraintVertical_bias": verticalBias = attrs.getAttributeFloatValue(i, 0.5f); break;
                    // Baseline, circular, percent-size and min/max-size constraint attributes fall
                    // through to this case and are ignored here, though the library applies them;
                    // layout_goneMargin* attributes never reach the switch at all.
                    default: break;
                }
            }
        }

        /** A reference value: "parent" (or the enum value 0) is the parent, "@id" a sibling. */
        private static int ref(String value) {
            if (value == null || value.equals("parent") || value.equals("0")) return PARENT_ID;
            try {
                return value.startsWith("@") ? Integer.parseInt(value.substring(1)) : Integer.decode(value);
            } catch (NumberFormatException e) {
                return UNSET;
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() { return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) { return new LayoutParams(getContext(), attrs); }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) { return new LayoutParams(p); }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

    private int[] left, top, right, bottom;

    private int indexOfId(int id) {
        for (int i = 0; i < getChildCount(); i++) if (getChildAt(i).getId() == id) return i;
        return -1;
    }

    /**
     * Places every child on one axis inside a parent of the given size; returns the farthest end
     * used (for wrap_content). With wrap set, anchors to the parent's far edge are ignored.
     */
    private int solve(boolean horizontal, int size, boolean wrap) {
        int n = getChildCount();
        int[] start = horizontal ? left : top, end = horizontal ? right : bottom;
        boolean[] done = new boolean[n];
        int padStart = horizontal ? getPaddingLeft() : getPaddingTop();
        int padEnd = horizontal ? getPaddingRight() : getPaddingBottom();
        int farthest = padStart;
        for (int pass = 0; pass <= n; pass++) {
            boolean progress = false;
            for (int i = 0; i < n; i++) {
                if (done[i]) continue;
                View c = getChildAt(i);
                LayoutParams lp = (LayoutParams) c.getLayoutParams();
                int s2s = horizontal ? lp.leftToLeft : lp.topToTop, s2e = horizontal ? lp.leftToRight : lp.topToBottom;
                int e2s = horizontal ? lp.rightToLeft : lp.bottomToTop, e2e = horizontal ? lp.rightToRight : lp.bottomToBottom;
                int mStart = horizontal ? lp.leftMargin : lp.topMargin, mEnd = horizontal ? lp.rightMargin : lp.bottomMargin;
                boolean gone = c.getVisibility() == GONE;
                Integer a = null, b = null;
                boolean blocked = false;
                if (s2s != LayoutParams.UNSET || s2e != LayoutParams.UNSET) {
                    int target = s2s != LayoutParams.UNSET ? s2s : s2e;
                    boolean toStart = s2s != LayoutParams.UNSET;
                    if (target == LayoutParams.PARENT_ID) a = toStart ? padStart : size - padEnd;
                    else {
                        int k = indexOfId(target);
                        if (k < 0) a = padStart;
                        else if (!done[k]) blocked = true;
                        else a = toStart ? start[k] : end[k];
                    }
                }
                if (e2s != LayoutParams.UNSET || e2e != LayoutParams.UNSET) {
                    int target = e2e != LayoutParams.UNSET ? e2e : e2s;
                    boolean toEnd = e2e != LayoutParams.UNSET;
                    if (target == LayoutParams.PARENT_ID) b = wrap ? null : Integer.valueOf(toEnd ? size - padEnd : padStart);
                    else {
                        int k = indexOfId(target);
                        if (k < 0) b = null;
                        else if (!done[k]) blocked = true;
                        else b = toEnd ? end[k] : start[k];
                    }
                }
                if (blocked) continue;
                int dim = horizontal ? lp.width : lp.height;
                int measured = gone ? 0 : (horizontal ? c.getMeasuredWidth() : c.getMeasuredHeight());
                int ms = gone ? 0 : mStart, me = gone ? 0 : mEnd;
                int pos, len = measured;
                if (a != null && b != null) {
                    int lo = a + ms, hi = b - me;
                    if (dim == LayoutParams.MATCH_CONSTRAINT && !gone) { len = Math.max(0, hi - lo); pos = lo; }
                    else pos = lo + Math.round((hi - lo - len) * (horizontal ? lp.horizontalBias : lp.verticalBias));
                } else if (a != null) {
                    pos = a + ms;
                } else if (b != null) {
                    pos = b - me - len;
                } else {
                    pos = padStart + ms;
                }
                start[i] = pos;
                end[i] = pos + len;
                done[i] = true;
                progress = true;
                farthest = Math.max(farthest, end[i] + me);
            }
            if (!progress) break;
        }
        for (int i = 0; i < n; i++) if (!done[i]) { start[i] = padStart; end[i] = padStart; }
        return farthest + padEnd;
    }

    private static int childSpec(int parentSpec, int padding, int dim) {
        if (dim == LayoutParams.MATCH_CONSTRAINT) dim = LayoutParams.WRAP_CONTENT;
        return getChildMeasureSpec(parentSpec, padding, dim);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int n = getChildCount();
        left = new int[n]; right = new int[n]; top = new int[n]; bottom = new int[n];
        int hPad = getPaddingLeft() + getPaddingRight(), vPad = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < n; i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            c.measure(childSpec(widthSpec, hPad + lp.leftMargin + lp.rightMargin, lp.width),
                    childSpec(heightSpec, vPad + lp.topMargin + lp.bottomMargin, lp.height));
        }
        int width = axisSize(true, widthSpec);
        // Children whose width comes from their constraints are measured at that width before the
        // vertical pass, so their height fits it.
        for (int i = 0; i < n; i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            if (lp.width == LayoutParams.MATCH_CONSTRAINT) {
                c.measure(MeasureSpec.makeMeasureSpec(right[i] - left[i], MeasureSpec.EXACTLY),
                        childSpec(heightSpec, vPad + lp.topMargin + lp.bottomMargin, lp.height));
            }
        }
        int height = axisSize(false, heightSpec);
        for (int i = 0; i < n; i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            if (lp.width == LayoutParams.MATCH_CONSTRAINT || lp.height == LayoutParams.MATCH_CONSTRAINT) {
                c.measure(MeasureSpec.makeMeasureSpec(right[i] - left[i], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(bottom[i] - top[i], MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    private int axisSize(boolean horizontal, int spec) {
        int mode = MeasureSpec.getMode(spec), size = MeasureSpec.getSize(spec);
        int min = horizontal ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
        if (mode == MeasureSpec.EXACTLY) {
            solve(horizontal, size, false);
            return size;
        }
        int wanted = Math.max(min, solve(horizontal, 0, true));
        if (mode == MeasureSpec.AT_MOST) wanted = Math.min(wanted, size);
        solve(horizontal, wanted, false);
        return wanted;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = getChildCount();
        if (left == null || left.length != n) return;
        for (int i = 0; i < n; i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            c.layout(left[i], top[i], left[i] + c.getMeasuredWidth(), top[i] + c.getMeasuredHeight());
        }
    }
}
