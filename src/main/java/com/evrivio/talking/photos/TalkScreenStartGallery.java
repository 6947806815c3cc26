/*
 * Shows the device's photos in a grid once read access to images is granted, and otherwise shows a
 * prompt and asks for that permission. Photo loading runs on a single-thread executor through
 * GalleryGridRunnable, and the loading flag keeps it to one load at a time. While the screen is
 * resumed and access is granted, a MediaStore observer watches for image changes and each resume
 * reloads the photos. The grid's scroll position and a camera Uri are kept across recreation.
 * Tapping a photo leads to openEditScreen, which decodes a small bitmap, derives colours and
 * rotation, and starts TalkScreenEdit with them.
 */
package com.evrivio.talking.photos;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.talk.ConsentAndMenuHelper;
import app.talk.ExitBackCallback;
import app.talk.GalleryGridRunnable;
import app.talk.MenuRefreshRunnable;
import app.talk.PhotoStoreObserver;
import app.talk.ScreenRefreshRunnable;
import app.talk.PhotoGalleryAdapter;
import app.talk.Rotation;
import app.talk.SpacingDecoration;
import app.talk.AdActivity;
import app.talk.GalleryResultListener;
import app.talk.PermissionResultListener;
import app.talk.GalleryButtonsListener;
import app.talk.PhotoUtils;
import app.talk.ThumbnailHolder;
import app.talk.FloatRect;
import app.talk.GuiColorSet;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TalkScreenStartGallery extends AdActivity {

	public static final int REQUEST_NONE = 0;


	/**
	 * Scroll state of the grid's layout manager: captured in onSaveInstanceState, read back in
	 * onRestoreInstanceState and applied in onResume.
	 */
	public Parcelable recyclerState;
	public final String simpleName;
	/**
	 * Photos the adapter displays; loadPhotos hands the loader a shallow copy rather than this
	 * list.
	 */
	public final ArrayList photoList;
	/**
	 * Callback queued on mainHandler; onPause removes it so it cannot run while the screen is
	 * paused.
	 */
	public ScreenRefreshRunnable pendingRunnable;
	/**
	 * One worker thread, so photo loads run one after another; onDestroy shuts it down so it
	 * accepts no further loads.
	 */
	public final ExecutorService executor;
	public final Handler mainHandler;
	public RecyclerView recyclerView;
	public PhotoGalleryAdapter adapter;
	/**
	 * Set true by loadPhotos and checked there, so a second load is refused until something resets
	 * it to false.
	 */
	public boolean loading;
	/**
	 * Registered in onResume only when read access is granted and unregistered in onPause; built
	 * with a main-looper Handler, so change callbacks arrive on the main thread.
	 */
	public final PhotoStoreObserver mediaObserver = new PhotoStoreObserver(this, new Handler(Looper.getMainLooper()));
	public final ConsentAndMenuHelper menuListener;
	/**
	 * Kept in the saved state under "cameraUri" and read back in onCreate, so it survives
	 * recreation of the activity.
	 */
	public Uri cameraUri;
	/**
	 * Registered in onCreate with a PermissionResultListener that is given both the prompt panel
	 * and the gallery panel.
	 */
	public ActivityResultLauncher permissionLauncher;
	
	// Grid column count from the screen width in dp
	public static int computeColumnCount(TalkScreenStartGallery activity) {
	    DisplayMetrics dm = activity.getResources().getDisplayMetrics();

	    // Width in dp is pixels divided by density: 1080 px at 3.0 gives 360 dp and 4 columns,
	    // 1600 px at 2.0 gives 800 dp and 5, and 1800 px at 2.0 gives 900 dp and 7.
	    float widthDp = dm.widthPixels / dm.density;

		if (widthDp < 600) return 4;

		if (widthDp < 840) return 5;

		return 7;
	}
	
	/**
	 * The three result launchers are registered here because the activity result API accepts
	 * registration only before the activity is started; each gets a GalleryResultListener told
	 * apart by index 0, 1 or 2.
	 */
	public TalkScreenStartGallery() {
		this.simpleName = this.getClass().getSimpleName();
		this.photoList =  new ArrayList<>();
		this.executor =  Executors.newSingleThreadExecutor();
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.loading = false;
		this.menuListener = new ConsentAndMenuHelper(12, this);
		
		GalleryButtonsListener clickListener = new GalleryButtonsListener(this, 1);
		this.clickListener = clickListener;
		this.pickPhotoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new GalleryResultListener(this, 0));
		// TakePicture writes the capture to a Uri supplied at launch and reports a boolean for
		// success.
		this.takePhotoLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new GalleryResultListener(this, 1));
		this.pickMediaLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new GalleryResultListener(this, 2));
	}


	/**
	 * Keeps the existing grid and only recomputes its span count for the new screen width.
	 */
	@Override
	public final void onConfigurationChanged(Configuration configuration) {
	    super.onConfigurationChanged(configuration);

	    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
	    if (lm instanceof GridLayoutManager) {
	        int columns = computeColumnCount(this);
	        ((GridLayoutManager) lm).setSpanCount(columns);
	    }
	}

	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops before inflating anything if the activity is already going away.
		if (isFinishing() || isDestroyed()) {
			return;
		}
        
        PhotoUtils.setContentViewSafe(this, R.layout.screen_start_gallery, R.id.llMain);
		// If the activity is finishing after the layout call, the close animation is turned off
		// and the rest of setup is skipped.
		if (isFinishing()) {
			overridePendingTransition(0, 0);
			return;
		}

        requestConsent();

		Toolbar toolbar = findViewById(R.id.toolbarScreenStart);
        setSupportActionBar(toolbar);
		toolbar.setOnMenuItemClickListener(menuListener);

		// Restores the camera target that onSaveInstanceState stored.
		if(savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}

		getOnBackPressedDispatcher().addCallback(this,  new ExitBackCallback(this));

		LinearLayout layoutGallery = findViewById(R.id.llGallery);
		LinearLayout layoutNoGallery = findViewById(R.id.llNoGallery);

		Button btnLoadFromGallery = findViewById(R.id.btnLoadFromGallery);
		Button btnTakePictureFromCamera = findViewById(R.id.btnTakePictureFromCamera);
		Button btnSetPermission = findViewById(R.id.btnSetPermission);

		btnLoadFromGallery.setOnClickListener(clickListener);
		btnTakePictureFromCamera.setOnClickListener(clickListener);
		btnSetPermission.setOnClickListener(clickListener);
		
        // The grid is built in code and added to llGallery; it is not declared in the layout.
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutParams(
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        );
        // The same column count goes to the layout manager and the adapter.
        int columns = computeColumnCount(this);
		    			
        recyclerView.setLayoutManager(new GridLayoutManager(this, columns));
		layoutGallery.addView(recyclerView);
        
		adapter = new PhotoGalleryAdapter(photoList, this, columns, this);
        recyclerView.setAdapter(adapter);
            
        // One spacing value is used both as padding around the grid and by the item decoration;
        // with clipToPadding off, items scroll through the padded edge.
        int spacingPx = getResources().getDimensionPixelSize(R.dimen.gallery_item_spacing);
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(spacingPx, spacingPx, spacingPx, spacingPx);
        recyclerView.addItemDecoration(new SpacingDecoration(spacingPx));

        // Starts on the prompt; the gallery is INVISIBLE rather than GONE, so it still takes up
        // its layout space.
        layoutNoGallery.setVisibility(View.VISIBLE);
        layoutGallery.setVisibility(View.INVISIBLE);

		permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PermissionResultListener(this, layoutNoGallery, layoutGallery));

		// Shows the grid and loads photos if access is already granted; otherwise it launches the
		// permission request.
		checkPermissionAndShow();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.toolbar_start, menu);
		return true;
	}
	
	/**
	 * shutdown lets a running load finish but accepts no new one, while the adapter's executor
	 * gets shutdownNow, which also interrupts work that is running.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		executor.shutdown();
		if(adapter != null) {
			if(adapter.executor != null) adapter.executor.shutdownNow();
		}
	}
	
	/**
	 * Stops media-change callbacks and drops any queued refresh, so nothing reloads while the
	 * screen is paused; onResume registers the observer again.
	 */
	@Override
	public final void onPause() {
		getContentResolver().unregisterContentObserver(mediaObserver);
		if(pendingRunnable != null) {
			mainHandler.removeCallbacks(pendingRunnable);
		}		
		super.onPause();
	}	
	
	
	/**
	 * Only stores the scroll state here; onResume applies it to the layout manager.
	 */
	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        recyclerState = savedInstanceState.getParcelable("recycler_state");
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		Toolbar toolbar = findViewById(R.id.toolbarScreenStart);
        // Posted, so the menu refresh runs on a later pass of the main thread instead of inside
        // onResume.
        toolbar.post(new MenuRefreshRunnable(this));
        
        
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm != null && recyclerState != null) {
			lm.onRestoreInstanceState(recyclerState);
		}
        

        String permissionCheck;
		// From TIRAMISU on, image access is the READ_MEDIA_IMAGES permission; below it,
		// READ_EXTERNAL_STORAGE is checked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissionCheck = Manifest.permission.READ_MEDIA_IMAGES;
		} else {
			permissionCheck = Manifest.permission.READ_EXTERNAL_STORAGE;
		}
		
        if(ContextCompat.checkSelfPermission(this, permissionCheck) == PackageManager.PERMISSION_GRANTED) {
						
			// Passing true also reports changes to URIs beneath the images collection.
			getContentResolver().registerContentObserver(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					true, 
					mediaObserver);

			// Photos are reloaded on every resume while access is granted, also when it was
			// granted outside the app, so the grid replaces the prompt.
			findViewById(R.id.llNoGallery).setVisibility(View.GONE);
			findViewById(R.id.llGallery).setVisibility(View.VISIBLE);
			loadPhotos();
		}	
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
        // Saves the grid's scroll state, which is also kept in recyclerState, and saves the camera
        // target only when one is set.
        super.onSaveInstanceState(outState);
        
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm != null) {
			recyclerState = lm.onSaveInstanceState();
			outState.putParcelable("recycler_state", recyclerState);
		}
        
        if(cameraUri != null) outState.putParcelable("cameraUri", cameraUri);
    }
    	
    /**
     * Returns without work if the activity is ending or a load is running; otherwise it marks
     * loading and queues GalleryGridRunnable with a snapshot of the current list on the
     * single-thread executor.
     */
    public final void loadPhotos() {
		if (isFinishing() || isDestroyed()) {
			return;
		}
		if(loading) {
			return;
		}
		loading = true;

        // The snapshot is taken on the main thread, so the loader gets the previous contents
        // without reading photoList itself.
        ArrayList old =  new ArrayList(photoList);

        Runnable loader = new GalleryGridRunnable(this, 7, old);
		executor.execute(loader);
    }
    
    /**
     * Makes the same permission choice as onResume: if access is granted, it shows the grid and
     * loads photos; if not, it shows the prompt and launches the request.
     */
    public final void checkPermissionAndShow() {
		LinearLayout layoutGallery = (LinearLayout)findViewById(R.id.llGallery);
		LinearLayout layoutNoGallery = (LinearLayout)findViewById(R.id.llNoGallery);
 		
		String permissionCheck;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissionCheck = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
			permissionCheck = Manifest.permission.READ_EXTERNAL_STORAGE;
        } 
        
        
        if(
			ContextCompat.checkSelfPermission(
                this,
                permissionCheck)	        
        		==  PackageManager.PERMISSION_GRANTED
        ) {            
            layoutNoGallery.setVisibility(View.GONE);
            layoutGallery.setVisibility(View.VISIBLE);
            
            loadPhotos();
        } 
        else {
            layoutNoGallery.setVisibility(View.VISIBLE);
            layoutGallery.setVisibility(View.INVISIBLE);
            
            permissionLauncher.launch(permissionCheck);
        }
	}	
	    
    public final GalleryButtonsListener clickListener;    	
	public final ActivityResultLauncher pickPhotoLauncher;
	public final ActivityResultLauncher takePhotoLauncher;
	
	public final ActivityResultLauncher pickMediaLauncher;
	    
    /**
     * Decodes the photo through PhotoUtils with a 400 by 400 FloatRect in RGB_565, makes it
     * mutable, builds a GuiColorSet and reads the EXIF rotation, then starts TalkScreenEdit with
     * the Uri as data and these as extras. Any exception during this shows a toast and starts
     * nothing.
     */
    public final void openEditScreen(Uri photoUri, String sharedImgStringId, ThumbnailHolder holder) {
		// A null Uri is logged and shown as a toast, and no screen is started.
		if (photoUri == null) {
			Log.e("TalkScreen", "startActivityTalkScreenEdit called with null Uri");
			PhotoUtils.showToast(R.string.msg_selected_photo_not_available, this);
			return;
		}

		Bitmap photoB = null;
		GuiColorSet bm = null;
		Rotation rotation = null;

		try {
			int myApp = MyApplication.deviceLevel;
			photoB = PhotoUtils.decodeScaledUri(myApp, photoUri, this, new FloatRect(400.0F, 400.0F), Bitmap.Config.RGB_565);
			if(photoB != null) {
				int width = photoB.getWidth();
				int height = photoB.getHeight();

				Matrix matrix = new Matrix();
				matrix.setRotate((float)0, width / 2, height / 2);

				photoB = Bitmap.createBitmap(photoB, 0, 0, width, height, matrix, true);

				photoB = PhotoUtils.makeMutableBitmap(this, photoB);
			}
			// Also runs when decoding returned null, so GuiColorSet then receives a null bitmap.
			bm = new GuiColorSet(photoB, this);

			rotation = PhotoUtils.readExifRotation(this, photoUri);
		}
		catch(Exception e)
		{
			PhotoUtils.showToast(R.string.msg_selected_photo_not_available, this);
			return;
		}
		
		
		Intent myIntent = new Intent(this, TalkScreenEdit.class);
		Bundle extras = new Bundle();
		extras.putString("com.evrivio.from", "com.evrivio.talking.photos.TalkScreenStartGallery");
		extras.putSerializable("com.evrivio.talking.photos.ptdGUIcolor", bm);
        // The transition name is added only when the caller supplied one.
        if(sharedImgStringId != null) extras.putString("com.evrivio.talking.photos.animTransitinName", sharedImgStringId);
        extras.putDouble("com.evrivio.talking.photos.picOrientationRotation", (float) rotation.degrees);
        extras.putBoolean("com.evrivio.talking.photos.picOrientationFlip", false);	

		myIntent.setData(photoUri);	        
				
        myIntent.putExtras(extras);

        // With both a transition name and a tapped thumbnail, the edit screen opens with a
        // shared-element transition from holder.imageView; otherwise it opens without one.
        if(sharedImgStringId != null && holder != null) {
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, holder.imageView, sharedImgStringId);
			Bundle bundle = options.toBundle();
			startActivity(myIntent, bundle);
		}
		else {
			startActivity(myIntent);
		} 
		
    }
    
}
