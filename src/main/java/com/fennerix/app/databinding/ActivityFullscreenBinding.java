/*
 * Empty ViewBinding implementation with no fields, constructor or bind method.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class ActivityFullscreenBinding implements ViewBinding {}
