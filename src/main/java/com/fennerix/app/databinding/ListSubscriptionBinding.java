/*
 * Empty ViewBinding implementation with no fields or bind logic.
 */
package com.fennerix.app.databinding;

import androidx.viewbinding.ViewBinding;

public final class ListSubscriptionBinding implements ViewBinding {}
