/*
 * Empty ViewBinding implementation that declares no views or binding logic.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class ActivityPrivacyBinding implements ViewBinding {}
