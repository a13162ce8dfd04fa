// Stand-in for Google Play services' vision Detector (com.google.android.gms.vision), which no
// public registry serves. A detector finds items in a frame and hands them to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private final Object mProcessorLock = new Object();
    private Processor<T> mProcessor;
    private int mFocusId = -1;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        synchronized (mProcessorLock) {
            if (mProcessor != null) {
                mProcessor.release();
            }
            mProcessor = processor;
        }
    }

    /**
     * Limits the detections handed on to the item with this id while it is in view.
     */
    public boolean setFocus(int id) {
        mFocusId = id;
        return true;
    }

    /**
     * Runs detect (the subclass's, when overridden) on the frame and hands the result to the
     * processor.
     */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        if (mFocusId != -1 && items.get(mFocusId) != null) {
            SparseArray<T> focused = new SparseArray<>();
            focused.put(mFocusId, items.get(mFocusId));
            items = focused;
        }
        synchronized (mProcessorLock) {
            if (mProcessor != null) {
                mProcessor.receiveDetections(new Detections<>(items));
            }
        }
    }

    public void release() {
        synchronized (mProcessorLock) {
            if (mProcessor != null) {
                mProcessor.release();
                mProcessor = null;
            }
        }
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public static class Detections<T> {
        private final SparseArray<T> mDetectedItems;

        public Detections(SparseArray<T> detectedItems) {
            mDetectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return mDetectedItems;
        }
    }
}
