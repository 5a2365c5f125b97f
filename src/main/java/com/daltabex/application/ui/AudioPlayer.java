/*
 * Builds its button and seek bar in code, then drives a single MediaPlayer through setFile,
 * togglePlay and release. The prepared flag gates every call that needs a ready stream, and
 * onPrepared ignores a player that is no longer the current one. progressUpdater polls the
 * position on the main thread every half second while playing and stops rescheduling itself once
 * playback stops.
 */
package com.daltabex.application.ui;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * Small streaming audio player: a play/pause button and a seek bar that follows playback (and
 * seeks when dragged). setFile gives it the URL; destroy releases the player. Taps on the button
 * do nothing until the stream is prepared; the button itself stays enabled so an owner can give it
 * another click handler (e.g. open the URL elsewhere).
 */
public class AudioPlayer extends LinearLayout {

    private static final String PLAY = "\u25B6";
    private static final String PAUSE = "\u275A\u275A";
    /**
     * Half a second between seek bar updates; a lower value moves the bar more smoothly but posts
     * more work to the main thread.
     */
    private static final int PROGRESS_INTERVAL_MS = 500;

    public Button playButton;
    public SeekBar seekbar;

    /**
     * Null before setFile and after release; each setFile call replaces it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and the next error or release; start, seekTo and
     * getCurrentPosition are called only while it is set.
     */
    private boolean prepared;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself only while playing, so after a pause or completion the loop ends
            // by itself and togglePlay has to restart it.
            if (mediaPlayer != null && prepared) {
                seekbar.setProgress(mediaPlayer.getCurrentPosition());
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(this, PROGRESS_INTERVAL_MS);
                }
            }
        }
    };

    public AudioPlayer(Context context) {
        super(context);
        init(context);
    }

    public AudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        playButton = new Button(context);
        playButton.setText(PLAY);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekbar = new SeekBar(context);
        // Stays disabled until onPrepared gives it the duration as its max, so it cannot be
        // dragged over an unknown length.
        seekbar.setEnabled(false);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser skips the setProgress calls made by progressUpdater, which would
                // otherwise seek back to the position just read.
                if (fromUser && mediaPlayer != null && prepared) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Zero width with weight 1 lets the bar take all the width the button leaves.
        addView(seekbar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Starts preparing the audio at url for playback. Throws when the URL cannot be used as a data
     * source; play works once the stream is ready.
     */
    public void setFile(String url) throws IOException {
        // Frees any earlier player first, so only one stream is held at a time.
        release();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ignores a callback from a player that is no longer the current one.
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                // Position and max are both in milliseconds; for example, a 90 s clip gives a max
                // of 90000.
                seekbar.setMax(mp.getDuration());
                seekbar.setProgress(0);
                seekbar.setEnabled(true);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressUpdater);
                playButton.setText(PLAY);
                seekbar.setProgress(0);
                // seekTo needs a prepared player; after an error prepared is false, so the rewind
                // is skipped.
                if (prepared) {
                    mp.seekTo(0);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(progressUpdater);
                prepared = false;
                playButton.setText(PLAY);
                seekbar.setEnabled(false);
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Releases the half-built player and resets the views before passing the error on, so
            // a bad URL leaves nothing prepared.
            release();
            throw e;
        }
    }

    private void togglePlay() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressUpdater);
            playButton.setText(PLAY);
        } else {
            mediaPlayer.start();
            playButton.setText(PAUSE);
            // Removing the callbacks before posting keeps only one update loop running when play
            // is pressed again quickly.
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
    }

    private void release() {
        handler.removeCallbacks(progressUpdater);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playButton.setText(PLAY);
        seekbar.setEnabled(false);
        seekbar.setProgress(0);
    }

    /** Stops playback and releases the player; call from the owner's onDestroy. */
    public void destroy() {
        release();
    }
}
