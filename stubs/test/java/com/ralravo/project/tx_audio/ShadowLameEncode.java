// Stand-in for the native lame-lib behind LameEncode (no .so here): a Robolectric shadow that does the
// MP3 work with the pure-Java LAME port de.sciss:jump3r. Needs instrumentedPackages=com.ralravo.project.tx_audio.
package com.ralravo.project.tx_audio;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LameEncode.class)
public class ShadowLameEncode {
    private static LameEncoder encoder;

    /** no System.loadLibrary("lame-lib") */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** in: 16-bit signed PCM, outChannel channels interleaved; out: outSampleRate Hz, outBitrate kbit/s CBR */
    @Implementation
    protected static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
        AudioFormat source = new AudioFormat(inSampleRate, 16, outChannel, true, false);
        encoder = new LameEncoder(source, outBitrate, LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false);
        encoder.setFormat(source, new AudioFormat(outSampleRate, 16, outChannel, true, false));
    }

    /** write = number of shorts in buffer_l (all channels) */
    @Implementation
    protected static int encoder(short[] buffer_l, byte[] mp3buf, int write) {
        byte[] pcm = new byte[write * 2];
        for (int i = 0; i < write; i++) {
            pcm[2 * i] = (byte) buffer_l[i];
            pcm[2 * i + 1] = (byte) (buffer_l[i] >> 8);
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    @Implementation
    protected static int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    @Implementation
    protected static void close() {
        encoder.close();
    }
}
