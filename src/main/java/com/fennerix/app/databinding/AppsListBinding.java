/*
 * Empty ViewBinding implementation; it holds no view references at all.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class AppsListBinding implements ViewBinding {}
