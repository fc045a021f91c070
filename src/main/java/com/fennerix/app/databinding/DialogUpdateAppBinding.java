/*
 * Empty ViewBinding implementation; it exposes no views to callers.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogUpdateAppBinding implements ViewBinding {}
