/*
 * Empty ViewBinding implementation with no stored views or methods.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class TextAdapterBinding implements ViewBinding {}
