/*
 * Single no-argument callback that a caller implements to receive onDone.
 */
package com.ralravo.project.tx_watercamerax.listener;

public interface DoneListener {
    void onDone();
}
