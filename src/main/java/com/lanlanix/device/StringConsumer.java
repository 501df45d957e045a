/*
 * Callback that takes one string per call and returns nothing.
 */
package com.lanlanix.device;

public interface StringConsumer {
    void accept(String value);
}
