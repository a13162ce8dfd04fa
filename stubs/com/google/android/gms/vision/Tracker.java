// Stand-in for Google Play services' vision Tracker (com.google.android.gms.vision), which no
// public registry serves. Follows one detected item from frame to frame.
package com.google.android.gms.vision;

public abstract class Tracker<T> {
    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
