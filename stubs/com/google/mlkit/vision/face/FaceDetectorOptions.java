// Stand-in for ML Kit's FaceDetectorOptions (ML Kit is not served on Maven Central): the default options.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    private FaceDetectorOptions() {
    }

    public static class Builder {
        /**
         * Has no setters here, unlike ML Kit's builder.
         */
        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
