/*
 * Stand-in for nguyenhoanglam's org.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker. a(activity)
 * (the library's builder factory) gives a Builder whose Config the caller fills; Builder.a() (start)
 * launches an Intent with action ACTION_PICK_IMAGES carrying that Config, for a result under
 * Config.J. Whoever plays the picker (on this host: the test or the start) answers it with
 * RESULT_OK and an Intent holding an ArrayList<Image> under EXTRA_IMAGES ("ImagePickerImages"),
 * which the activity reads in onActivityResult.
 */
package org.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

import org.nguyenhoanglam.imagepicker.model.Config;

public final class ImagePicker {
    public static final String ACTION_PICK_IMAGES = "org.nguyenhoanglam.imagepicker.PICK_IMAGES";
    public static final String EXTRA_CONFIG = "ImagePickerConfig";
    public static final String EXTRA_IMAGES = "ImagePickerImages";

    private ImagePicker() {
    }

    /** with(activity) */
    public static Builder a(Activity activity) {
        return new Builder(activity);
    }

    public static final class Builder {
        public final Config a = new Config();
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** start() */
        public void a() {
            Intent intent = new Intent(ACTION_PICK_IMAGES);
            intent.putExtra(EXTRA_CONFIG, a);
            activity.startActivityForResult(intent, a.J);
        }
    }
}
