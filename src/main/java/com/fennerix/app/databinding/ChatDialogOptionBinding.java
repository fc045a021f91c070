/*
 * Empty ViewBinding implementation with no fields or bind method declared.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class ChatDialogOptionBinding implements ViewBinding {}
