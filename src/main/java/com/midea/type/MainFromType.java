package com.midea.type;

/**
 * Where a screen was opened from.
 */
public enum MainFromType {
    NOTIFICATION
}
