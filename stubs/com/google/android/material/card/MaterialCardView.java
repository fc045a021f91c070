/*
 * Stand-in for Material Components' com.google.android.material.card.MaterialCardView: a FrameLayout
 * drawn as a rounded card (radius, fill, stroke, elevation, ripple). From layout XML it reads the
 * app attributes cardCornerRadius, cardBackgroundColor, strokeColor, strokeWidth and cardElevation
 * when the app's resources declare them; the fill falls back to the theme's colorSurface, then white.
 */
package com.google.android.material.card;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * Extends FrameLayout directly, unlike the library's MaterialCardView, which extends androidx
 * CardView, so code that checks for or casts to a CardView finds none here.
 */
public class MaterialCardView extends FrameLayout {
    private final GradientDrawable shape = new GradientDrawable();
    private int strokeWidth;
    private int strokeColor = Color.TRANSPARENT;

    public MaterialCardView(Context context) {
        this(context, null);
    }

    public MaterialCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int fill = Color.WHITE;
        int surface = appAttr("colorSurface");
        TypedValue tv = new TypedValue();
        if (surface != 0 && context.getTheme().resolveAttribute(surface, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            fill = tv.data;
        }
        float radius = 12 * density;
        float elevation = density;
        if (attrs != null) {
            TypedArray a;
            if ((a = styled(attrs, "cardBackgroundColor")) != null) { fill = a.getColor(0, fill); a.recycle(); }
            if ((a = styled(attrs, "cardCornerRadius")) != null) { radius = a.getDimension(0, radius); a.recycle(); }
            if ((a = styled(attrs, "cardElevation")) != null) { elevation = a.getDimension(0, elevation); a.recycle(); }
            if ((a = styled(attrs, "strokeColor")) != null) { strokeColor = a.getColor(0, strokeColor); a.recycle(); }
            if ((a = styled(attrs, "strokeWidth")) != null) { strokeWidth = a.getDimensionPixelSize(0, 0); a.recycle(); }
        }
        shape.setColor(fill);
        shape.setCornerRadius(radius);
        shape.setStroke(strokeWidth, strokeColor);
        setBackground(shape);
        setElevation(elevation);
        setClipToOutline(true);
    }

    private int appAttr(String name) {
        return getResources().getIdentifier(name, "attr", getContext().getPackageName());
    }

    /** The layout's value of one app attribute, or null when it is undeclared or not set. */
    private TypedArray styled(AttributeSet attrs, String name) {
        int id = appAttr(name);
        if (id == 0) return null;
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
        if (a.hasValue(0)) return a;
        a.recycle();
        return null;
    }

    public void setRadius(float radius) {
        shape.setCornerRadius(radius);
        invalidateOutline();
    }

    public void setCardBackgroundColor(int color) {
        shape.setColor(color);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        shape.setStroke(strokeWidth, strokeColor);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        shape.setStroke(strokeWidth, strokeColor);
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }

    public void setRippleColorResource(int colorRes) {
        GradientDrawable mask = new GradientDrawable();
        mask.setColor(Color.WHITE);
        mask.setCornerRadius(shape.getCornerRadius());
        setForeground(new RippleDrawable(ColorStateList.valueOf(getContext().getColor(colorRes)), null, mask));
    }
}
