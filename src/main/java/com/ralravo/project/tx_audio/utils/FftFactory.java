/*
 * Converts 16-bit PCM into n/2 byte magnitudes: a power-of-two prefix is scaled to -1..1,
 * zero-padded if short, transformed in place by fft and clipped to 0..127.
 */
package com.ralravo.project.tx_audio.utils;

/**
 * 把一段 PCM 做 FFT，得到每个频段的幅度（0~127 的字节，至少 64 个）。
 */
public class FftFactory {
    public enum Level {
        Original
    }

    private static final int MAX_SIZE = 1024;
    private final Level level;

    public FftFactory(Level level) {
        this.level = level;
    }

    public byte[] makeFftData(short[] pcm) {
        int n = 128;
        while (n * 2 <= Math.min(pcm.length, MAX_SIZE)) n *= 2;
        double[] re = new double[n];
        double[] im = new double[n];
        for (int i = 0; i < n && i < pcm.length; i++) re[i] = pcm[i] / 32768.0;
        fft(re, im);
        int bins = n / 2;
        byte[] out = new byte[bins];
        for (int i = 0; i < bins; i++) {
            // Dividing by n/2 makes a full-scale sine in one bin come out near 1; multiplying by
            // 508 then saturates at 127 for any amplitude of a quarter of full scale or more.
            double magnitude = Math.hypot(re[i], im[i]) * 2 / n;
            out[i] = (byte) Math.min(127, Math.round(magnitude * 127 * 4));
        }
        return out;
    }

    /** 原位基 2 FFT */
    private static void fft(double[] re, double[] im) {
        int n = re.length;
        // Bit-reversal permutation: j tracks the reversed index of i, and the i < j test swaps
        // each pair only once.
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        // Butterfly stages double len from 2 up to n, combining the two halves of each block with
        // the twiddle e^(-2πik/len).
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int i = 0; i < n; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
                    int a = i + k, b = i + k + len / 2;
                    double xr = re[b] * wr - im[b] * wi, xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr; im[b] = im[a] - xi;
                    re[a] += xr; im[a] += xi;
                }
            }
        }
    }
}
