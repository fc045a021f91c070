/*
 * Shows a single image. onCreate reads the URL from the "image" intent extra and loads it into the
 * image view through Glide, and onDestroy sets the transition animations.
 */
package com.fennerix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.fennerix.app.R;
import com.fennerix.app.include.ZyroLocale;

public class ViewImageActivity extends AppCompatActivity {

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context with ZyroLocale so later resource lookups use the wrapped
        // context.
        super.attachBaseContext(ZyroLocale.applySavedLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        ImageView imageView = findViewById(2131362122);
        Intent intent = getIntent();
        // The starting intent must carry extras, and the URL is expected under the "image" key.
        Bundle extras = intent.getExtras();
        String imageUrl = extras.getString("image");
        Glide.with(this)
                .load(imageUrl)
                .l(R.drawable.image_placeholder)
                .into(imageView);
    }

    @Override
    public final void onDestroy() {
        // Sets the animation pair used for the transition away from this screen.
        overridePendingTransition(R.anim.blink_anim, R.anim.fade_out);
        super.onDestroy();
    }

}
