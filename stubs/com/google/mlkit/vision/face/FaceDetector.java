// Stand-in for ML Kit's FaceDetector (ML Kit is not served on Maven Central). process() finds the
// faces at once with OpenCV's Haar cascade (HaarFaceFinder) and returns a completed Task; any
// failure becomes an MlKitException with the code UNAVAILABLE.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        try {
            List<Face> faces = new ArrayList<>();
            // Detection blocks the calling thread here, while ML Kit runs it in the background.
            for (Rect box : HaarFaceFinder.find(image.getBitmapInternal())) {
                faces.add(new Face(box));
            }
            return Tasks.forResult(faces);
        } catch (Throwable e) {
            return Tasks.forException(new MlKitException(String.valueOf(e), MlKitException.UNAVAILABLE));
        }
    }

    // Nothing is held between calls, so there is nothing to release.
    public void close() {
    }
}
