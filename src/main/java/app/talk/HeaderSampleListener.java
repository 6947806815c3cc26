package app.talk;

import android.graphics.ImageDecoder;

public final class HeaderSampleListener implements ImageDecoder.OnHeaderDecodedListener {
    public final int sampleFactor;

    public HeaderSampleListener(int sampleFactor) {
        this.sampleFactor = sampleFactor;
    }

    // Picks a sample size that brings the decoded width down to about half of sampleFactor
    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        int factor = this.sampleFactor;
        // Example: width 4000 with sampleFactor 1000 gives sample size 8, decoding at 500 px. The
        // result is never below 1.
        decoder.setTargetSampleSize(Math.max((int) (info.getSize().getWidth() / (factor * 0.5F)), 1));
    }
}
