/*
 * Empty ViewBinding implementation declaring no views to bind.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class NoDataFoundBinding implements ViewBinding {}
