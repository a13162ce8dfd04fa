// Stand-in for Google Play services' vision Frame (com.google.android.gms.vision), which no
// public registry serves. One camera image: NV21 bytes whose first width*height bytes are the
// luminance plane, with its size and rotation.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {
    private final Metadata mMetadata = new Metadata();
    private ByteBuffer mImageData;

    public Metadata getMetadata() {
        return mMetadata;
    }

    /**
     * The image bytes as given to the builder; the luminance plane comes first.
     */
    public ByteBuffer getGrayscaleImageData() {
        return mImageData;
    }

    public static class Metadata {
        private int mWidth;
        private int mHeight;
        private int mRotation;

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        /**
         * Quarter turns clockwise (0 to 3) that make the image upright.
         */
        public int getRotation() {
            return mRotation;
        }
    }

    public static class Builder {
        private final Frame mFrame = new Frame();

        public Builder setImageData(ByteBuffer data, int width, int height) {
            mFrame.mImageData = data;
            mFrame.mMetadata.mWidth = width;
            mFrame.mMetadata.mHeight = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            mFrame.mMetadata.mRotation = rotation;
            return this;
        }

        public Frame build() {
            return mFrame;
        }
    }
}
