/*
 * Hosts the screen where a photo gets speech clouds laid over it. onCreate reads preferences and
 * the launching intent into fields, and onResume starts a PhotoLoadTask unless one is already
 * running. The button, context-menu and dialog handlers then add, edit, delete or refill clouds in
 * talkScene and repaint talkView. Sharing and saving both copy photoBitmap, draw the renderer and
 * then the cloud layer onto the copy, and write a JPEG to external storage. Most cloud style
 * settings are static fields, so every instance of this screen shares them. onPause parks the
 * scene, renderer and scene state in MyApplication statics unless a second Back press has
 * confirmed leaving.
 */
package com.evrivio.talking.photos;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import androidx.core.content.FileProvider;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdView;

import app.talk.TalkRequest;

public class TalkInPicGenerateDialog extends Activity {

    /**
     * Prefixed to the menu item title to form the analytics event label in onContextItemSelected.
     */
    final String tag = this.getClass().getSimpleName();

    /**
     * The mode, topic, language and style strings are passed to every TalkRequest. typeTalk picks
     * the phrase source: 0 builds talk phrases, 1 builds random phrases, 2 loads preferred
     * phrases, and -1 is manual mode, which adds no generated text.
     */
    String mode;
    int talkAbout, typeTalk;
    String language, languageStyle;
    /**
     * Values the face-detection preference maps to in onCreate: "1" gives 400, "2" 700, "3" 1000
     * and "4" 1200.
     */
    private final int faceSensitivityLow = 400;
    public final int faceSensitivityMedium = 700, faceSensitivityHigh = 1000, faceSensitivityMax = 1200; 
    /**
     * Static, so a value set by one instance is what the next instance sees until onCreate reads
     * the preferences again.
     */
    public static int cloudTransparency = 255;
    static int cloudBackColor = Color.WHITE, cloudForeColor = Color.BLACK, cloudEffect = 2, cloudTypeface = 0;
    static float cloudThickness = 7;
    static int frameThickness = 30;
    static int frameTransparency = 255;
    int frameColor = Color.WHITE;
    int frameEffect = 1;
    int faceSensitivity, pictureSize, fontSize;
    float picOrientation = 0.0f;
    int screenWidth, screenHeight;
    /**
     * Set by the first Back press and cleared by the menu key. While it is true, onPause does not
     * park state, and the next Back press leaves the screen.
     */
    boolean exitPending = false;

    String filePrefix = "Photo_talks_" , sendFileName;
    String talkFolderName = "Photo talks";
    /**
     * selectionActive is cleared whenever a context-menu action runs. enabled is not read by any
     * code shown here.
     */
    boolean isDirty, hasCloudFromIntent, selectionActive = false, enabled = true;
    /**
     * Set when a context item is chosen, so that onContextMenuClosed leaves the selection alone.
     * Reset each time the menu closes.
     */
    private boolean contextMenuUsed = false;

    Uri imageUri, shareUri;
    File sendFile = null;
    Bitmap photoBitmap;

    private PhotoLoadTask loadTask;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    TalkCanvasView talkView;
    CanvasRenderer renderer;
    TalkRequest talkGenerator;
    CloudDataHolder pendingCloudData;
    CloudSettingsHolder pendingCloudSettings;
    /**
     * Stays at 16, the low-memory assumption, until onCreate reads the device memory class. Values
     * of 16 and below drop the ad before sharing; values under 24 cap the picture size.
     */
    int memoryClass = 16;
    CloudScene talkScene;
    CloudSceneState sceneState;
    TalkCloud cloudFromIntent, selectedCloud = null;
   
    /**
     * Where location 0 places new clouds. They are cast to int before use.
     */
    float defaultCloudX = 300.0f;
    float defaultCloudY = 300.0f;
      
    private AdView adView; 
    private String subject, signature;
    private boolean hasCamTalksApp = false;
    /**
     * Static, so it survives across instances. It holds the first raw phrase from the last type-0
     * regeneration, prefix letter included, so the next regeneration can avoid repeating it.
     */
    static String lastTalkText = "";
 
    //---------------------------------------------------------------------------
                    
    final double computeScale() {   
        // Fits the photo into the view while keeping its aspect ratio. For example, a 1080x1920
        // view and a 2160x1440 bitmap give s1 = 0.5 and s2 ≈ 1.33, so 0.5 is returned and the
        // whole photo fits. Both talkView and photoBitmap must already be set.
        double s1 = (double) talkView.getWidth() / (double) photoBitmap.getWidth();
        double s2 = (double) talkView.getHeight() / (double) photoBitmap.getHeight();
        // choose the smaller factor:
        if (s1 > s2) {
            return s2;
        } else {
            return s1;
        }

    }

    //---------------------------------------------------------------------------  
    
    MediaScannerConnection mediaScanner;
    /**
     * A single client object is reused for every scan connection.
     */
    private android.media.MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScanClient(this);

    final void scanMedia() {
        
        // Any earlier connection is dropped before a new one is made, so repeated saves never
        // leave more than one scanner connection open.
        if(mediaScanner != null) {
            mediaScanner.disconnect();
        }
        mediaScanner = new MediaScannerConnection(this, scanClient);
        mediaScanner.connect();
    }

    //---------------------------------------------------------------------------

    private static boolean ensureDirectory(String path) {
    	// Resolved against the external storage root. Returns true if the folder already existed
    	// or every missing level could be created.
    	File dest = new File(Environment.getExternalStorageDirectory(), path);
    	boolean ok = dest.exists() || dest.mkdirs();
    	return ok;
    }

    //---------------------------------------------------------------------------
   
    float toScreenScale(int width) {
        
        // the talk clouds are proportional to the width of the picture,
        // relative to a canvas width of 640
    	return width / 640.0F; 
    }
   
    //---------------------------------------------------------------------------
     
    private static boolean ensureNoMediaDirectory(String path) {
      	// The result only reflects whether the folder exists or was created. A failure to create
      	// the .nomedia marker is only printed and does not change it.
      	boolean ok = true;
      	
        File dest = new File(Environment.getExternalStorageDirectory(), path);
        if (!dest.exists()) {
            ok = dest.mkdirs();
        }

        // Built from the absolute root path plus a trailing slash, so it names the same folder
        // that mkdirs made above.
        String normalizedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +  path + "/";
        // Media scanners skip folders that hold a .nomedia file, so temporary share files stay out
        // of the gallery.
        File nomedia = new File(normalizedPath, ".nomedia");
        if(!nomedia.exists())
        {
            try {
                nomedia.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
            }        	
        }
        
        return ok;
    }

    //---------------------------------------------------------------------------
    
    /*
     * shareTalk: saves the photo talks to a jpg file and shows a chooser 
     * to pass the file to compatible applications. 
     */
    public void shareTalk() {
    	
    	// release the ad view on low-memory devices:
    	if (memoryClass <= 16) {
	    	// Removing the ad view before copying the bitmap frees memory for the full-size copy
	    	// that follows.
	    	LinearLayout llAdHolder = (LinearLayout) this.findViewById(R.id.llAdView);
	    	AdHelper.removeAdView(adView, llAdHolder);
    	}
    	// find some memory
    	System.gc(); 
      
        // draw on a mutable copy of the photo:
        Bitmap bitmapCopy = photoBitmap.copy(photoBitmap.getConfig(), true);
        // Drawing happens on the mutable copy so photoBitmap itself is never changed. The copy is
        // recycled on both the failure path and the success path.
        Canvas tempCanvas = new Canvas(bitmapCopy); 

        // a) draw the bitmap on the canvas:
        renderer.draw(tempCanvas);        

        // b) draw the cloud layer on the canvas:
        talkScene.draw(tempCanvas, this);
          
        // c) save to file:
        ensureNoMediaDirectory(talkFolderName + "/.temp"); 
        // Must match the folder prepared by ensureNoMediaDirectory just above.
        String normalizedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +  talkFolderName + "/.temp/";
        // The name is fixed, so each share overwrites the previous share file rather than piling
        // up copies.
        sendFileName= filePrefix + "Send.jpg";
        sendFile = new File (normalizedPath, sendFileName);
        FileOutputStream fos = null;
        
    	// The old file is removed before writing. Its result is ignored, because a missing file is
    	// the normal first-time case.
    	sendFile.delete();
    	try {
    		fos = new FileOutputStream(sendFile);
    		// JPEG at quality 100, the highest setting.
    		bitmapCopy.compress (Bitmap.CompressFormat.JPEG, 100, fos);   
    		fos.flush();
    		fos.close();
    	} catch (Exception e) {
    		// Nothing is shared when the file could not be written, and the user is told.
    		try {
    			// Closes the stream on the failure path, ignoring a second failure, before the
    			// user is told.
    			if (fos != null) fos.close();
    		} catch (IOException closeFailed) {
    		}
    		bitmapCopy.recycle();
    		DialogHelper.showToast(this, R.string.msg_failed_to_store_to_sd, Toast.LENGTH_SHORT);
    		return;
    	}
    	
        // d) clean up:
        bitmapCopy.recycle();
    	// The authority must equal the package name plus ".fileprovider", matching the provider
    	// declared for this app. The receiving app gets a content URI rather than a file path.
    	shareUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", sendFile);
    	
        Intent shareIntent = new Intent(Intent.ACTION_SEND);  
        // The subject and signature come from preferences read in onCreate.
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, signature);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    	// Request code 1. onActivityResult does not check the code and restarts loading whatever
    	// comes back.
    	startActivityForResult(Intent.createChooser(shareIntent, getResources().getText(R.string.intent_share_talk_via)), 1);

    }
    
    //---------------------------------------------------------------------------

    File savedFile;

    /*
     * saveTalk: saves the photo talk to a jpg file in the talk folder, has the media scanner
     * take it and tells whether it worked.
     */
    void saveTalk() {
        // Same draw order as shareTalk: photo copy first, then the renderer, then the cloud layer
        // on top.
        Bitmap picture = photoBitmap.copy(photoBitmap.getConfig(), true);
        Canvas canvas = new Canvas(picture);
        renderer.draw(canvas);
        talkScene.draw(canvas, this);
        // The millisecond timestamp keeps each saved file name distinct, unlike the fixed share
        // file name.
        savedFile = new File(new File(Environment.getExternalStorageDirectory(), talkFolderName),
                filePrefix + System.currentTimeMillis() + ".jpg");
        // If the folder cannot be created, opening the stream fails anyway and the catch block
        // sets saved to false.
        boolean saved = ensureDirectory(talkFolderName);
        try (FileOutputStream out = new FileOutputStream(savedFile)) {
            // compress returns false when encoding fails, which also counts as a failed save.
            saved = saved && picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            saved = false;
        }
        picture.recycle();
        if (saved) {
            // Only files that were written are handed to the media scanner.
            scanMedia();
        }
        DialogHelper.showMessageDialog(this, saved ? R.string.msg_talk_saved : R.string.msg_failed_to_store_to_sd, 0);
    }

	//---------------------------------------------------------------------------  
	
	public void addTalkCloud(int location) {
	 	// Stays null if typeTalk is not 0, 1 or 2, such as -1 in manual mode.
	 	ArrayList talksText = null;
		
	 	// Asks for one phrase, because only one cloud is added.
	 	talkGenerator = new TalkRequest(this, 1, language, talkAbout, languageStyle, mode); 
	 	switch(typeTalk) {
        case 0:
            talksText = talkGenerator.buildTalkPhrases();
            break;	 		
        case 1:
            talksText = talkGenerator.buildRandomPhrases();
            break;	
        case 2:
            talksText = talkGenerator.loadPrefPhrases();
            break;	
	 	}
	    String talk = "";
	    // In manual mode (-1) the cloud starts empty. Otherwise the default text is replaced by
	    // the first generated phrase when one exists.
	    if (typeTalk != -1) {
	    	talk = getResources().getString(R.string.msg_say_cheese);
		    try {
			    // Each phrase starts with a one-letter style prefix, which substring(1) strips. A
			    // null or empty list throws, and the catch keeps the default text.
			    talk = (String) talksText.get(0);
			    talk = talk.substring(1, talk.length());
		    } catch (Exception e) {
		    }
	    }
	    
        // The phrase list and the generator's context reference are released once the text has
        // been taken, so the generator no longer holds this activity.
        if (talksText != null) {
            talksText.clear();
        }   
        if (talkGenerator != null) {
            talkGenerator.context = null;
        }   	    
	
	    // Type 1 marks a text cloud. Elsewhere, types from 1 to 199 count as talk clouds and types
	    // of 200 or more as picture clouds.
	    TalkCloud talkCloud = new TalkCloud(1, 
	    		toScreenScale(pictureSize), 
	    		fontSize, 
	    		cloudThickness, 
	    		cloudTransparency, 
	    		cloudBackColor, 
	    		cloudForeColor, 
	    		cloudEffect);
	    
	    talkCloud.setText(talk); 
	    talkCloud.setTypeface(cloudTypeface, this);
	
	    // Location 0 uses the default point and location 1 the scene centre. Any other value
	    // leaves placement to TalkCloud's own defaults. The mouth point is the cloud position plus
	    // the cloud's own mouth offset.
	    if (location == 0) {
	    	talkCloud.placeAt((int)defaultCloudX, (int)defaultCloudY);
	    	talkCloud.setMouthPosition((int)(defaultCloudX + talkCloud.mouthOffsetX), (int)(defaultCloudY + talkCloud.mouthOffsetY));
	    } else if (location == 1) {
	    	// For example, a 1000x600 scene centres the cloud at (500, 300), and the mouth goes to
	    	// that point plus the offsets.
	    	talkCloud.placeAt(Math.round(talkScene.getWidth()/2.0f), Math.round(talkScene.getHeight()/2.0f));
	    	talkCloud.setMouthPosition((int)(Math.round(talkScene.getWidth()/2.0f) + talkCloud.mouthOffsetX), (int)(Math.round(talkScene.getHeight()/2.0f) + talkCloud.mouthOffsetY));
	    }
		
		// The cloud is added and then updated before the edit dialog opens, so the dialog works on
		// a cloud already in the scene.
		talkScene.addCloud(talkCloud); 
		talkScene.updateCloud(talkCloud);
		DialogHelper.showTextCloudDialog(talkCloud, talkScene, this, talkView, talk, hasCamTalksApp);
	}

	//---------------------------------------------------------------------------  
	
	public void addPictureCloud(int location) {
		    
	    // Type 201 puts this cloud in the picture range (200 and above), so edit opens the picture
	    // dialog for it and regenerateTalks skips it.
	    TalkCloud talkCloud = new TalkCloud(201, 
	    		toScreenScale(pictureSize), 
	    		fontSize, 
	    		cloudThickness, 
	    		cloudTransparency, 
	    		cloudBackColor, 
	    		cloudForeColor, 
	    		cloudEffect);
	    // Starts with picture 0; the picture dialog opened below lets the user change it.
	    talkCloud.setPicture(0);
	    
	    if (location == 0) {
	    	talkCloud.placeAt((int)defaultCloudX, (int)defaultCloudY);
	    	talkCloud.setMouthPosition((int)(defaultCloudX + talkCloud.mouthOffsetX), (int)(defaultCloudY + talkCloud.mouthOffsetY));
	    } else if (location == 1) {
	    	talkCloud.placeAt(Math.round(talkScene.getWidth()/2.0f), Math.round(talkScene.getHeight()/2.0f));
	    	talkCloud.setMouthPosition((int)(Math.round(talkScene.getWidth()/2.0f) + talkCloud.mouthOffsetX), (int)(Math.round(talkScene.getHeight()/2.0f) + talkCloud.mouthOffsetY));
	    } 
	    
	    talkScene.addCloud(talkCloud);
		talkScene.updateCloud(talkCloud);
		// Passes 1 here, while editing an existing picture cloud passes -1.
		DialogHelper.showPictureCloudDialog(talkCloud, talkScene, this, talkView, 1, hasCamTalksApp);
	}

	//---------------------------------------------------------------------------  
	
	public void regenerateTalks(int typeId){
		
		// Manual mode (-1) only shows a notice. Any other id becomes the new typeTalk before the
		// phrases are built.
		if (typeId != -1){ // no regenerate in manual mode (don't add talks)
			
			typeTalk = typeId;
			
	        talkScene.resetSelection();
			
	        ArrayList talksText = null;
	        // Only clouds with a type from 1 to 199 get new text. The first pass counts them, so
	        // the generator is asked for exactly that many phrases.
	        int CloudCount = talkScene.getCloudCount();
	        int talkCloudCount = 0; 
	        
	        for (int i = 0; i < CloudCount; i++) {  	 
	            TalkCloud cloudInScene = talkScene.getCloud(i); 
	            if (cloudInScene.getType() != 0 && cloudInScene.getType() < 200) {
	                talkCloudCount += 1;
	            }
	        }  
	        
	        if (talkCloudCount > 0){
	        	
				talkGenerator = new TalkRequest(this, talkCloudCount, language, talkAbout, languageStyle, mode); 
				if (typeTalk == 2) {
				    talksText = talkGenerator.loadPrefPhrases();
				}else if (typeTalk == 0) {
				    talksText = talkGenerator.buildTalkPhrases();
				    int i = 0;
				    // Rebuilds up to 11 more times while the first phrase equals the one from the
				    // last regeneration, so pressing the button usually gives a different first
				    // line. An empty list would make get(0) throw here.
				    while(lastTalkText.equals(talksText.get(0)) && i <= 10) {
				    	talksText = talkGenerator.buildTalkPhrases();
				    	i++;
				    }
				    lastTalkText = (String) talksText.get(0);
				} else if (typeTalk == 1) {
				    talksText = talkGenerator.buildRandomPhrases();
				}   
			    // Drops the generator's context reference once the phrases are built.
			    if (talkGenerator != null) {
		            talkGenerator.context = null;
		        }
		        int talksTextCounter = 0;
		        // Declared outside the loop, so a phrase with an unknown prefix letter keeps the
		        // style of the cloud handled before it, starting from 1.
		        int talkTextType = 1;
		        
		        for (int i = 0; i < CloudCount; i++){
		        	
		            TalkCloud cloudInScene = talkScene.getCloud(i); 
		            if (cloudInScene.getType() != 0 && cloudInScene.getType() < 200) {
		            	String talk = "";
		    		    try {
		    			    // The phrases are handed out in scene order. If the list is shorter
		    			    // than the cloud count, or null, the rest get the default text with an
		    			    // "S" prefix, so the parsing below always has a prefix letter to
		    			    // strip.
		    			    talk = (String) talksText.get(talksTextCounter);
		    		    } catch (Exception e) {
		    			    talk = "S" + getResources().getString(R.string.msg_say_cheese);
		    		    }
	            		// The first character chooses the style: "S" gives 1, "T" gives 2 and "C"
	            		// gives 3. For example, "THello" becomes style 2 with the text "Hello".
	            		String talkType = talk.substring(0, 1);
	        		    talk = talk.substring(1, talk.length());
	        		    if (talkType.equals("S")){
	        		    	talkTextType = 1;
	        		    } else if (talkType.equals("T")){
	        		    	talkTextType = 2;
	        		    } else if (talkType.equals("C")){
	        		    	talkTextType = 3;
	        		    }
		            	cloudInScene.setCloudStyle(talkTextType);
		            	cloudInScene.setText(talk);
		            	// The cloud is refreshed and then updated in the scene so its new text and
		            	// style show on the next repaint.
		            	cloudInScene.refresh();
		                talkScene.updateCloud(cloudInScene);
		                talksTextCounter += 1;
		            }
		        }
		        if (talksText != null) {
		            talksText.clear();
		        } 
	        } else {
	        	DialogHelper.showToast(this, R.string.msg_no_talking_clouds_present_add_some_clouds, Toast.LENGTH_LONG);
	        }
	        
	        // Repaints even when no cloud was changed.
	        talkView.invalidate();
		} else { // manual mode: no regenerate
        	DialogHelper.showToast(this, R.string.msg_manual_mode_no_regenerate, Toast.LENGTH_LONG);
		}
		
	}
	
	//---------------------------------------------------------------------------  
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        // restart the loading task unless it is still running:
        if (loadTask == null || loadTask.running == false) {
            // Runs for any request code and result. A load task that is still running is left
            // alone and not started twice.
            loadTask = (PhotoLoadTask) (new PhotoLoadTask(this).execute());
        }
    }	
    
	//---------------------------------------------------------------------------  
    
    public void onBackPressed() {
    	
    	// Two-press exit: the first press only warns and arms exitPending, and the second clears
    	// the parked state and leaves. The menu key disarms it.
    	if(exitPending == true) {
        	// Don't store state after exit:
            MyApplication.savedTalkScene = null;
            MyApplication.savedRenderer = null;
            MyApplication.savedSceneState = null;
    	
    		// Clearing the statics first means a later onPause has nothing left to restore from,
    		// and because exitPending is set it also parks nothing.
    		super.onBackPressed();
    	
    	} else {
	        DialogHelper.showToast(this, R.string.msg_press_back_again_to_exit_all_changes_lost, Toast.LENGTH_SHORT);
    	}
    	
        // Set after the check, so it takes effect on the next press.
        exitPending = true;
    }
    
    //---------------------------------------------------------------------------
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        // Every context click is logged before any branch runs, including clicks that are not
        // handled.
        AnalyticsTracker.sendEvent("ui_action", "context_menu_click", tag + item.getTitle(), null, this);
        contextMenuUsed = true;
        
        // Items are matched by their displayed title rather than by id, since onCreateContextMenu
        // gives every item the view's id.
        if(item.getTitle().toString().equals(getResources().getString(R.string.ctxtmenu_add_txtcloud))){	// Add talk cloud

			// The selection is dropped before adding, so the new cloud is not treated as selected.
			if (selectedCloud != null) {
				selectedCloud = null;
			}
			selectionActive = false;	
			addTalkCloud(0);
			talkView.invalidate();
        }else if(item.getTitle().toString().equals(getResources().getString(R.string.ctxtmenu_add_piccloud))){ // Add picture cloud

			if (selectedCloud != null) {
				selectedCloud = null;
			}
			selectionActive = false;	
			addPictureCloud(0);
			talkView.invalidate();			 
        }else if(item.getTitle().toString().equals(getResources().getString(R.string.ctxtmenu_edit))){ // Edit cloud
        	
        	selectionActive = false;	
            if (selectedCloud != null) {
            	// Types below 200 open the text dialog with empty starting text. Picture clouds
            	// open the picture dialog.
            	if (selectedCloud.getType() < 200) { 
		            DialogHelper.showTextCloudDialog(selectedCloud, talkScene, this, talkView, "", hasCamTalksApp);
		            selectedCloud = null;
				    talkView.invalidate();
            	} else {
            		DialogHelper.showPictureCloudDialog(selectedCloud, talkScene, this, talkView, -1, hasCamTalksApp);
                	selectedCloud = null;
				    talkView.invalidate();
            	}
	            
            } else {
                DialogHelper.showToast(this, R.string.msg_select_a_cloud_to_edit, Toast.LENGTH_SHORT);
            }			 
        }else if(item.getTitle().toString().equals(getResources().getString(R.string.ctxtmenu_delete))){ // Delete cloud
        	
        	selectionActive = false;	
			if (selectedCloud != null) {
		        // The selection field still points at the removed cloud afterwards.
		        talkScene.removeCloud(selectedCloud);
		        talkView.invalidate();
		    } else {
		        DialogHelper.showToast(this, R.string.msg_select_a_cloud_to_delete, Toast.LENGTH_LONG);
		    }
        } else {
            // An unknown item returns false so the framework can pass it on.
            return result;
        }
        result = true;
        return result;
    }
	
	//---------------------------------------------------------------------------  
    
    public void onContextMenuClosed (Menu menu){

    	// Only a menu dismissed without a choice clears the selection and repaints. Chosen items
    	// set contextMenuUsed first and handle the selection themselves.
    	if(selectedCloud != null && !contextMenuUsed) {
	    	selectedCloud = null; 
	        selectionActive = false;
	        talkView.invalidate();
    	}
    	contextMenuUsed = false;
    	return;
    	
    }
    
    //---------------------------------------------------------------------------   
    
    public void onCreate (Bundle savedState) {
        super.onCreate(savedState);

        PackageManager pm = getPackageManager();
        // Checks whether that package can be launched, and the result is passed to the cloud
        // dialogs.
        Intent intent = pm.getLaunchIntentForPackage("com.evrivio.cam.talks");
        if(intent != null) {
        	hasCamTalksApp = true;
        } 	        
        
        ActivityManager am = ((ActivityManager)this.getSystemService(ACTIVITY_SERVICE));

        // The per-app heap limit in megabytes. It drives the ad removal in shareTalk and the
        // picture-size cap below.
        memoryClass = am.getMemoryClass();
    	
        // get the preference object
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Language, subject and signature fall back to "EN" and the string resources when the
        // preference is missing. For an intent from the add-info screen, the language is later
        // replaced by the intent's value.
        language = prefs.getString("APP_PREFERENCES_LANGUAGE", "EN");          
        subject = prefs.getString("APP_PREFERENCES_SUBJECT", getResources().getString(R.string.pref_subject));
        signature = prefs.getString("APP_PREFERENCES_SIGNATURE", getResources().getString(R.string.pref_signature_default_value));

        // Load general tool settings from prefs
    	
        String s = prefs.getString("APP_PREFERENCES_FACE_DETECTING_SENSIBILITY", "3");
        // Values outside "1" to "4" leave faceSensitivity at its default of 0.
        if  (s.equals("1")){
        	faceSensitivity = faceSensitivityLow;
        } else if  (s.equals("2")){
        	faceSensitivity = faceSensitivityMedium;
        } else if  (s.equals("3")){
        	faceSensitivity = faceSensitivityHigh;
        } else if  (s.equals("4")){
        	faceSensitivity = faceSensitivityMax;
        }
    	
        // The font-size choice maps "1" to "4" onto 10, 15, 25 and 35. Other values leave fontSize
        // at 0.
        s = prefs.getString("APP_PREFERENCES_FONT_SIZE", "2");
        if (s.equals("1")){        	
        	fontSize = 10;    
        } else if (s.equals("2")){        	
        	fontSize = 15;  
        } else if (s.equals("3")){        	
        	fontSize = 25;          	
        } else if (s.equals("4")){        	
        	fontSize = 35;          	
        }
        
    	
        s = prefs.getString("APP_PREFERENCES_PICTURE_SIZE", "2");
        // The settings offer this version's larger sizes too; this screen makes 1024 at most.
        if (Integer.parseInt(s) > 3) s = "3";
        if(this.memoryClass < 24){ // low memory: no high resolution pictures
        	if (s.equals("3")){        	
        		s = "2";    
        	} 
        }       
        if (s.equals("1")){        	
        	pictureSize = 427;    
        } else if (s.equals("2")){        	
        	pictureSize = 640;  
        } else if (s.equals("3")){        	
        	pictureSize = 1024;          	
        }
      	
        // A stored "0" gives a line thickness of zero. An unknown value keeps the static's current
        // value, 7 by default.
        s = prefs.getString("APP_PREFERENCES_THICKNESS_CLOUD_LINE", "4");
        if (s.equals("0")){        	
        	cloudThickness = 0;    
	    } else if (s.equals("1")){        	
	    	cloudThickness = (float) 0.5;  
	    } else if (s.equals("2")){        	
	    	cloudThickness = (float) 1.0;         	
	    } else if (s.equals("3")){        	
	    	cloudThickness = (float) 4.0;          	
	    } else if (s.equals("4")){        	
	    	cloudThickness = (float) 7.0;          	
	    }
        

        // Alpha values, where 255 is opaque. For example, "4" gives 80, about 31% opacity. Unknown
        // values keep the current static.
        s = prefs.getString("APP_PREFERENCES_TRANSPARENCY_CLOUD", "1");
        if (s.equals("1")){        	
        	cloudTransparency = 255;    
	    } else if (s.equals("2")){        	
	    	cloudTransparency = 200;  
	    } else if (s.equals("3")){        	
	    	cloudTransparency = 155;         	
	    } else if (s.equals("4")){        	
	    	cloudTransparency = 80;          	
	    }        
             	
	    // Each choice sets both the background and the text colour of clouds. Values other than
	    // "1" to "10" keep the current statics.
	    s = prefs.getString("APP_PREFERENCES_COLOR_COMBINATION", "1");
        if (s.equals("1")){        	
        	cloudBackColor = getResources().getColor(R.color.colorc_white);  
        	cloudForeColor = getResources().getColor(R.color.colorc_black); 
	    } else if (s.equals("2")){        	
		    cloudBackColor = getResources().getColor(R.color.colorc_black); 
		    cloudForeColor = getResources().getColor(R.color.colorc_white); 
	    } else if (s.equals("3")){        	
		    cloudBackColor = getResources().getColor(R.color.colorc_pink); 
		    cloudForeColor = getResources().getColor(R.color.colorc_white); 
	    } else if (s.equals("4")){        	
		    cloudBackColor = getResources().getColor(R.color.colorc_blue); 
		    cloudForeColor = getResources().getColor(R.color.colorc_yellow); 
	    } else if (s.equals("5")){       	
		    cloudBackColor = getResources().getColor(R.color.colorc_black); 
		    cloudForeColor = getResources().getColor(R.color.colorc_green); 
	    } else if (s.equals("6")){       	
		    cloudBackColor = getResources().getColor(R.color.colorc_blue); 
		    cloudForeColor = getResources().getColor(R.color.colorc_cyan); 
	    } else if (s.equals("7")){       	
		    cloudBackColor = getResources().getColor(R.color.colorc_red); 
		    cloudForeColor = getResources().getColor(R.color.colorc_yellow); 
	    } else if (s.equals("8")){       	
		    cloudBackColor = getResources().getColor(R.color.colorc_green); 
		    cloudForeColor = getResources().getColor(R.color.colorc_blue); 
	    } else if (s.equals("9")){       	
		    cloudBackColor = getResources().getColor(R.color.colorc_cyan); 
		    cloudForeColor = getResources().getColor(R.color.colorc_pink); 
	    } else if (s.equals("10")){       	
		    cloudBackColor = getResources().getColor(R.color.colorc_yellow); 
		    cloudForeColor = getResources().getColor(R.color.colorc_black); 
	    }	    
        
        s = prefs.getString("APP_PREFERENCES_CLOUD_EFFECT", "2");  
	    // Taken directly as a number with no range check. A non-numeric stored value would make
	    // parseInt throw.
	    cloudEffect = Integer.parseInt(s.toString());     
	    
        s = prefs.getString("APP_PREFERENCES_CLOUD_TYPEFACE", "0");
	    cloudTypeface = Integer.parseInt(s.toString());

	    // The frame settings are read here from the same preferences object, before the reference
	    // is dropped.
	    readFrameSettings(prefs);
	    
        // The preferences object is not kept after startup.
        prefs = null;
      
		    
        // Two launchers are recognised by the "from" extra. A missing extra, an unknown sender or
        // no intent falls through to the defaults below and a warning.
        intent = getIntent();
        boolean comesFromPhotoTalks = false;
        
        
        Bundle b = null;
        if (intent != null) {
	        b = intent.getExtras();	    
	        if (b != null && b.containsKey("com.evrivio.from")) {
	            // Calling equals on the result of getString assumes the "from" extra holds a
	            // string. A null value would throw here.
	            if (b.getString("com.evrivio.from").equals("com.evrivio.talking.photos.TalkInPicAddInfo")) {
	            	comesFromPhotoTalks = true;
	                language = b.getString("com.evrivio.talking.photos.language");
	                mode = b.getString("com.evrivio.talking.photos.mode");
	                talkAbout = b.getInt("com.evrivio.talking.photos.talkAbout");
	                languageStyle = b.getString("com.evrivio.talking.photos.languageStyle");
	                typeTalk = b.getInt("com.evrivio.talking.photos.typeTalk");
	                picOrientation = b.getFloat("com.evrivio.talking.photos.picOrientation");	                
	        	    // The photo URI comes from the intent's data in this case.
	        	    imageUri = getIntent().getData();
	            } 
	            if (b.getString("com.evrivio.from").equals("com.evrivio.cam.talks.MainActivity")) {
	            	comesFromPhotoTalks = true;
	                language = "EN";
	                mode = "CO";
	                talkAbout = 0;
	                languageStyle = "NO";
	                typeTalk = 0;
	                // The rotation arrives as an int and is widened into the float field.
	                picOrientation = b.getInt("com.evrivio.cam.talks.properRotation");	           
	        	    imageUri = Uri.parse(b.getString("com.evrivio.cam.talks.uri")); 
	        	    if (b.containsKey("com.evrivio.cam.talks.cloudType")) {
	        	    	// a cloud is available from the cam talks app
	        	    	hasCloudFromIntent = true;
	        	    	// The cloud is built from the sender's own size, font, thickness,
	        	    	// transparency, colour and effect values rather than this app's
	        	    	// preferences.
	        	    	cloudFromIntent = new TalkCloud(b.getInt("com.evrivio.cam.talks.cloudType"), 
	        	    			b.getFloat("com.evrivio.cam.talks.screenRatio"), 
	        	    			b.getFloat("com.evrivio.cam.talks.imgFontSize"), 
	        	    			b.getFloat("com.evrivio.cam.talks.cloudThicknessLine"), 
	        	    			b.getInt("com.evrivio.cam.talks.cloudTransparency"), 
	        	    			b.getInt("com.evrivio.cam.talks.cloudBackColor"), 
	        	    			b.getInt("com.evrivio.cam.talks.cloudForeColor"), 
	        	    			b.getInt("com.evrivio.cam.talks.cloudEffect"));
	        	    	cloudFromIntent.setText(b.getString("com.evrivio.cam.talks.cloudText"));
	        	    	int cloudTypeface =b.getInt("com.evrivio.cam.talks.cloudTypeface"); 
	        	    	// older cam talks versions number the typefaces differently
	        	    	if (b.containsKey("com.evrivio.cam.talks.version")) {
		        	    	// Senders at version 8 or above share this app's typeface numbering.
		        	    	// Older senders, and senders with no version, get any non-zero index
		        	    	// shifted by 7. For example, 2 becomes 9, while 0 stays 0.
		        	    	if (b.getInt("com.evrivio.cam.talks.version") >= 8) {
		        	    		cloudFromIntent.setTypeface(cloudTypeface, this);
		        	    	} else {
		        	    		cloudFromIntent.setTypeface(cloudTypeface > 0 ? cloudTypeface + 7 : cloudTypeface, this);	
		        	    	}
        	    		} else {
        	    			cloudFromIntent.setTypeface(cloudTypeface > 0 ? cloudTypeface + 7 : cloudTypeface, this);
        	    		}
	        	    	cloudFromIntent.placeAt(b.getInt("com.evrivio.cam.talks.cloudPosX"), 
	        	    			b.getInt("com.evrivio.cam.talks.cloudPosY"));
	        	    	cloudFromIntent.setMouthPosition(b.getInt("com.evrivio.cam.talks.mouthPosX"), 
	        	    			b.getInt("com.evrivio.cam.talks.mouthPosY"));
	        	    	// The sender's screen size is stored alongside the cloud's position and
	        	    	// mouth point.
	        	    	screenWidth = b.getInt("com.evrivio.cam.talks.screenWidth");
	        	    	screenHeight = b.getInt("com.evrivio.cam.talks.screenHeight");
	        	    }
	            }             
	        } 
        }
        
        // Without a recognised sender, talk settings fall back to English, type 0, no rotation,
        // and imageUri stays unset.
        if (comesFromPhotoTalks == false){
            language = "EN";
            mode = "CO";
            talkAbout = 0;
            languageStyle = "NO";
            typeTalk = 0;
            picOrientation = 0.0f;       
	        DialogHelper.showToast(this, R.string.msg_failed_read_intent, Toast.LENGTH_LONG);
        }
        
        setContentView(R.layout.screen_generate_talk);
        Button btnAnotherTalk = (Button) findViewById(R.id.btnAnotherTalk);
        Button btnBubbleAdd = (Button) findViewById(R.id.btnBubbleAdd);
        Button btnImgBubbleAdd = (Button) findViewById(R.id.btnImgBubbleAdd);
        Button btnFrameSet = (Button) findViewById(R.id.btnFrameSet);
        Button btnPicFilter = (Button) findViewById(R.id.btnPicFilter);
        Button btnShare = (Button) findViewById(R.id.btnShare);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        Button btnMore = (Button) findViewById(R.id.btnMoreOverflow);
        
        // One shared listener handles every button.
        btnAnotherTalk.setOnClickListener(clickListener);
        btnBubbleAdd.setOnClickListener(clickListener);
        btnImgBubbleAdd.setOnClickListener(clickListener);
        btnFrameSet.setOnClickListener(clickListener);
        btnPicFilter.setOnClickListener(clickListener);
        btnShare.setOnClickListener(clickListener);
        btnSave.setOnClickListener(clickListener);
        btnMore.setOnClickListener(clickListener);
        
	    LinearLayout llAdHolder = (LinearLayout) this.findViewById(R.id.llAdView);
        // The ad is created after the layout is set, because its holder is looked up in that
        // layout.
        adView = AdHelper.createAdView(this, llAdHolder, 0);
    }
    
    //---------------------------------------------------------------------------

    /** The photo frame as the preferences set it; the frame dialog stores it there too. */
    void readFrameSettings(SharedPreferences prefs) {
        String s;
	    s = prefs.getString("APP_PREFERENCES_THICKNESS_FRAME", "2");
	    if (s.equals("0")){        	
	    	frameThickness = 10;    
	    } else if (s.equals("1")){        	
	    	frameThickness = 20;  
	    } else if (s.equals("2")){        	
	    	frameThickness = 30;         	
	    } else if (s.equals("3")){        	
	    	frameThickness = 50;          	
	    } else if (s.equals("4")){  
	    	frameThickness = 70;          	
	    }
        
	    s = prefs.getString("APP_PREFERENCES_TRANSPARENCY_FRAME", "1");
		    if (s.equals("1")){        	
		    	frameTransparency = 255;    
		    } else if (s.equals("2")){        	
		    	frameTransparency = 200;  
		    } else if (s.equals("3")){        	
		    	frameTransparency = 155;         	
		    } else if (s.equals("4")){        	
		    	frameTransparency = 80;          	
		    }	   
	    
	    // Choices "3" to "8" are literal opaque ARGB colours, with 0xFF as the alpha byte. The
	    // others come from colour resources. Values outside "1" to "16" keep the previous colour.
	    s = prefs.getString("APP_PREFERENCES_COLOR_FRAME", "2"); 
		if (s.equals("1")){        	
		    frameColor = getResources().getColor(R.color.colorc_black); 
		} else if (s.equals("2")){        	
		    frameColor = getResources().getColor(R.color.colorc_white); 
		} else if (s.equals("3")){ // yellow        	
		    frameColor = 0xFFFFFF00;
		} else if (s.equals("4")){  // red      	
		    frameColor = 0xFFFF0000; 
		} else if (s.equals("5")){ // magenta        	
		    frameColor = 0xFFFF00FF; 
		} else if (s.equals("6")){  // blue      	
		    frameColor = 0xFF0000FF; 
		} else if (s.equals("7")){ // cyan        	 
		    frameColor = 0xFF00FFFF; 
		} else if (s.equals("8")){  // green      	
		    frameColor = 0xFF00FF00; 
		} else if (s.equals("9")){ 
		    frameColor = getResources().getColor(R.color.colorc_yellow); 
		} else if (s.equals("10")){ 
		    frameColor = getResources().getColor(R.color.colorc_orange); 
		} else if (s.equals("11")){ 
		    frameColor = getResources().getColor(R.color.colorc_red); 
		} else if (s.equals("12")){ 
		    frameColor = getResources().getColor(R.color.colorc_pink); 
		} else if (s.equals("13")){ 
		    frameColor = getResources().getColor(R.color.colorc_violet); 
		} else if (s.equals("14")){ 
		    frameColor = getResources().getColor(R.color.colorc_blue); 
		} else if (s.equals("15")){ 
		    frameColor = getResources().getColor(R.color.colorc_cyan); 
		} else if (s.equals("16")){ 
		    frameColor = getResources().getColor(R.color.colorc_green); 
		} 

        s = prefs.getString("APP_PREFERENCES_EFFECT_FRAME", "1");  
	    // Taken as a plain number, with no range check.
	    frameEffect = Integer.parseInt(s.toString()); 
    }

    /**
     * Built when the instance is created, before onCreate assigns the buttons to it.
     */
    View.OnClickListener clickListener = new ClickHandler(this);  
    
    //---------------------------------------------------------------------------   
    
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      menu.setHeaderTitle(getResources().getString(R.string.ctxtmenu_cloud_action));    
      
      // The two checks are exclusive: edit and delete when a cloud is selected, add text and add
      // picture otherwise. Both pairs use orders 1 and 2, and the items are matched later by
      // title.
      if(selectedCloud != null){ // cloud selected   
      	menu.add(0, v.getId(), 1, getResources().getString(R.string.ctxtmenu_edit));
      	menu.add(0, v.getId(), 2, getResources().getString(R.string.ctxtmenu_delete));
      }
      if(selectedCloud == null){ // no cloud selected    
			  menu.add(0, v.getId(), 1, getResources().getString(R.string.ctxtmenu_add_txtcloud));
			  menu.add(0, v.getId(), 2, getResources().getString(R.string.ctxtmenu_add_piccloud));
      }
    }    
    
    //---------------------------------------------------------------------------
     
    public void onDestroy() {
    	
        // clear all data structs from memory: 
        if(talkScene != null){
        	// The scene is released before the views and bitmap are cleared.
        	talkScene.release();
        }
        
        LinearLayout llGenerateTalkImageHolder = ((LinearLayout) findViewById(R.id.llGenerateTalkImageHolder));

        if (talkView != null) {
        	unregisterForContextMenu(talkView);
			// The view is unregistered from the context menu before it is removed from its holder.
			llGenerateTalkImageHolder.removeAllViews();
        }
        if(photoBitmap != null){
	        // Recycled and then set to null, so nothing can draw a recycled bitmap through this
	        // field.
	        photoBitmap.recycle();
	        photoBitmap = null;
        }        
        talkView = null;
        
        // Always destroy ads to avoid memory leaks:
	    AdHelper.removeAdView(adView, (LinearLayout)(this.findViewById(R.id.llAdView)));
	    
        super.onDestroy();
    	
    }
    
    //---------------------------------------------------------------------------
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	// Opening the overflow menu cancels a pending Back-press exit.
        	exitPending = false;
        	DialogHelper.showOverflowMenu(this);
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    //---------------------------------------------------------------------------    
  
    public void onPause() {  
    	
		// The ad is paused first. This assumes onCreate created adView.
		adView.pause();

        
        // The running load is cancelled and the field cleared, so onResume always starts a new
        // load.
        if ((loadTask != null)  && (!loadTask.isCancelled())) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
     
        // Close any open dialogs:
        DialogHelper.dismissEditDialog();
        DialogHelper.dismissPictureDialog();
        DialogHelper.dismissFrameDialog();
        DialogHelper.dismissFilterDialog();
        DialogHelper.dismissMenuDialog();
        DialogHelper.dismissShareDialog();

		
		// Unless the user is leaving, the scene, renderer and scene state are parked in
		// application-wide statics so a new instance can pick them up. The scene is released
		// before it is parked.
		if(!exitPending){
			
	        if(talkScene != null){
	        	talkScene.release();
	            MyApplication.savedTalkScene = talkScene;
	        }

	        if(renderer != null){
	            MyApplication.savedRenderer = renderer;
	        }
	        
	        if(sceneState != null){
	            MyApplication.savedSceneState = sceneState;
	        }
		} 
		
		// Runs on every pause, whether or not state was parked.
		StateHelper.resetState(this);
			
        super.onPause();
    }

  //---------------------------------------------------------------------------

  	protected void onResume() {   
    	
    	super.onResume();  

		adView.resume();

		// Starts loading only when no task exists or the current one has stopped. After a normal
		// pause the field is null, so loading always restarts.
		if (loadTask == null || loadTask.running == false) {
            // Reload data:
            loadTask = (PhotoLoadTask) (new PhotoLoadTask(this).execute());
        }

	}

  	//---------------------------------------------------------------------------
    
    @Override 
    protected void onStart() {  
		super.onStart();  
    	// The analytics tracker pairs activityStart here with activityStop in onStop to measure
    	// visible time.
    	EasyTracker.getInstance(this).activityStart(this); 
	}

	//---------------------------------------------------------------------------

	@Override
	public void onStop() {  
	    EasyTracker.getInstance(this).activityStop(this);
	    super.onStop();
	    
	}
}
