/*
 * Stand-in for the supernova emoji library's hani.momanii.supernova_emoji_library.Helper
 * .EmojiconEditText: a plain EditText (emoji are ordinary text here), usable from layout XML.
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {
    public EmojiconEditText(Context context) {
        this(context, null);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
    }
}
