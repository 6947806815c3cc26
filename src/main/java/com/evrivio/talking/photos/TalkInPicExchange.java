/*
 * Stands between the main screen and another app: onCreate sends the request once, and
 * onActivityResult passes the photo's Uri back and finishes. For the camera the target Uri is made
 * before the request and kept across recreation through the saved state, so the result is read
 * from that Uri rather than from the reply.
 */
package com.evrivio.talking.photos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Fetches a photo for the first version's main screen from another app: from the gallery for
 * ACTION_SEND_FROM_GALLERY, from the camera for ACTION_SEND_FROM_CAMERA, which writes it into a
 * file that the app's FileProvider hands out. The photo's Uri goes back as the result's data.
 */
public class TalkInPicExchange extends Activity {
	static final String CAMERA = "ACTION_SEND_FROM_CAMERA";
	private Uri photo;

	/** What the exchange asks of another app for the action. */
	static Intent request(String action) {
		// stmCpHelper uses this same request to check, before it starts the exchange, that some
		// app can answer it.
		return CAMERA.equals(action) ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				: new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the request is already out, so only the kept Uri is restored and nothing
		// is started again.
		if (savedInstanceState != null) {
			photo = savedInstanceState.getParcelable("photo");
			return;
		}
		Intent request = request(getIntent().getAction());
		if (CAMERA.equals(getIntent().getAction())) {
			// A name with the current time in the app's own pictures folder, so each capture gets
			// a new file.
			File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo_" + System.currentTimeMillis() + ".jpg");
			photo = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
			// The write grant is what lets the camera app write to the Uri.
			request.putExtra(MediaStore.EXTRA_OUTPUT, photo).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		startActivityForResult(request, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A kept camera Uri wins; for the gallery, photo is null and the picked item's Uri is
			// passed on. Any other result sets nothing, so the caller gets the activity's default
			// cancelled result.
			setResult(RESULT_OK, new Intent().setData(photo != null ? photo : data.getData()));
		}
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo", photo);
	}
}
