/*
 * Empty ViewBinding implementation with no bound views or factory method.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogViewAdBinding implements ViewBinding {}
