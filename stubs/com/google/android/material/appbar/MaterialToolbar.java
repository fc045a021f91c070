/*
 * Stand-in for Material Components' com.google.android.material.appbar.MaterialToolbar: the
 * appcompat Toolbar (setTitle and setSupportActionBar come from there), usable from layout XML.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class MaterialToolbar extends Toolbar {
    public MaterialToolbar(Context context) {
        this(context, null);
    }

    public MaterialToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
