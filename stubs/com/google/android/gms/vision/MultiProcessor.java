// Stand-in for Google Play services' vision MultiProcessor (com.google.android.gms.vision), which
// no public registry serves. Keeps one tracker per detected item id, made by the factory.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MultiProcessor<T> implements Detector.Processor<T> {
    /**
     * Frames an item may be out of view before its tracker is done.
     */
    private static final int MAX_GAP_FRAMES = 3;

    private final Factory<T> mFactory;
    private final Map<Integer, Tracker<T>> mTrackers = new HashMap<>();
    private final Map<Integer, Integer> mMissingFrames = new HashMap<>();

    private MultiProcessor(Factory<T> factory) {
        mFactory = factory;
    }

    @Override
    public synchronized void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = mTrackers.get(id);
            if (tracker == null) {
                tracker = mFactory.create(item);
                mTrackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
            mMissingFrames.put(id, 0);
            tracker.onUpdate(detections, item);
        }
        Iterator<Map.Entry<Integer, Tracker<T>>> iterator = mTrackers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Tracker<T>> entry = iterator.next();
            int id = entry.getKey();
            if (items.get(id) == null) {
                int missing = mMissingFrames.get(id) + 1;
                entry.getValue().onMissing(detections);
                if (missing > MAX_GAP_FRAMES) {
                    entry.getValue().onDone();
                    iterator.remove();
                    mMissingFrames.remove(id);
                } else {
                    mMissingFrames.put(id, missing);
                }
            }
        }
    }

    @Override
    public synchronized void release() {
        for (Tracker<T> tracker : mTrackers.values()) {
            tracker.onDone();
        }
        mTrackers.clear();
        mMissingFrames.clear();
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    /**
     * This builder has no setMaxGapFrames, unlike the library's, so the gap stays fixed at three
     * frames.
     */
    public static class Builder<T> {
        private final Factory<T> mFactory;

        public Builder(Factory<T> factory) {
            mFactory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(mFactory);
        }
    }
}
