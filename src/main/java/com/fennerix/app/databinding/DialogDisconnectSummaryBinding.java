/*
 * Empty ViewBinding implementation without views, constructor logic or binding.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogDisconnectSummaryBinding implements ViewBinding {}
