/*
 * Loads the talk screen in three steps. onPreExecute disables and locks the screen behind a
 * progress dialog and picks the scene, renderer and state to reuse. doInBackground creates a
 * renderer if there is none, renders, and builds a new scene when none was reused. onPostExecute
 * hands the results to the screen and puts a new TalkCanvasView in the holder. The task keeps its
 * own references until then, so the screen never sees a half-built scene.
 */
package com.evrivio.talking.photos;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.talk.FloatRect;
import app.talk.PhotoUtils;
import app.talk.Rotation;

/**
 * Loads the first version's talk screen: the photo through CanvasRenderer, then the faces, found
 * as FaceDetectTask finds them, each with a text cloud whose mouth is on the face, or the cloud
 * that the CamTalks app sent. The screen's scene, or the one MyApplication kept of this photo
 * over a pause, comes back instead with its photo rendered again.
 */
final class PhotoLoadTask extends AsyncTask<Void, Void, Boolean> {
	private final TalkInPicGenerateDialog screen;
	boolean running;
	private CloudScene scene;
	private CanvasRenderer renderer;
	private CloudSceneState state;

	PhotoLoadTask(TalkInPicGenerateDialog screen) {
		this.screen = screen;
	}

	@Override
	protected void onPreExecute() {
		running = true;
		screen.enabled = false;
		// Locked so that turning the device during the load does not recreate the activity under
		// the task.
		screen.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses it.
		screen.progressDialog = ProgressDialog.show(screen, null, screen.getString(R.string.msg_please_wait), true, false);
		scene = screen.talkScene;
		renderer = screen.renderer;
		state = screen.sceneState;
		// The kept scene is reused only when the screen has none and the kept renderer shows the
		// same uri; a different photo starts fresh.
		if (scene == null && MyApplication.savedTalkScene != null
				&& MyApplication.savedRenderer.photo.sourceUri.equals(screen.imageUri)) {
			scene = MyApplication.savedTalkScene;
			renderer = MyApplication.savedRenderer;
			state = MyApplication.savedSceneState;
		}
	}

	@Override
	protected Boolean doInBackground(Void... nothing) {
		// A reused renderer skips construction, but render below still decodes its photo again and
		// reapplies the filter and frame.
		if (renderer == null) {
			renderer = new CanvasRenderer(screen, screen.imageUri, screen.picOrientation, screen.pictureSize);
			renderer.setFrame(screen.frameEffect, TalkInPicGenerateDialog.frameThickness,
					TalkInPicGenerateDialog.frameTransparency, screen.frameColor);
		}
		// An unreadable photo ends the task with false, and onPostExecute then shows a toast.
		if (!renderer.render()) return false;
		if (scene == null) {
			// The scene takes the rendered bitmap's size, so cloud coordinates are in
			// rendered-photo pixels.
			scene = new CloudScene(renderer.photo.bitmap.getWidth(), renderer.photo.bitmap.getHeight(), screen);
			state = new CloudSceneState();
			if (screen.hasCloudFromIntent) {
				placeSentCloud();
			} else {
				placeFaceClouds();
			}
		}
		return true;
	}

	/** The CamTalks cloud was placed on the sender's screen: it moves and grows with the picture. */
	private void placeSentCloud() {
		TalkCloud cloud = screen.cloudFromIntent;
		// For example, a 1600 px wide scene and a 400 px sender screen give ratio 4: a cloud at
		// (50, 30) moves to (200, 120) and its scale is multiplied by 4. A sender width of 0 keeps
		// ratio 1.
		float ratio = screen.screenWidth > 0 ? (float) scene.getWidth() / screen.screenWidth : 1;
		cloud.scale *= ratio;
		cloud.placeAt(Math.round(cloud.x * ratio), Math.round(cloud.y * ratio));
		cloud.setMouthPosition(Math.round(cloud.mouthX * ratio), Math.round(cloud.mouthY * ratio));
		scene.addCloud(cloud);
	}

	/**
	 * At most eight faces, as FaceDetectTask: a face in the lower half gets its cloud above it,
	 * another one below it. A photo where no face is found gets no cloud.
	 */
	private void placeFaceClouds() {
		try {
			float size = screen.faceSensitivity;
			Bitmap faces = PhotoUtils.decodeScaledUri(MyApplication.deviceLevel, screen.imageUri, screen,
					new FloatRect(size, Math.round(size * 0.75f)), Bitmap.Config.RGB_565);
			// Rotated first, so detection gets an upright picture and 0 is passed as the rotation
			// to InputImage.
			faces = PhotoUtils.applyExifRotation(faces, new Rotation(screen.picOrientation, false), screen);
			// Blocks this background thread for at most five seconds; a timeout or detection
			// failure throws into the catch before any cloud is added.
			List<Face> found = Tasks.await(FaceDetection.getClient(new FaceDetectorOptions.Builder().build())
					.process(InputImage.fromBitmap(faces, 0)), 5L, TimeUnit.SECONDS);
			// Converts detection pixels to scene pixels; a 400 px detection copy and a 1600 px
			// scene give ratio 4.
			float ratio = (float) scene.getWidth() / faces.getWidth();
			// Recycled as soon as its width is read, since the loop uses only the face boxes.
			faces.recycle();
			for (int i = 0; i < Math.min(found.size(), 8); i++) {
				Rect box = found.get(i).getBoundingBox();
				int x = Math.round(box.centerX() * ratio), y = Math.round(box.centerY() * ratio);
				int height = Math.round(box.height() * ratio);
				TalkCloud cloud = new TalkCloud(1, screen.toScreenScale(screen.pictureSize), screen.fontSize,
						TalkInPicGenerateDialog.cloudThickness, TalkInPicGenerateDialog.cloudTransparency,
						TalkInPicGenerateDialog.cloudBackColor, TalkInPicGenerateDialog.cloudForeColor,
						TalkInPicGenerateDialog.cloudEffect);
				cloud.setTypeface(TalkInPicGenerateDialog.cloudTypeface, screen);
				// With ratio 4, a box centred at (100, 200) and 50 high gives x 400, y 800 and
				// height 200. In a 1200 px high scene, y is past 600, so the cloud goes to y 400
				// and its mouth to y 850.
				cloud.placeAt(x, y > scene.getHeight() / 2 ? y - 2 * height : y + 2 * height);
				cloud.setMouthPosition(x, y + height / 4);
				scene.addCloud(cloud);
				// Clamped right after it is added, so a cloud that the offset pushed past an edge
				// stays on the picture.
				scene.updateCloud(cloud);
			}
		} catch (Exception e) {
			// Without faces the picture gets no cloud; the user adds them.
		}
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		running = false;
		if (screen.progressDialog != null) {
			screen.progressDialog.dismiss();
			screen.progressDialog = null;
		}
		// Runs before the failure check, so the screen's state is reset either way.
		StateHelper.resetState(screen);
		if (!loaded) {
			DialogHelper.showToast(screen, R.string.msg_failed_read_intent, Toast.LENGTH_LONG);
			return;
		}
		// Computed before the screen's fields are replaced; it is true only for a scene built in
		// doInBackground, not for the screen's own or the kept one.
		boolean newScene = screen.talkScene == null && scene != MyApplication.savedTalkScene;
		screen.renderer = renderer;
		screen.talkScene = scene;
		screen.sceneState = state;
		screen.photoBitmap = renderer.photo.bitmap;
		LinearLayout holder = screen.findViewById(R.id.llGenerateTalkImageHolder);
		// The old view is unregistered before it is removed and the new one is registered, so only
		// the live view has the context menu.
		if (screen.talkView != null) screen.unregisterForContextMenu(screen.talkView);
		holder.removeAllViews();
		screen.talkView = new TalkCanvasView(screen);
		holder.addView(screen.talkView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		screen.registerForContextMenu(screen.talkView);
		// Set only after the new view is in place, so ClickHandler never acts on the old one.
		screen.enabled = true;
		// New face clouds get their talks as the Another talk button gives them.
		if (newScene && !screen.hasCloudFromIntent && screen.typeTalk != -1) screen.regenerateTalks(screen.typeTalk);
	}
}
