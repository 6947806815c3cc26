// Stand-in for ML Kit's Face (ML Kit is not served on Maven Central): a found face's bounding box.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

/**
 * Holds only the bounding box here.
 */
public class Face {
    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
