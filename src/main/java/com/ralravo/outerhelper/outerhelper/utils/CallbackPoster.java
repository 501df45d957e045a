/*
 * Holds a ReadTask and its read result so that run() can pass the bytes and the request code to
 * the task's callback.
 */
package com.ralravo.outerhelper.outerhelper.utils;

class CallbackPoster implements Runnable {
    final ReadTask task;
    final byte[] bytes;

    CallbackPoster(ReadTask task, byte[] bytes) {
        this.task = task;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        task.callback.onBytesRead(bytes, task.requestCode);
    }
}
