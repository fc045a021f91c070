/*
 * Empty ViewBinding implementation with no members beyond the interface.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class ItemIntroBinding implements ViewBinding {}
