/*
 * Empty ViewBinding implementation that stores no view references whatsoever.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class ImageviewActivityBinding implements ViewBinding {}
