/*
 * Native bindings loaded from lame-lib on first use. encoder turns PCM shorts into MP3 bytes and
 * returns their count; flush drains the remaining frames.
 */
package com.ralravo.project.tx_audio;

public class LameEncode {

    static {
        System.loadLibrary("lame-lib");
    }

    public native static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate);

    public native static int encoder(short[] buffer_l, byte[] mp3buf, int write);

    public native static int flush(byte[] mp3buf);

    public native static void close();
}
