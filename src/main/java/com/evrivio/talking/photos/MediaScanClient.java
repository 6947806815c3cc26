/*
 * Scans the saved JPEG once the scanner connection is up and disconnects when the scan reports
 * back; screen.mediaScanner and screen.savedFile must be set before the connection opens.
 */
package com.evrivio.talking.photos;

import android.media.MediaScannerConnection;
import android.net.Uri;

/** Has the media scanner take the picture that the talk screen saved, then lets it go. */
final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
	private final TalkInPicGenerateDialog screen;

	MediaScanClient(TalkInPicGenerateDialog screen) {
		this.screen = screen;
	}

	@Override
	public void onMediaScannerConnected() {
		screen.mediaScanner.scanFile(screen.savedFile.getAbsolutePath(), "image/jpeg");
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		screen.mediaScanner.disconnect();
	}
}
