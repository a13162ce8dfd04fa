/*
 * Callers configure the source through Builder, then call start with a surface holder, stop to
 * pause and release when finished. start opens the first camera with the chosen facing, sets its
 * parameters and preview buffers, and launches one frame thread. onPreviewFrame, which the camera
 * calls with a filled buffer, and processFrames share mActive and mPendingData under mFrameLock.
 * Buffers keep circulating between the camera, the pending slot and the detector. mCameraLock
 * serialises start, stop and release, and stop waits for the frame thread to end before closing
 * the camera.
 */
package com.obrolor.atdapplication.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Opens a camera, shows its preview on a surface and hands each preview frame to the detector on
 * a background thread. A frame that arrives while the detector is still busy replaces the one
 * waiting, so the detector always gets the newest frame.
 */
@SuppressWarnings("deprecation")
public class CameraSource {
    /**
     * Also used as the name of the frame thread.
     */
    private static final String TAG = "CameraSource";
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Preview size asked for: small enough to decode quickly, large enough for a code held near.
     */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;
    /**
     * Three buffers let the camera fill one while one waits in mPendingData and one is being
     * decoded.
     */
    private static final int BUFFER_COUNT = 3;

    private final Context mContext;
    private final Detector<?> mDetector;
    private int mFacing = CAMERA_FACING_BACK;
    private float mRequestedFps = 30.0f;
    /**
     * Left null, the camera keeps its default focus and flash modes.
     */
    private String mFocusMode;
    private String mFlashMode;

    /**
     * Held across opening and closing the camera so that start and stop never run at the same
     * time.
     */
    private final Object mCameraLock = new Object();
    private Camera mCamera;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mRotation;

    /**
     * Guards mActive and mPendingData, and is the monitor the frame thread waits on.
     */
    private final Object mFrameLock = new Object();
    private Thread mProcessingThread;
    private boolean mActive;
    private byte[] mPendingData;

    /**
     * Private: instances come only from Builder.
     */
    private CameraSource(Context context, Detector<?> detector) {
        mContext = context;
        mDetector = detector;
    }

    /**
     * Setters write straight into the one CameraSource that build returns; values are read in
     * openCamera, so changes take effect at the next start.
     */
    public static class Builder {
        private final CameraSource mCameraSource;

        public Builder(Context context, Detector<?> detector) {
            mCameraSource = new CameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String focusMode) {
            mCameraSource.mFocusMode = focusMode;
            return this;
        }

        public Builder setFlashMode(String flashMode) {
            mCameraSource.mFlashMode = flashMode;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }

    /**
     * Opens the camera, starts its preview on the holder's surface and starts the frame thread.
     * Does nothing when already started.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (mCameraLock) {
            // A second start while running keeps the existing camera and thread.
            if (mCamera != null) {
                return this;
            }
            mCamera = openCamera();
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException | RuntimeException e) {
                mCamera.release();
                mCamera = null;
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            // mActive is set and any leftover frame from an earlier run is dropped before the
            // thread starts, so the thread does not exit at once.
            synchronized (mFrameLock) {
                mActive = true;
                mPendingData = null;
            }
            mProcessingThread = new Thread(this::processFrames, TAG);
            mProcessingThread.start();
            return this;
        }
    }

    /**
     * Stops the preview and the frame thread and closes the camera. It can be started again.
     */
    public void stop() {
        synchronized (mCameraLock) {
            // Clearing mActive and notifying wakes a waiting frame thread, which then returns.
            synchronized (mFrameLock) {
                mActive = false;
                mPendingData = null;
                mFrameLock.notifyAll();
            }
            if (mProcessingThread != null) {
                try {
                    // Waits for the frame thread before the camera is released, so the thread is
                    // not still handing buffers back or running the detector.
                    mProcessingThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller; the camera is still closed
                    // below.
                    Thread.currentThread().interrupt();
                }
                mProcessingThread = null;
            }
            if (mCamera != null) {
                mCamera.stopPreview();
                // Detaches the frame callback before release so no frame arrives afterwards.
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * Stops the camera and releases the detector's processor.
     */
    public void release() {
        synchronized (mCameraLock) {
            // Stops first, so the frame thread has finished before the detector is released; the
            // lock is re-entrant, so stop can take mCameraLock again.
            stop();
            mDetector.release();
        }
    }

    /**
     * Width of the frames as the detector sees them, before rotation.
     */
    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getCameraFacing() {
        return mFacing;
    }

    /**
     * Quarter turns clockwise that make the frames upright.
     */
    public int getRotation() {
        return mRotation;
    }

    private Camera openCamera() throws IOException {
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // The first camera whose facing matches is used, even when several match.
            if (cameraInfo.facing == mFacing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera with facing " + mFacing);
        }
        Camera camera;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        int[] fpsRange = chooseFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        // NV21 is the format the buffer size and the Frame below assume.
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // A mode is applied only when the camera lists it as supported; otherwise the camera's
        // default stays.
        if (mFocusMode != null && focusModes != null && focusModes.contains(mFocusMode)) {
            parameters.setFocusMode(mFocusMode);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (mFlashMode != null && flashModes != null && flashModes.contains(mFlashMode)) {
            parameters.setFlashMode(mFlashMode);
        }
        setRotation(camera, parameters, cameraInfo);
        camera.setParameters(parameters);

        // The size is read back from the camera, because when no size was chosen the camera keeps
        // its own, and that is what the frames actually have.
        Camera.Size size = camera.getParameters().getPreviewSize();
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        // NV21 uses 12 bits per pixel, so 640 x 480 needs 640 * 480 * 12 / 8 = 460800 bytes per
        // buffer.
        int bufferSize = mPreviewWidth * mPreviewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        for (int i = 0; i < BUFFER_COUNT; i++) {
            camera.addCallbackBuffer(new byte[bufferSize]);
        }
        // With buffered callbacks the camera delivers frames only into buffers it holds, so each
        // buffer must go back through addCallbackBuffer or the preview stalls.
        camera.setPreviewCallbackWithBuffer(this::onPreviewFrame);
        return camera;
    }

    /**
     * The supported size nearest to PREVIEW_WIDTH x PREVIEW_HEIGHT.
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            // Distance is the sum of the width and height gaps: 640x480 scores 0, 720x480 scores
            // 80, 320x240 scores 400; on a tie the first size listed wins.
            int diff = Math.abs(size.width - PREVIEW_WIDTH) + Math.abs(size.height - PREVIEW_HEIGHT);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * The supported range whose bounds lie nearest the requested rate (ranges are in fps * 1000).
     */
    private int[] chooseFpsRange(List<int[]> ranges) {
        // Rates are compared in thousandths: 30 fps gives 30000, so [30000, 30000] scores 0 and
        // [15000, 30000] scores 15000.
        int requested = (int) (mRequestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges == null) {
            return null;
        }
        for (int[] range : ranges) {
            int diff = Math.abs(requested - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(requested - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Turns the shown preview to the display and keeps the turn the frames need to be upright.
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, Camera.CameraInfo cameraInfo) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        // Turns the display's rotation constant into degrees; any other value counts as 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int angle;
        int displayAngle;
        if (cameraInfo.facing == CAMERA_FACING_FRONT) {
            // Example: front sensor at 270 with the display at 0 gives angle 270 and a preview
            // turn of 90.
            angle = (cameraInfo.orientation + degrees) % 360;
            // the front preview is shown mirrored
            displayAngle = (360 - angle) % 360;
        } else {
            // Example: back sensor at 90 with the display turned 90 gives (90 - 90 + 360) % 360 =
            // 0.
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        // 0 to 3 quarter turns, the scale that Frame.Builder.setRotation takes.
        mRotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        // Sets the rotation recorded for pictures taken with these parameters.
        parameters.setRotation(angle);
    }

    private void onPreviewFrame(byte[] data, Camera camera) {
        synchronized (mFrameLock) {
            // After stop, an arriving frame is ignored and its buffer is not returned.
            if (!mActive) {
                return;
            }
            // An unconsumed older frame is dropped and its buffer goes straight back to the
            // camera, so no buffer is lost.
            if (mPendingData != null) {
                camera.addCallbackBuffer(mPendingData);
            }
            mPendingData = data;
            mFrameLock.notifyAll();
        }
    }

    private void processFrames() {
        while (true) {
            byte[] data;
            synchronized (mFrameLock) {
                // The loop re-checks after every wake, so a spurious wakeup or a notify with
                // nothing pending goes back to waiting.
                while (mActive && mPendingData == null) {
                    try {
                        mFrameLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread the same way stop does.
                        return;
                    }
                }
                if (!mActive) {
                    return;
                }
                // The slot is cleared once the buffer is taken, so the next wait blocks until a
                // new frame arrives.
                data = mPendingData;
                mPendingData = null;
            }
            // The Frame is built outside the lock so the camera can keep delivering frames while
            // the detector runs; ByteBuffer.wrap does not copy, so the buffer is returned only
            // after receiveFrame.
            Frame frame = new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(data), mPreviewWidth, mPreviewHeight)
                    .setRotation(mRotation)
                    .build();
            try {
                mDetector.receiveFrame(frame);
            } catch (RuntimeException e) {
                // A failing frame is logged and skipped, and the loop goes on with the next one.
                Log.e(TAG, "Frame processing failed", e);
            } finally {
                synchronized (mFrameLock) {
                    // The buffer goes back only while running; after stop the camera is being or
                    // has been released.
                    if (mActive && mCamera != null) {
                        mCamera.addCallbackBuffer(data);
                    }
                }
            }
        }
    }
}
