/*
 * Empty ViewBinding implementation; it has no members of its own.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class ProgressDialogBinding implements ViewBinding {}
