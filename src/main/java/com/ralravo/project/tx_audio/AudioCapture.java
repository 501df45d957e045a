/*
 * Records stereo 16-bit PCM from the microphone at 44100 Hz on a background thread and hands each
 * buffer to the UI thread. There it is MP3-encoded into a file through LameEncode, passed to an
 * FFT step and reduced to a decibel-style value for the listener. setFilePath opens the output
 * stream and the MP3 buffer, and it should come before start, because encoding is skipped while
 * the stream is null. start launches the capture thread. stop ends that thread through the
 * volatile isStopRecord flag, releases the recorder, and drains LAME into the file before
 * reporting the duration.
 */
package com.ralravo.project.tx_audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.ralravo.project.tx_audio.utils.FftFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioCapture {
    private static final String TAG = "AudioCapture.class";

    // 定义音频设置
    //音频获取源
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    //设置音频的录制的采样率(可以为44100、22050、11025)
    private static final int SAMPLE_RATE = 44100;
    //设置音频的录制声道
    private static final int CHANNEL_CONFIGS = AudioFormat.CHANNEL_IN_STEREO;
    //设置音频的录制的编码格式
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    //定义缓冲区
    public static int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIGS,
            AUDIO_FORMAT);
    /**
     * Both start and isHasPermission create this recorder. isHasPermission releases it and sets it
     * back to null; stop and onClose release it without clearing the field.
     */
    private AudioRecord audioRecord;


    //是否开始录制
    private boolean isStartRecord = false;
    //录制子线程标记
    private volatile boolean isStopRecord = false;
    //调试开关
    private boolean isDebug = true;
    //音频流
    private FileOutputStream fileOutputStream = null;
    //音频录制回调
    private AudioCaptureListener captureListener;
    //存储路径
    private String audioPath = "";

    /**
     * Created only in initFileStream, so the FFT step in formatPcmData does nothing until a file
     * path has been set.
     */
    private FftFactory fftFactory = null;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs AudioCapture, so FFT
     * work runs on that thread.
     */
    private Handler formatHandle = new Handler();

    private Handler decibelHandle = new Handler();

    /**
     * Shared output buffer for the per-read encoding in convertMp3 and the final drain in
     * writeFlush, sized in initFileStream.
     */
    private byte[] mp3_buff = null;

    private Activity mActivity;

    /**
     * A new thread is created on each successful start and interrupted by stop or onClose.
     */
    private Thread threadCapture;

    //开始时间
    private long startTime;
    //结束时间
    private long endTime;

    public AudioCapture(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Returns true once the stream is open. On FileNotFoundException the stream stays null, and
     * the FFT factory and MP3 buffer are not created.
     */
    private Boolean initFileStream(String filePath) {
        boolean flag = false;
        try {

            File file = new File(filePath);
            fileOutputStream = new FileOutputStream(file);
            fftFactory = new FftFactory(FftFactory.Level.Original);
            // This is 7200 + 5 × bufferSize bytes; for example, a bufferSize of 4000 gives 7200 +
            // 20000 = 27200.
            mp3_buff = new byte[(int) (7200 + (AudioCapture.bufferSize * 2 * 1.25) * 2)];
            flag = fileOutputStream != null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fileOutputStream = null;
        }
        return flag;
    }

    //录音输出到文件
    private void convertMp3(Activity activity, short[] audioData, int readSize) {
        // The read may have been posted before the activity began closing, so nothing is written
        // once it is finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (readSize <= 0) {
            return;
        }

        if (fileOutputStream == null) {
            return;
        }
        // The encoder returns the number of MP3 bytes placed in mp3_buff; a negative result is
        // treated as an error and nothing is written.
        int encoderSize = LameEncode.encoder(audioData, mp3_buff, readSize);

        if (encoderSize < 0) {
            return;
        }

        try {
            fileOutputStream.write(mp3_buff, 0, encoderSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //格式化数据
    private void formatPcmData(final short[] audioSource) {
        // Runs on formatHandle's thread. audioSource is the array allocated for this one read, so
        // later reads cannot change it.
        formatHandle.post(new Runnable() {
            @Override
            public void run() {
                if (fftFactory == null) {
                    return;
                }
                byte[] data = fftFactory.makeFftData(audioSource);
                byte[] newData = new byte[data.length - 36];
                if (newData.length >= 0)
                    System.arraycopy(data, 36, newData, 0, newData.length);
            }
        });

    }

    /**
     * Sums the squares of the whole array, divides by size, takes 10·log10, then scales by 60 and
     * adds 3000. For example, a mean of 10000 gives 40, then 40 × 6000 / 100 + 3000 = 5400.
     */
    private int calcDecibelValue(short[] audioData, final int size) {
        int db = 0;//分贝
        if (size <= 0) {
            return db;
        }
        long v = 0;
        // 将 buffer 内容取出，进行平方和运算
        for (int i = 0; i < audioData.length; i++) {
            // The short product is promoted to int, and even 32768² = 1,073,741,824 fits in an
            // int; the running sum is kept in a long.
            v += audioData[i] * audioData[i];
        }
        // All-zero samples would make log10(0) negative infinity, so silence returns 0.
        if (v == 0) {
            return db;
        }
        // 平方和除以数据总长度，得到音量大小。
        double mean = (double) v / size;
        double volume = 10 * Math.log10(mean);

        db = (int) (volume * 6000 / 100 + 3000);

        return db;
    }

    /**
     * Runs on the UI thread. When flag is true the read returned nothing and onCaptureStop is sent
     * with length 0; otherwise the buffer is encoded, analysed and reported with the elapsed time.
     */
    private void sendAudioInfo(final boolean flag, final short[] audioData, final int readSize, final long timeLength) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    captureListener.onCaptureStop(audioPath, 0);
                } else {
                    convertMp3(mActivity, audioData, readSize);
                    formatPcmData(audioData);
                    int decibelValue = calcDecibelValue(audioData, readSize);
                    captureListener.onCaptureListener(timeLength, decibelValue);

                }
            }
        });
    }

    //写完文件结束
    private void writeFlush() {
        // Drains the frames LAME still holds. The file is written, closed and reported only when
        // flush succeeds and the stream is open. Timings are reset afterwards.
        int size = LameEncode.flush(mp3_buff);
        // The file is written, closed and reported only when flush succeeds and the stream is
        // open; the timings are reset afterwards.
        if (size >= 0) {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.write(mp3_buff, 0, size);
                    fileOutputStream.close();
                    fileOutputStream = null;
                    if (captureListener != null) {
                        captureListener.onCaptureStop(audioPath, endTime - startTime);
                    }
                    endTime = 0;
                    startTime = 0;

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public AudioCaptureListener getCaptureListener() {
        return captureListener;
    }

    /**
     * Probes by starting a throwaway recorder and returns true only if it reached
     * RECORDSTATE_RECORDING. A startup exception falls through to the state check and yields
     * false. This call also refreshes the static bufferSize.
     */
    public boolean isHasPermission(Context context) {
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIGS,
                AUDIO_FORMAT);
        audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_CONFIGS, AUDIO_FORMAT, bufferSize);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            audioRecord = null;
            return false;
        } else {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            return true;
        }
    }


    //释放录音资源
    public void onClose() {
        // Acts only while recording. Unlike stop, it does not drain LAME, set endTime or call
        // onCaptureStop.
        if (!isStartRecord) {
            return;
        }
        try {
            isStopRecord = true;
            threadCapture.interrupt();
            audioRecord.stop();
            audioRecord.release();
            isStartRecord = false;
            if (fileOutputStream != null) {
                fileOutputStream.close();
                fileOutputStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCaptureListener(AudioCaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    /**
     * Stores the path later passed to onCaptureStop and opens a fresh stream. It is needed again
     * after stop, which closes the stream and sets it to null.
     */
    public void setFilePath(String filePath) {
        this.audioPath = filePath;
        initFileStream(filePath);
    }

    // 开始录制
    public void start() {
        start(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_CONFIGS, AUDIO_FORMAT);
    }

    // 停止录制
    public void stop() {
        // Does nothing unless start got as far as setting isStartRecord.
        if (!isStartRecord) {
            return;
        }
        // The flag is set before the interrupt so the capture loop exits at its next check.
        isStopRecord = true;
        //子线程结束
        threadCapture.interrupt();
        // 停止录制，释放内存
        endTime = System.currentTimeMillis();
        audioRecord.stop();
        audioRecord.release();
        isStartRecord = false;
        //结束后写入文件，保存时间
        writeFlush();

    }

    //音频采集开始
    @SuppressLint("MissingPermission")
    public void start(int sourceID, int sampleRateInHz, int channelConfig, int audioFormat) {
        // A second start while recording is ignored.
        if (isStartRecord) {
            return;
        }

        //配置音频录制需要的缓冲区的大小
        bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        // Returns before any state changes when the parameter combination is unsupported.
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            return;
        }
        isStartRecord = true;
        isStopRecord = false;
        // Base for the elapsed time in each callback and for the duration reported by writeFlush.
        startTime = System.currentTimeMillis();
        // 音频源固定为麦克风，sourceID 不参与
        audioRecord = new AudioRecord(AUDIO_SOURCE, sampleRateInHz, channelConfig, audioFormat, bufferSize);
        if (audioRecord != null) {
            try {
                audioRecord.startRecording();

                threadCapture = new Thread(new CaptureRunnable());
                threadCapture.start();
            } catch (Exception e) {
                // The recorder is released and isStartRecord cleared here, so a later start can
                // try again.
                e.printStackTrace();
                audioRecord.release();
                isStartRecord = false;
            }
        }

    }

    /**
     * A fresh array is allocated for each read because the buffer is handed to the UI thread
     * asynchronously; reusing one would let the next read overwrite data still waiting to be
     * processed.
     */
    private class CaptureRunnable implements Runnable {

        @Override
        public void run() {
            while (!isStopRecord) {
                short[] audioData = new short[bufferSize];
                int readSize = audioRecord.read(audioData, 0, bufferSize);
                if (readSize > 0) {
                    if (captureListener != null) {
                        long length = System.currentTimeMillis() - startTime;
                        sendAudioInfo(false, audioData, readSize, length);
                    }
                } else {
                    if (captureListener != null) {
                        long length = System.currentTimeMillis() - startTime;
                        sendAudioInfo(true, audioData, readSize, length);

                    }
                }
                // Waits 10 ms between reads.
                SystemClock.sleep(10);
            }
        }
    }


    /**
     * onCaptureListener fires once per successful read with the elapsed milliseconds and the
     * decibel value. onCaptureStop receives the file path and the duration, or 0 when a read
     * returned nothing.
     */
    public interface AudioCaptureListener {
        /**
         * 音频录制监听
         *
         * @param audioLength 录音时长
         * @param decibelData 分贝值
         */
        void onCaptureListener(long audioLength, int decibelData);

        void onCaptureStop(String path, long audioLength);
    }
}
