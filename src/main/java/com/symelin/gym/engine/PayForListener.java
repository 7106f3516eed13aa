/*
 * Receives the result of a payment, with a message to show.
 */
package com.symelin.gym.engine;

public interface PayForListener {
    void onSuccess(String msg);
    void onFailed(String msg);
}
