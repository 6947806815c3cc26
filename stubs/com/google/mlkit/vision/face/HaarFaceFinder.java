// Part of the ML Kit face detection stand-in: finds face boxes with OpenCV's Haar cascade
// (org.bytedeco:opencv from Maven; the cascade file ships in its jar).
package com.google.mlkit.vision.face;

import static org.bytedeco.opencv.global.opencv_core.CV_8UC4;
import static org.bytedeco.opencv.global.opencv_imgproc.COLOR_BGRA2GRAY;
import static org.bytedeco.opencv.global.opencv_imgproc.cvtColor;
import static org.bytedeco.opencv.global.opencv_imgproc.equalizeHist;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.PointerScope;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.RectVector;
import org.bytedeco.opencv.opencv_core.Size;
import org.bytedeco.opencv.opencv_objdetect.CascadeClassifier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class HaarFaceFinder {
    private static CascadeClassifier cascade; // made outside any PointerScope; one per class loader

    private HaarFaceFinder() {
    }

    static synchronized List<Rect> find(Bitmap bitmap) throws IOException {
        if (cascade == null) {
            File xml = Loader.cacheResource(HaarFaceFinder.class, "/org/bytedeco/opencv/" + Loader.getPlatform()
                    + "/share/opencv4/haarcascades/haarcascade_frontalface_alt.xml");
            CascadeClassifier c = new CascadeClassifier(xml.getAbsolutePath());
            if (c.empty()) throw new IOException("cannot load " + xml);
            cascade = c;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        List<Rect> faces = new ArrayList<>();
        try (PointerScope scope = new PointerScope()) { // frees every native object made inside
            Mat bgra = new Mat(h, w, CV_8UC4, new IntPointer(argb)); // 0xAARRGGBB ints = B,G,R,A bytes
            Mat grey = new Mat();
            cvtColor(bgra, grey, COLOR_BGRA2GRAY);
            equalizeHist(grey, grey);
            RectVector found = new RectVector();
            // Faces smaller than the larger of 20 pixels and a twelfth of the shorter side are
            // skipped. For example, a 640x480 bitmap gives 480 / 12 = 40 pixels. ML Kit's default
            // minimum is a tenth of the image width.
            int min = Math.max(20, Math.min(w, h) / 12);
            cascade.detectMultiScale(grey, found, 1.1, 3, 0, new Size(min, min), new Size());
            for (long i = 0; i < found.size(); i++) {
                org.bytedeco.opencv.opencv_core.Rect r = found.get(i);
                faces.add(new Rect(r.x(), r.y(), r.x() + r.width(), r.y() + r.height()));
            }
        }
        return faces;
    }
}
