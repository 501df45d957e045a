// Host shadow (Robolectric): the microphone. Robolectric's AudioRecord shadow answers getMinBufferSize with
// 2 bytes x sampleRate/4 whatever the channel count (22050 at 44.1 kHz stereo, not a whole number of 4-byte
// frames, so AudioRecord refuses it); a device answers whole frames. The samples still come from the source a
// test sets with ShadowAudioRecord.setSource (silence by default), and a read takes as long as the microphone
// needs to give them, as a blocking read on a device does.
package com.ralravo.outerhelper.testsupport;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;

@Implements(AudioRecord.class)
public class ShadowAudioRecordLikeDevice {
    @RealObject AudioRecord real;

    /** a quarter of a second in whole frames; 0 (refused) for a format the device has not */
    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        int bytes = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : audioFormat == AudioFormat.ENCODING_PCM_16BIT ? 2
                : audioFormat == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 0;
        return sampleRate / 4 * channelCount * bytes;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
        int read = source().readInShortArray(data, offset, size, blocking);
        try {
            Thread.sleep(Math.max(read, 0) * 1000L / ((long) real.getChannelCount() * real.getSampleRate()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // the recorder is being stopped
        }
        return read;
    }

    /** the source set through ShadowAudioRecord (its provider is a private static of that shadow) */
    @SuppressWarnings("unchecked")
    private ShadowAudioRecord.AudioRecordSource source() {
        try {
            Field field = ShadowAudioRecord.class.getDeclaredField("audioRecordSourceProvider");
            field.setAccessible(true);
            return ((AtomicReference<ShadowAudioRecord.AudioRecordSourceProvider>) field.get(null)).get().get(real);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
