/*
 * Custom view that draws a Movie frame by frame. onDraw picks the frame from the time since start,
 * scales it to fit and, unless paused, asks for the next frame, so drawing itself drives the
 * animation with no timer. setMovie and setPaused change the start and position fields that onDraw
 * reads.
 */
package com.fentaza.exercises.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF given as a Movie, scaled to the view. While paused the current frame
 * stays. A null movie shows nothing.
 */
public class GifView extends View {

    private Movie movie;
    private boolean paused;
    private long movieStart;
    private int pausedAt;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie is drawn on a software layer because hardware-accelerated canvases do not support
        // it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        // A zero start makes the next onDraw take its own time as the start, so a new movie begins
        // at frame 0.
        movieStart = 0;
        pausedAt = 0;
        requestLayout();
        invalidate();
    }

    public void setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            // Resuming starts again from the frame shown while paused.
            movieStart = SystemClock.uptimeMillis() - pausedAt;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            return;
        }
        if (!paused) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            // A GIF that reports no duration loops over 1000 ms instead of dividing by zero.
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            // Position inside the loop: 2500 ms after the start of a 1000 ms GIF gives 500. It is
            // kept so that a pause freezes on this frame.
            pausedAt = (int) ((now - movieStart) % duration);
        }
        movie.setTime(pausedAt);
        // Fits the movie inside the view and keeps its aspect ratio: a 100x50 GIF in a 300x300
        // view scales by 3, is drawn at 300x150 and is moved 75 px down to centre it.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (!paused) {
            postInvalidateOnAnimation();
        }
    }
}
