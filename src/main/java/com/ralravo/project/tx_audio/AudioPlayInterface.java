/*
 * Contract for an audio player: start, stop, pause, seek in milliseconds, query state, and read
 * position and duration.
 */
package com.ralravo.project.tx_audio;

public interface AudioPlayInterface {
    public void start();

    public void stop();

    public void pause();

    public void seekTo(int ms);

    public boolean isComplete();

    public boolean isPlaying();

    public int getCurrentPosition();

    public int getDuration();
}
