/*
 * Declares a single callback, UpdateUser, for implementers to receive.
 */
package com.garvanex.mobitrader.helper;

public interface ServiceCallbacks {
    void UpdateUser();
}
