/*
 * Shows the camera feed on a SurfaceView and starts the CameraSource only once a caller has asked
 * for it through start and the surface exists. start, surfaceCreated and every layout pass all
 * call startIfReady. Whichever call finds both flags set starts the camera once. It then gives the
 * overlay the upright preview size and the camera facing, so the graphics line up with the frames.
 */
package com.obrolor.atdapplication.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera preview on a SurfaceView that fills this view; children from the layout, such
 * as the graphic overlay, are laid over it at the same size. The camera starts once both a start
 * was asked for and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView mSurfaceView;
    /**
     * Set by start and cleared as soon as the camera is started, so later layout passes do not
     * start it again.
     */
    private boolean mStartRequested;
    /**
     * True from surfaceCreated until surfaceDestroyed; the camera is only handed the holder while
     * it is true.
     */
    private boolean mSurfaceAvailable;
    /**
     * Kept by stop and cleared by release, so stop and release do nothing after a release.
     */
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mCameraSource = cameraSource;
        mOverlay = overlay;
        mStartRequested = true;
        startIfReady();
    }

    /**
     * Stops the source but keeps the reference, unlike release.
     */
    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            // Cleared before the camera starts, so if start throws, the request is not retried
            // until start is called again.
            mStartRequested = false;
            mCameraSource.start(mSurfaceView.getHolder());
            if (mOverlay != null) {
                // Frames turned by a quarter turn are upright with width and height swapped.
                boolean turned = mCameraSource.getRotation() % 2 == 1;
                // Example: a 1280x720 preview with rotation 1 gives the overlay 720x1280, while
                // rotation 0 or 2 keeps 1280x720.
                int width = turned ? mCameraSource.getPreviewHeight() : mCameraSource.getPreviewWidth();
                int height = turned ? mCameraSource.getPreviewWidth() : mCameraSource.getPreviewHeight();
                mOverlay.setCameraInfo(width, height, mCameraSource.getCameraFacing());
            }
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // Set before trying, since a start requested earlier may have been waiting for this
            // surface.
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // A pending or later start now waits for a new surfaceCreated.
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child, the SurfaceView and any overlay added in the layout, gets the full size
            // of this view from its top-left corner.
            child.layout(0, 0, right - left, bottom - top);
        }
        try {
            // Does nothing unless a start is still pending and the surface exists.
            startIfReady();
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }
}
