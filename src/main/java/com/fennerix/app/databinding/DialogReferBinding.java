/*
 * Empty ViewBinding implementation containing no fields or methods at all.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogReferBinding implements ViewBinding {}
