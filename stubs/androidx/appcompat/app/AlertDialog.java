// Stand-in for androidx.appcompat.app.AlertDialog: a dialog with title, message, custom view, item
// list (plain or single-choice) and up to three buttons, built from its Builder's AlertParams.
// Short names the code uses: Builder field a (the AlertParams, with a = context, f = message,
// o = items, q = item listener, r = custom view, s = single choice, t = checked item).
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

public class AlertDialog extends AppCompatDialog implements DialogInterface {
    final AlertParams params;
    private Button positive, negative, neutral;
    private ListView listView;

    protected AlertDialog(Context context) { this(context, 0); }

    protected AlertDialog(Context context, int themeResId) { this(context, themeResId, new AlertParams(context)); }

    AlertDialog(Context context, int themeResId, AlertParams params) {
        super(context, themeResId);
        this.params = params;
        setCancelable(params.m);
        if (params.n != null) setOnCancelListener(params.n);
    }

    @Override
    public void setTitle(CharSequence title) {
        params.e = title;
        TextView t = findViewById(titleId(getContext()));
        if (t != null) { t.setText(title); t.setVisibility(title != null ? View.VISIBLE : View.GONE); }
    }

    public void setMessage(CharSequence message) {
        params.f = message;
        TextView t = findViewById(android.R.id.message);
        if (t != null) { t.setText(message); ((View) t.getParent()).setVisibility(message != null ? View.VISIBLE : View.GONE); }
    }

    public void setView(View view) { params.r = view; }

    public Button getButton(int whichButton) {
        if (whichButton == BUTTON_POSITIVE) return positive;
        if (whichButton == BUTTON_NEGATIVE) return negative;
        if (whichButton == BUTTON_NEUTRAL) return neutral;
        return null;
    }

    /** Id of the title view: the app's alertTitle id when it has one. */
    static int titleId(Context context) {
        int id = context.getResources().getIdentifier("alertTitle", "id", context.getPackageName());
        return id != 0 ? id : android.R.id.title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context c = getContext();
        int pad = dp(c, 24);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, pad, 0, dp(c, 8));

        TextView title = new TextView(c);
        title.setId(titleId(c));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(pad, 0, pad, dp(c, 12));
        title.setText(params.e);
        // An empty, non-null title still shows in this stub; androidx hides the title whenever its
        // text is empty, not only when it is null.
        title.setVisibility(params.e != null ? View.VISIBLE : View.GONE);
        root.addView(title);

        ScrollView scroll = new ScrollView(c);
        TextView message = new TextView(c);
        message.setId(android.R.id.message);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setPadding(pad, 0, pad, dp(c, 12));
        message.setText(params.f);
        scroll.addView(message);
        scroll.setVisibility(params.f != null ? View.VISIBLE : View.GONE);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (params.o != null) {
            listView = new ListView(c);
            final boolean single = params.s;
            listView.setAdapter(new ArrayAdapter<>(c, single ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1, params.o));
            if (single) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (params.t >= 0) listView.setItemChecked(params.t, true);
            }
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (params.q != null) params.q.onClick(AlertDialog.this, position);
                if (!single) dismiss();
            });
            root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        FrameLayout custom = new FrameLayout(c);
        custom.setId(android.R.id.custom);
        if (params.r != null) {
            // This stub detaches a custom view that already has a parent; androidx adds it as it
            // is, so there ViewGroup.addView throws IllegalStateException for such a view.
            if (params.r.getParent() instanceof ViewGroup) ((ViewGroup) params.r.getParent()).removeView(params.r);
            custom.addView(params.r);
        } else {
            custom.setVisibility(View.GONE);
        }
        root.addView(custom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout bar = new LinearLayout(c);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.END);
        bar.setPadding(dp(c, 8), 0, dp(c, 8), 0);
        neutral = button(c, bar, android.R.id.button3, params.k, params.l, BUTTON_NEUTRAL);
        negative = button(c, bar, android.R.id.button2, params.i, params.j, BUTTON_NEGATIVE);
        positive = button(c, bar, android.R.id.button1, params.g, params.h, BUTTON_POSITIVE);
        root.addView(bar);

        setContentView(root);
    }

    private Button button(Context c, LinearLayout bar, int id, CharSequence text, DialogInterface.OnClickListener listener, int which) {
        Button b = new Button(c);
        b.setId(id);
        b.setText(text);
        // An empty, non-null label still shows the button here, while androidx hides a button
        // whose text is empty and which has no icon.
        b.setVisibility(text != null ? View.VISIBLE : View.GONE);
        b.setOnClickListener(v -> {
            if (listener != null) listener.onClick(AlertDialog.this, which);
            dismiss();
        });
        bar.addView(b);
        return b;
    }

    private static int dp(Context c, int v) { return Math.round(v * c.getResources().getDisplayMetrics().density); }

    /** The values a Builder collects for its dialog. */
    public static class AlertParams {
        public final Context a;
        /** Title. */
        public CharSequence e;
        /** Message. */
        public CharSequence f;
        public CharSequence g, i, k;
        public DialogInterface.OnClickListener h, j, l;
        public boolean m = true;
        public DialogInterface.OnCancelListener n;
        /** List items. */
        public CharSequence[] o;
        /** Listener for list items. */
        public DialogInterface.OnClickListener q;
        /** Custom view. */
        public View r;
        /** Items are single-choice. */
        public boolean s;
        /** Checked item of a single-choice list. */
        public int t = -1;

        public AlertParams(Context context) { this.a = context; }
    }

    public static class Builder {
        public final AlertParams a;
        private final int themeResId;

        public Builder(Context context) { this(context, 0); }

        public Builder(Context context, int themeResId) {
            this.a = new AlertParams(context);
            this.themeResId = themeResId;
        }

        public Context getContext() { return a.a; }

        public Builder setTitle(int resId) { a.e = a.a.getText(resId); return this; }

        public Builder setTitle(CharSequence title) { a.e = title; return this; }

        public Builder setMessage(int resId) { a.f = a.a.getText(resId); return this; }

        public Builder setMessage(CharSequence message) { a.f = message; return this; }

        public Builder setView(View view) { a.r = view; return this; }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener l) { return setPositiveButton(a.a.getText(resId), l); }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) { a.g = text; a.h = l; return this; }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener l) { return setNegativeButton(a.a.getText(resId), l); }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) { a.i = text; a.j = l; return this; }

        public Builder setCancelable(boolean cancelable) { a.m = cancelable; return this; }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener l) { a.n = l; return this; }

        public AlertDialog create() { return new AlertDialog(a.a, themeResId, a); }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
