/*
 * Empty ViewBinding implementation; no view lookups happen in it.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class ImageGetAdapterBinding implements ViewBinding {}
