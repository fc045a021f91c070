/*
 * Empty final class with no fields or methods.
 */
package com.fennerix.app.include;

public final class RewardBalance {
}
