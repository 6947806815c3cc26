// Stand-in for ML Kit's FaceDetection (ML Kit is not served on Maven Central): hands out the detector.
package com.google.mlkit.vision.face;

public class FaceDetection {
    private FaceDetection() {
    }

    /**
     * The options are ignored here.
     */
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
