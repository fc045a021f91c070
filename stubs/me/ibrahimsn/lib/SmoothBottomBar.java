/*
 * Stand-in for ibrahimsn's me.ibrahimsn.lib.SmoothBottomBar: a bottom navigation bar drawn as equal
 * cells, one per item of the menu resource named by the layout's app:menu attribute (title and icon
 * of each <item>). The active item sits on a rounded indicator with its title; the others show
 * their icon (or title when they have none). A tap on another item makes it active and reports its
 * index to the OnItemSelectedListener; setItemActiveIndex moves the indicator without reporting.
 * Each cell is also a child view holding the item's title (not drawn: the bar draws the cells), so
 * a tap on a cell, or a click on it found by its title, selects that item as a touch would.
 * The app attributes backgroundColor, indicatorColor and textColor are read when declared.
 */
package me.ibrahimsn.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class SmoothBottomBar extends LinearLayout {
    private final List<CharSequence> titles = new ArrayList<>();
    private final List<Drawable> icons = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private int barColor = Color.WHITE;
    private int indicatorColor;
    private int textColor = Color.BLACK;
    private int activeIndex;
    private OnItemSelectedListener listener;

    public SmoothBottomBar(Context context) {
        this(context, null);
    }

    public SmoothBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        indicatorColor = 0x30000000;
        if (attrs == null) return;
        TypedArray a;
        if ((a = styled(attrs, "backgroundColor")) != null) { barColor = a.getColor(0, barColor); a.recycle(); }
        if ((a = styled(attrs, "textColor")) != null) { textColor = a.getColor(0, textColor); a.recycle(); }
        indicatorColor = (textColor & 0x00FFFFFF) | 0x30000000;
        if ((a = styled(attrs, "indicatorColor")) != null) { indicatorColor = a.getColor(0, indicatorColor); a.recycle(); }
        int menu = 0;
        if ((a = styled(attrs, "menu")) != null) { menu = a.getResourceId(0, 0); a.recycle(); }
        if (menu == 0) menu = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "menu", 0);
        if (menu != 0) readMenu(menu);
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView cell = new TextView(context);
            cell.setText(titles.get(i));
            cell.setTextColor(Color.TRANSPARENT);
            cell.setGravity(Gravity.CENTER);
            cell.setOnClickListener(v -> select(index));
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    private void select(int index) {
        if (!isEnabled() || index == activeIndex) return;
        activeIndex = index;
        invalidate();
        if (listener != null) listener.onItemSelect(index);
    }

    /** The layout's value of one app attribute, or null when it is undeclared or not set. */
    private TypedArray styled(AttributeSet attrs, String name) {
        int id = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        if (id == 0) return null;
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
        if (a.hasValue(0)) return a;
        a.recycle();
        return null;
    }

    private void readMenu(int menuRes) {
        try (XmlResourceParser parser = getResources().getXml(menuRes)) {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG || !"item".equals(parser.getName())) continue;
                // Sorted attr ids: icon (0x01010002) before title (0x01010179).
                TypedArray a = getContext().obtainStyledAttributes(Xml.asAttributeSet(parser),
                        new int[]{android.R.attr.icon, android.R.attr.title});
                Drawable icon = a.getDrawable(0);
                icons.add(icon != null ? icon.mutate() : null);
                CharSequence title = a.getText(1);
                titles.add(title != null ? title : "");
                a.recycle();
            }
        } catch (Exception e) {
            throw new IllegalStateException("SmoothBottomBar: cannot read menu resource " + menuRes, e);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemActiveIndex(int index) {
        activeIndex = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(Math.round(64 * density), heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || titles.isEmpty()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = Math.min(titles.size() - 1, Math.max(0, (int) (event.getX() * titles.size() / getWidth())));
            performClick();
            select(index);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(barColor);
        int n = titles.size();
        if (n == 0) return;
        float cell = getWidth() / (float) n;
        float cy = getHeight() / 2f;
        int iconSize = Math.round(24 * density);
        for (int i = 0; i < n; i++) {
            float cx = cell * i + cell / 2f;
            Drawable icon = icons.get(i);
            boolean active = i == activeIndex;
            if (active) {
                paint.setColor(indicatorColor);
                rect.set(cell * i + 6 * density, cy - 20 * density, cell * (i + 1) - 6 * density, cy + 20 * density);
                canvas.drawRoundRect(rect, 20 * density, 20 * density, paint);
            }
            paint.setColor(textColor);
            paint.setAlpha(active ? 255 : 160);
            if (icon != null) {
                float textWidth = active ? paint.measureText(titles.get(i).toString()) + 6 * density : 0;
                int left = Math.round(cx - (iconSize + textWidth) / 2f);
                icon.setBounds(left, Math.round(cy - iconSize / 2f), left + iconSize, Math.round(cy + iconSize / 2f));
                icon.setTint(textColor);
                icon.setAlpha(active ? 255 : 160);
                icon.draw(canvas);
                if (active) {
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(titles.get(i).toString(), left + iconSize + 6 * density, cy - (paint.ascent() + paint.descent()) / 2f, paint);
                    paint.setTextAlign(Paint.Align.CENTER);
                }
            } else {
                canvas.drawText(titles.get(i).toString(), cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
            }
        }
    }
}
