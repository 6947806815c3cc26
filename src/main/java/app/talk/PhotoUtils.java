/*
 * Loads, orients and resizes photos, draws vector shapes onto canvases, turns bundled SVG stickers
 * into drawables, and drives small UI tasks such as dialogs, snackbars, color palettes, slide
 * animations and analytics events. All members are static, and several public fields hold shared
 * state: tool settings, the one open dialog in alertDialog (set by showOkCancelDialog, cleared by
 * dismissDialog), and the start count and prompt flag that savePrefs writes. Photo loading runs in
 * a set order: decodeScaledUri reads the bounds only, sizes the result with fitInside and
 * computeSampleSize, decodes and scales, then hands the bitmap to makeMutableBitmap.
 * readExifRotation pairs with applyExifRotation to turn a photo upright. drawScatteredShapes
 * places copies of one path with transformPath, and the two unpack methods turn hex strings into
 * text by subtracting a key that repeats.
 */
package app.talk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrivio.talking.photos.MyApplication;
import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.tasks.ViewPoster;
import app.drawing.PaintHolder;
import app.drawing.SvgDrawable;
import app.drawing.SvgHandler;
import android.media.ExifInterface;
import com.google.android.material.snackbar.Snackbar;
import app.style.GroupStyle;
import app.style.ShaderRef;
import app.style.ShapeStyle;

/**
 * Declared abstract and holds only static members, so it is used through the class name and never
 * instantiated.
 */
@SuppressWarnings({"unused", "WeakerAccess", "UnusedAssignment", "UnusedReturnValue", "BooleanMethodIsAlreadyUsed", "CodeBlock2Expr", "Convert2Lambda", "RedundantSuppression", "ConstantConditions", "RedundantIfStatement", "CollectionAddAllCanBeReplacedWithConstructor", "Convert2Diamond", "ResultOfMethodCallIgnored", "Convert2MethodRef", "unchecked"})
public abstract class PhotoUtils {

  // populateColorPalette skips defaultColor when it builds a fill palette and emptyColor when it
  // builds the other palette, so a palette never shows that one color.
  public static int emptyColor = Color.WHITE, defaultColor = Color.BLACK;
  public static int brushSize = 1, brushOpacity = 1;
  public static int toolMode, selectedTool = 0, selectedColor = Color.WHITE;
  public static int undoStep = 0, redoStep = 0;
  // Only one dialog is tracked. A second showOkCancelDialog replaces this reference without
  // dismissing the first dialog, and after that dismissDialog reaches only the newer one.
  public static Dialog alertDialog, secondaryDialog;
  // savePrefs writes these two values under the keys "set_app_startednum" and "set_app_showeval".
  public static int appStartCount = 1;
  public static boolean showEvalPrompt = true;

  // loadSvgDrawable uses an index into this array and reads only the raw SVG id from the chosen
  // entry, so reordering entries changes which icon an index selects. Each entry also holds a
  // drawable id and a per-icon float.
  public static final SvgIcon[] svgIcons = {
          new SvgIcon(R.raw.svg_lightbulb1, R.drawable.svg_lightbulb1, 1),
          new SvgIcon(R.raw.svg_trophy_2, R.drawable.svg_trophy_2, 0.789063f),
          new SvgIcon(R.raw.svg_money1, R.drawable.svg_money1, (float) 217/250),
          new SvgIcon(R.raw.svg_alien_1, R.drawable.svg_alien_1, (float) 7/8),
          new SvgIcon(R.raw.svg_alien_2, R.drawable.svg_alien_2, (float) 59/64),
          new SvgIcon(R.raw.svg_alien_3, R.drawable.svg_alien_3, (float) 55/64),
          new SvgIcon(R.raw.svg_alien_4, R.drawable.svg_alien_4, (float) 61/64),
          new SvgIcon(R.raw.svg_alien_5, R.drawable.svg_alien_5, (float) 57/64),
          new SvgIcon(R.raw.svg_alien_6, R.drawable.svg_alien_6, 0.976563f),
          new SvgIcon(R.raw.svg_alien_7, R.drawable.svg_alien_7, 0.882813f),
          new SvgIcon(R.raw.svg_alien_8, R.drawable.svg_alien_8, 0.929688f),
          new SvgIcon(R.raw.svg_alien_9, R.drawable.svg_alien_9, 0.882813f),
          new SvgIcon(R.raw.svg_alien_10, R.drawable.svg_alien_10, (float) 57/64),
          new SvgIcon(R.raw.svg_alien_11, R.drawable.svg_alien_11, (float) 57/64),
          new SvgIcon(R.raw.svg_heart1, R.drawable.svg_heart1, 1),
          new SvgIcon(R.raw.svg_heart_5, R.drawable.svg_heart_5, 1.081818f),
          new SvgIcon(R.raw.svg_heart_only_lines_1, R.drawable.svg_heart_only_lines_1, 1.02459f),
          new SvgIcon(R.raw.svg_lips_1, R.drawable.svg_lips_1, 1.320513f),
          new SvgIcon(R.raw.svg_explode1, R.drawable.svg_explode1, 1),
          new SvgIcon(R.raw.svg_sun_1, R.drawable.svg_sun_1, 0.992188f),
          new SvgIcon(R.raw.svg_sun_2, R.drawable.svg_sun_2, 1),
          new SvgIcon(R.raw.svg_moon_1, R.drawable.svg_moon_1, 1),
          new SvgIcon(R.raw.svg_elf_1, R.drawable.svg_elf_1, 1.061404f),
          new SvgIcon(R.raw.svg_flower_5, R.drawable.svg_flower_5, 1.227273f),
          new SvgIcon(R.raw.svg_flower_6, R.drawable.svg_flower_6, 1.007937f),
          new SvgIcon(R.raw.svg_flower_7, R.drawable.svg_flower_7, 1.244186f),
          new SvgIcon(R.raw.svg_daisy1, R.drawable.svg_daisy1, 0.8455f),
          new SvgIcon(R.raw.svg_rose1, R.drawable.svg_rose1, 0.899f),
          new SvgIcon(R.raw.svg_angel1, R.drawable.svg_angel1, 0.835f),
          new SvgIcon(R.raw.svg_cupid1, R.drawable.svg_cupid1, 0.94f),
          new SvgIcon(R.raw.svg_clown1, R.drawable.svg_clown1, 1.073f),
          new SvgIcon(R.raw.svg_deamon1, R.drawable.svg_deamon1, 1.034f),
          new SvgIcon(R.raw.svg_alien1, R.drawable.svg_alien1, 1),
          new SvgIcon(R.raw.svg_sheep1, R.drawable.svg_sheep1, 0.89f),
          new SvgIcon(R.raw.svg_horse1, R.drawable.svg_horse1, 1.206f),
          new SvgIcon(R.raw.svg_pig1, R.drawable.svg_pig1, 0.975f),
          new SvgIcon(R.raw.svg_dog1, R.drawable.svg_dog1, 0.873f),
          new SvgIcon(R.raw.svg_beer1, R.drawable.svg_beer1, 0.999f),
          new SvgIcon(R.raw.svg_sadcat1, R.drawable.svg_sadcat1, 1.151f),
          new SvgIcon(R.raw.svg_frog_1, R.drawable.svg_frog_1, 0.992188f),
          new SvgIcon(R.raw.svg_frog1, R.drawable.svg_frog1, 1.073f),
          new SvgIcon(R.raw.svg_penguin_5, R.drawable.svg_penguin_5, 0.851563f),
          new SvgIcon(R.raw.svg_penguin_6, R.drawable.svg_penguin_6, (float) 31f/32),
          new SvgIcon(R.raw.svg_penguin_7, R.drawable.svg_penguin_7, 1.016129f),
          new SvgIcon(R.raw.svg_rainpenguin1, R.drawable.svg_rainpenguin1, (float) 445/500),
          new SvgIcon(R.raw.svg_ladybug1, R.drawable.svg_ladybug1, 1),
          new SvgIcon(R.raw.svg_dino1, R.drawable.svg_dino1, 1),
          new SvgIcon(R.raw.svg_hat1, R.drawable.svg_hat1, 1.106f),
          new SvgIcon(R.raw.svg_hair1, R.drawable.svg_hair1, 1.102f),
          new SvgIcon(R.raw.svg_mask1, R.drawable.svg_mask1, 1),
          new SvgIcon(R.raw.svg_eyes_1, R.drawable.svg_eyes_1, 2.1f),
          new SvgIcon(R.raw.svg_eyes1, R.drawable.svg_eyes1, 1.17300000f),
          new SvgIcon(R.raw.svg_eyeglasses_4, R.drawable.svg_eyeglasses_4, 2.184211f),
          new SvgIcon(R.raw.svg_eyeglasses_5, R.drawable.svg_eyeglasses_5, 1.891304f),
          new SvgIcon(R.raw.svg_eyeglasses_6, R.drawable.svg_eyeglasses_6, 1.83333000f),
          new SvgIcon(R.raw.svg_glasses1, R.drawable.svg_glasses1, 1),
          new SvgIcon(R.raw.svg_glasses2, R.drawable.svg_glasses2, 1),
          new SvgIcon(R.raw.svg_moustache2, R.drawable.svg_moustache2, 1),
          new SvgIcon(R.raw.svg_halo1, R.drawable.svg_halo1, 1.05000000f),
          new SvgIcon(R.raw.svg_ghost1, R.drawable.svg_ghost1, 0.961f),
          new SvgIcon(R.raw.svg_santa_1, R.drawable.svg_santa_1, 57f/64f),
          new SvgIcon(R.raw.svg_snowman1, R.drawable.svg_snowman1, 0.919f),
          new SvgIcon(R.raw.svg_santa1, R.drawable.svg_santa1, (float) 123/125),
          new SvgIcon(R.raw.svg_tornado1, R.drawable.svg_tornado1, 0.86f),
          new SvgIcon(R.raw.svg_airplane1, R.drawable.svg_airplane1, 1.32f),
          new SvgIcon(R.raw.svg_aliens_1, R.drawable.svg_aliens_1, 1.5f),
          new SvgIcon(R.raw.svg_monster_5, R.drawable.svg_monster_5, 0.898438f),
          new SvgIcon(R.raw.svg_mouse_1, R.drawable.svg_mouse_1, 1.051724f),
          new SvgIcon(R.raw.svg_mouse_2, R.drawable.svg_mouse_2, 1.180851f),
          new SvgIcon(R.raw.svg_mouse_3, R.drawable.svg_mouse_3, 0.984375f),
          new SvgIcon(R.raw.svg_mouse_4, R.drawable.svg_mouse_4, 1.342105f),
          new SvgIcon(R.raw.svg_mouse_5, R.drawable.svg_mouse_5, 1.05172400f),
          new SvgIcon(R.raw.svg_muffin_1, R.drawable.svg_muffin_1, (float) 29/32),
          new SvgIcon(R.raw.svg_muffin_2, R.drawable.svg_muffin_2, (float) 61/64),
          new SvgIcon(R.raw.svg_muffin_3, R.drawable.svg_muffin_3, 1.007937f),
          new SvgIcon(R.raw.svg_muffin_4, R.drawable.svg_muffin_4, 0.960938f),
          new SvgIcon(R.raw.svg_cake_1, R.drawable.svg_cake_1, 1.03333f),
          new SvgIcon(R.raw.svg_cake_2, R.drawable.svg_cake_2, (float) 57/64),
          new SvgIcon(R.raw.svg_teddy_bear_1, R.drawable.svg_teddy_bear_1, 0.914063f),
          new SvgIcon(R.raw.svg_angryman1, R.drawable.svg_angryman1, 0.898f),
          new SvgIcon(R.raw.svg_smilingman1, R.drawable.svg_smilingman1, 0.829f),
          new SvgIcon(R.raw.svg_beauty1, R.drawable.svg_beauty1, 0.861f),
          new SvgIcon(R.raw.svg_baby1, R.drawable.svg_baby1, 0.781f),
          new SvgIcon(R.raw.svg_umbrella_1, R.drawable.svg_umbrella_1, 1.042373f),
          new SvgIcon(R.raw.svg_owl_1, R.drawable.svg_owl_1, 1.03333f),
          new SvgIcon(R.raw.svg_owl_2, R.drawable.svg_owl_2, 1.007937f),
          new SvgIcon(R.raw.svg_mole_1, R.drawable.svg_mole_1, 1.244186f),
          new SvgIcon(R.raw.svg_seal_1, R.drawable.svg_seal_1, 1.016129f),
          new SvgIcon(R.raw.svg_elephant_1, R.drawable.svg_elephant_1, (float) 15/16),
          new SvgIcon(R.raw.svg_sheep_1, R.drawable.svg_sheep_1, 1.342105f),
          new SvgIcon(R.raw.svg_spider_1, R.drawable.svg_spider_1, 1.033333f),
          new SvgIcon(R.raw.svg_unicorn_1, R.drawable.svg_unicorn_1, 1.092593f),
          new SvgIcon(R.raw.svg_whale_1, R.drawable.svg_whale_1, 1.414286f),
          new SvgIcon(R.raw.svg_fish_2, R.drawable.svg_fish_2, 1.180851f),
          new SvgIcon(R.raw.svg_fish_3, R.drawable.svg_fish_3, 1.061404f),
          new SvgIcon(R.raw.svg_claw_1, R.drawable.svg_claw_1, (float) 57/64)
  };

  // Returns the rotation and mirror needed to show the image upright. Every failure path ends in 0
  // degrees and no flip, so callers always get a usable Rotation.
  public static Rotation readExifRotation(Context activity, Uri imageUri) {

    if (imageUri == null) {
      // A null URI means there is no image to inspect, so it gets the neutral rotation.
      return new Rotation(0.0,false);
    }
    else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
      // The ExifInterface constructor that takes an InputStream needs API 24, which is why this
      // branch is limited to N and later. try-with-resources closes the stream on every path.
      try (InputStream in = activity.getContentResolver().openInputStream(imageUri)) {
        if (in != null) {
          // A missing tag defaults to 1, which orientationFromExif maps to 0 degrees and no flip.
          int exifOrientation = new ExifInterface(in).getAttributeInt("Orientation", 1);
          return orientationFromExif(exifOrientation);
        }
      } catch (Exception e) {
        // The exception is only logged, and control falls through to the neutral rotation at the
        // end.
        FirebaseAnalytics analytics = MyApplication.analytics;
        Log.e("PhotoTalks2", "Exif read failed: " + e);
      }
    }
    else {
      // Before API 24, only content URIs are queried. The provider's "orientation" column is read
      // as degrees, so this path can never report a flip, and file URIs get the default.
      if ("content".equals(imageUri.getScheme())) {
        String[] projection = {"orientation"};
        try (Cursor cursor = activity.getContentResolver().query(imageUri, projection, null, null, null)) {
          // An empty or null cursor falls through to the default rotation.
          if (cursor != null && cursor.moveToFirst()) {
            double degree = cursor.getInt(0);
            return new Rotation(degree, false);
          }
        } catch (Exception e) {
          FirebaseAnalytics analytics = MyApplication.analytics;
          Log.e("PhotoTalks2", "getBitmapOrientation: content query failed! " + e);
        }
      }
    }

    //if EXIF is unreadable, return default 0 degrees, no flip
    return new Rotation(0.0,false);
  }

  public static float computeArcScale(float length, float height, float rotation, float shapeSize) {
    // Returns -1 when length or height is not positive, or when rotation lies outside 0..360.
    // Callers must treat -1 as "no scale".
    if( length > 0 &&  height > 0 && rotation >= 0 && rotation <= 360) {
      // fold the rotation into the 0..90 degree range
      if (rotation >= 0 && rotation <= 90) {
        //keep
      } else if (rotation > 90 && rotation <= 180) {
        // Folds the angle into 0..90 by mirroring: 120 becomes 60, 200 becomes 20 and 300 becomes
        // 60.
        rotation = 180 - rotation;
      } else if (rotation > 180 && rotation <= 270) {
        rotation = rotation - 180;
      } else if (rotation > 270 && rotation <= 360) {
        rotation = 360 - rotation;
      }
      // The denominator blends height*π at 0 degrees with length*π at 90 degrees in proportion to
      // the angle. With length 10, height 20 and shapeSize 100: at 0 degrees the result is
      // 18000/(20π) ≈ 286.5, and at 45 degrees it is 18000/(15π) ≈ 382.
      return (float) (shapeSize * 180.0f / (height * Math.PI * (90 - rotation) / 90.0 + length * Math.PI * rotation / 90.0));
    }
    return -1;
  }

  public static int getLuminance(int color) {
    int red = Color.red(color);
    int green = Color.green(color);
    // Weights the channels 30/59/11 percent and uses integer division, giving 0..255. White gives
    // 25500/100 = 255, and pure red gives 7650/100 = 76.
    return (Color.blue(color) * 11 + (green * 59 + red * 30)) / 100;
  }

  public static int dpToPx(float dp, Context context) {
    Resources r = context.getResources();
    // The cast truncates toward zero: 4dp at density 2.625 is 10.5 and becomes 10 pixels.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
  }

  public static float distance(float x1, float y1, float x2, float y2) {
    return (float)Math.sqrt(Math.pow(x1 - x2, 2.0) + Math.pow(y1 - y2, 2.0));
  }

  public static Paint createFillPaint(int fillColor) {
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(fillColor);
    paint.setAntiAlias(true);
    return paint;
  }

  // getWidth and getHeight are read as sizes, so x2 and y2 here are the width and height, not the
  // right and bottom edges.
  public static Path createHeartPath(FloatRect rectHeart) {
    Path path = new Path();
    RectF rectArc = new RectF();
    float x1 = rectHeart.left;
    float y1 = rectHeart.top;
    float x2 = rectHeart.getWidth();
    float y2 = rectHeart.getHeight();

    // Each lobe's arc box covers just over half the width (0.515 and 0.485 to 1) and so overlaps
    // at the middle, and the top 51% of the height. arcTo joins the second lobe to the first
    // without a gap.
    rectArc.set(x1, y1, x1+0.515f*x2, y1+0.51f*y2);
    path.addArc(rectArc, 135f, 205f);
    rectArc.set(x1+0.485f*x2, y1, x1+x2, y1+0.51f*y2);
    path.arcTo(rectArc, 200f, 205f);

    // Closes the outline at the bottom center. For a 100x100 box at the origin, the tip is at
    // (50,100).
    path.lineTo(x1+0.5f*x2, y1+y2);
    path.close();
    return path;
  }

  public static Path createStarPath(FloatRect rectStar) {
    float x1 = rectStar.left;
    float y1 = rectStar.top;
    float x2 = rectStar.getWidth();
    float y2 = rectStar.getHeight();
    Path path = new Path();

    // Ten vertices given as fractions of the box. The top point is at (0.5,0), the side points are
    // on the 0.38 line, and the two feet are on the bottom edge at x 0.19 and 0.81.
    path.moveTo(x1+x2*0.5f, y1+y2*0.0f);
    path.lineTo(x1+x2*0.61f, y1+y2*0.38f);
    path.lineTo(x1+x2*1.0f, y1+y2*0.38f);
    path.lineTo(x1+x2*0.69f, y1+y2*0.62f);
    path.lineTo(x1+x2*0.81f, y1+y2*1.0f);
    path.lineTo(x1+x2*0.50f, y1+y2*0.76f);
    path.lineTo(x1+x2*0.19f, y1+y2*1.0f);
    path.lineTo(x1+x2*0.31f, y1+y2*0.62f);
    path.lineTo(x1+x2*0.0f, y1+y2*0.38f);
    path.lineTo(x1+x2*0.38f, y1+y2*0.38f);

    path.close();
    return path;
  }

  public static Typeface loadTypeface(Context context, int font) {
    // Index 0 or a negative index gives the default normal typeface, so entry 0 of the asset path
    // array is never loaded. An index past the array end throws ArrayIndexOutOfBoundsException.
    if (font > 0) {
      String[] tfFilenames = context.getResources().getStringArray(R.array.listTypefacePath);
      return Typeface.createFromAsset(context.getAssets(), tfFilenames[font]);
    }
    else
      return Typeface.defaultFromStyle(Typeface.NORMAL);
  }

  public static float lerpToShapeSize(float from, float easeInSize, float easeOutSize, FloatRect shapeRect) {
    // Clamps progress to 0..1, then interpolates linearly. from 0.5 between 0.1 and 0.3 gives 0.2,
    // and on a 200x100 rect scaleByMinSide turns that into 20.
    float scaledProgress = Math.min(Math.max(from, 0), 1);
    return scaleByMinSide(shapeRect, easeInSize + (easeOutSize - easeInSize) * scaledProgress);
  }

  public static float scaleByMinSide(FloatRect shapeRect, float ratio) {
    float deltaX = shapeRect.getWidth();
    float deltaY = shapeRect.getHeight();
    // Sizes are always taken from the shorter side, so a shape keeps the same proportion in
    // portrait and landscape.
    return ratio * Math.min(deltaX, deltaY);
  }

  public static void openUrlInBrowser(Context context, String url) {
    Intent browserIntent = new Intent();
    // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity. When no app
    // handles the URL, startActivity throws ActivityNotFoundException.
    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    browserIntent.setAction(Intent.ACTION_VIEW);
    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
    browserIntent.setData(Uri.parse(url));
    context.startActivity(browserIntent);
  }

  public static void updateArrowVisibility(Activity activity) {

    ImageView arrow1 = activity.findViewById(R.id.ivArrow1);
    ImageView arrow2 = activity.findViewById(R.id.ivArrow2);
    HorizontalScrollView hsvpalette = activity.findViewById(R.id.hsvToolpalette);
    ScrollView svpalette = activity.findViewById(R.id.svToolpalette);
    // The horizontal palette is checked first, so the vertical one is used only when the
    // horizontal one is absent from the layout.
    if (hsvpalette != null && arrow1 != null && arrow2 != null) {

      View view = hsvpalette.getChildAt(0);
      if (view != null) {
        // The arrows are shown only when the scroll view's first child is larger than the scroll
        // view in either direction. Before layout, all sizes are 0, so the arrows are hidden. When
        // the child is null, the arrows are left as they are.
        if (hsvpalette.getHeight() < view.getHeight() || hsvpalette.getWidth() < view.getWidth()) {
          arrow1.setVisibility(View.VISIBLE);
          arrow2.setVisibility(View.VISIBLE);
        } else {
          arrow1.setVisibility(View.GONE);
          arrow2.setVisibility(View.GONE);
        }
      }
    }
    else if (svpalette != null && arrow1 != null && arrow2 != null) {

        View view = svpalette.getChildAt(0);
        if (view != null) {
          if (svpalette.getHeight() < view.getHeight() || svpalette.getWidth() < view.getWidth()) {
            arrow1.setVisibility(View.VISIBLE);
            arrow2.setVisibility(View.VISIBLE);
          } else {
            arrow1.setVisibility(View.GONE);
            arrow2.setVisibility(View.GONE);
          }
        }
      }
  }

  // A null scene is blank. A scene whose photo layer has items is never blank. Otherwise the
  // result depends only on the main layer being null or having no filter and no frame.
  public static boolean isBlank(PhotoScene photoScene) {
    if (photoScene == null) {
      return true;
    }
    else {
      if (photoScene.getPhotoLayer() == null || photoScene.getPhotoLayer().items.size() == 0) {
        return photoScene.getMainLayer() == null
                || (photoScene.getMainLayer().effectType == 0 && photoScene.getMainLayer().borderType == 1);
      }
    }
    return false;
  }

  public static boolean isCharsetSupported(int index, Context context, String text) {
    String[] charsetIDs = context.getResources().getStringArray(R.array.listTypefaceRange);
    int maxChar = 0;
    // Index 0 accepts any text. For other indexes, the matching entry in listTypefaceRange must
    // parse as an int, or parseInt throws NumberFormatException.
    if (index == 0) {
      return true;
    }
    else {
      maxChar = Integer.parseInt(charsetIDs[index]);
      // Every char must have a code no greater than maxChar. With a max of 255, "é" (233) passes
      // and "Ж" (1046) fails. Empty text always passes.
      for (int i = 0; i < text.length(); i++) {
        final char data = text.charAt(i);
        if (data < 0 || data > maxChar)
          return false;
      }
    }
    return true;
  }

  public static boolean isPointInside(float x, float y, float centerX, float centerY, float minScale, OverlayItem overlayItem) {
    FloatRect boundsRect = overlayItem.bounds;
    // Rotates the touch point back by the item's rotation about its bounds center, so an
    // axis-aligned test works on a rotated item.
    PointF pointCenter = PhotoUtils.rotatePointAround(x, y, -overlayItem.rotationX, boundsRect);
    float x1 = pointCenter.x;
    float y1 = pointCenter.y;
    // A square of half-size minScale around the center. The comparisons are strict, so a point
    // exactly on an edge counts as outside.
    return (x1 > centerX - minScale && x1 < centerX + minScale
            && y1 > centerY - minScale && y1 < centerY + minScale);
  }

  public static SvgDrawable loadSvgDrawable(Context ctx, int integer) {
    // An index outside svgIcons throws ArrayIndexOutOfBoundsException before any parsing starts.
    // Every call also logs a select_content event with the resource entry name.
    int resource = svgIcons[integer].rawSvgId;
    logSelectContent("ui_action", "pic_bubble", ctx.getResources().getResourceEntryName(svgIcons[integer].rawSvgId));
    SvgHandler handler = new SvgHandler();
    handler.namespacePrefix = "msdroid:";
    handler.width = 100.0F;
    handler.height = 100.0F;
    handler.groups = new ArrayList();
    handler.paths = new ArrayList();
    ArrayList pathKeys = new ArrayList();
    ArrayList paintHolders = new ArrayList();
    // paintHolders is a local alias of the handler's list, so the shader loop after parsing sees
    // every holder the parser added.
    handler.paintHolders = paintHolders;
    handler.gradients = new ArrayList();
    handler.images = new ArrayList();
    handler.refsById = new HashMap();
    handler.ids = new ArrayList();
    handler.uses = new ArrayList();
    handler.shapeStyle = new ShapeStyle();
    handler.groupStack = new Stack();
    handler.flags = new boolean[20];
    handler.paintStack = new Stack();
    handler.cursorX = 0.0F;
    handler.cursorY = 0.0F;
    handler.gradientsById = new HashMap();
    handler.fillPaint = new Paint();
    handler.strokePaint = new Paint();
    handler.matrix = new Matrix();
    handler.matrixValues = new float[9];
    handler.symbolsById = new HashMap();

    InputStream inputStream = ctx.getResources().openRawResource(resource);
    handler.context = ctx;
    handler.depth = 0;
    handler.count = 0;
    GroupStyle defaultGroup = new GroupStyle();
    defaultGroup.fillRef = null;
    defaultGroup.strokeRef = null;
    defaultGroup.id = "";
    defaultGroup.visible = false;
    defaultGroup.clipped = false;
    defaultGroup.inherited = false;
    defaultGroup.transformed = false;
    defaultGroup.children = new ArrayList();
    handler.currentGroup = defaultGroup;
    handler.gradients.clear();
    handler.groups.clear();
    handler.groupStack.clear();
    pathKeys.clear();
    handler.paths.clear();
    handler.paintHolders.clear();
    handler.uses.clear();
    handler.byteList = new ArrayList();
    // The root paint state at the bottom of paintStack: black anti-aliased fill, stroke off, width
    // and opacity 1. Elements that set no paint inherit these values.
    PaintHolder newHolder = new PaintHolder();
    Paint initFill = new Paint();
    newHolder.fillPaint = initFill;
    Paint initStroke = new Paint();
    newHolder.strokePaint = initStroke;
    initFill.setStyle(Paint.Style.FILL);
    initStroke.setStyle(Paint.Style.STROKE);
    initFill.setColor(Color.BLACK);
    initStroke.setColor(Color.BLACK);
    //Default values
    newHolder.strokeWidth = 1.0f;
    newHolder.opacity = 1.0f;
    newHolder.miterLimit = 1.0f;
    initFill.setAntiAlias(true);
    initStroke.setAntiAlias(true);
    initFill.setFilterBitmap(true);
    initStroke.setFilterBitmap(true);
    initFill.setStrokeWidth(1);
    initStroke.setStrokeWidth(1);
    initFill.setTextAlign(Paint.Align.LEFT);
    initStroke.setTextAlign(Paint.Align.LEFT);
    initFill.setTextSize(0.02f);
    initStroke.setTextSize(0.02f);
    initFill.setTextScaleX(1.0f);
    initStroke.setTextScaleX(1.0f);
    Typeface defaultType = Typeface.DEFAULT;
    initFill.setTypeface(defaultType);
    initStroke.setTypeface(defaultType);
    newHolder.hasFill = true;
    newHolder.hasStroke = false;
    // The default holder goes onto paintStack, not into paintHolders, so the shader loop never
    // visits it.
    handler.paintStack.add(newHolder);
    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    try {
      // Any parse exception is swallowed. Whatever paths and bytes were collected before the error
      // still become the drawable, and a stream that fails at the start yields a near-empty one.
      SAXParser sp = parserFactory.newSAXParser();
      //Create a new instance of XMLReader
      XMLReader reader = sp.getXMLReader();
      // Set the SvgHandler instance as the handler of the newly created reader
      reader.setContentHandler(handler);
      // Parse the xml
      reader.parse(new InputSource(inputStream));
    } catch (Exception e) {
      //being unable to read SVG just aborts
    }
    try {
      inputStream.close();
    } catch (IOException e) {
    }

    // Appends a terminating 0 byte before the list is frozen into byteArray, so the byte data
    // always ends with 0, even when parsing failed.
    handler.pushByte((byte) 0);

    //Convert the collected byte list to an array
    handler.byteArray = new byte[handler.byteList.size()];
    // Unboxes each collected Byte into a plain array that SvgDrawable reads through the handler.
    for (int i = 0; i < handler.byteList.size(); i++) {
      handler.byteArray[i] = (byte) handler.byteList.get(i);
    }

    //After parse, resolve shaders
    for (Object item : paintHolders) {
      PaintHolder holder = (PaintHolder) item;
      // Gradient references can only be resolved now, because a gradient may be defined after the
      // element that uses it. An unknown id leaves resolved null.
      if (holder.shader != null && holder.shader.refId != null) {
        holder.shader.resolved = (ShaderRef) handler.gradientsById.get(holder.shader.refId);
      }

      if (holder.shader != null) {
        // The shader is built and attached to the fill paint, then the holder's reference is
        // dropped, so each holder is processed once.
        holder.fillPaint.setShader(holder.shader.createShader(handler));
        holder.shader = null;
      }
    }

    // Clears the Context so the returned drawable does not keep it alive through the handler.
    handler.context = null;

    return new SvgDrawable(handler);
  }

  public static int randomizeColor(int color) {
    //randomize marker colour
    Random random = new Random();
    int red = Color.red(color), green = Color.green(color), blue = Color.blue(color);
    // nextInt(200) - 80 shifts each channel by -80..+119, then clamps to 0..255. A red of 100
    // becomes 20..219. Alpha is kept as it was.
    red = random.nextInt(200) + red - 80;
    if (red > 255)
      red = 255;
    if (red < 0)
      red = 0;

    green = random.nextInt(200) + green - 80;
    if (green > 255)
      green = 255;
    if (green < 0)
      green = 0;

    blue = random.nextInt(200) + blue - 80;
    if (blue > 255)
      blue = 255;
    if (blue < 0)
      blue = 0;
    return Color.argb(Color.alpha(color), red, green, blue);
  }

  public static Bitmap applyExifRotation(Bitmap source, Rotation rotation, Context context) {
    if (source == null) return null;

    int w = source.getWidth();
    int h = source.getHeight();

    Matrix matrix = new Matrix();

    // For mirrored orientations, the image is rotated about its center, mirrored horizontally,
    // then shifted right by w. Without the flag, only the rotation is applied. w/2 and h/2 use
    // integer division.
    if (rotation.flip) {
      matrix.postRotate((float)rotation.degrees, w / 2, h / 2);
      matrix.postScale(-1f, 1f);
      matrix.postTranslate(w, 0);
    } else {
      matrix.setRotate((float)rotation.degrees, w / 2, h / 2);
    }

    // filter=true smooths the rotated pixels. createBitmap sizes the output to the rotated bounds,
    // so 90 and 270 degrees swap width and height.
    Bitmap rotated = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);

    // makeMutableBitmap recycles the rotated bitmap when it is immutable. If createBitmap returned
    // the source itself, the source is recycled too, and the result is null if the copy fails.
    return PhotoUtils.makeMutableBitmap(context, rotated);
  }

  public static void rotatePath(Path pathStyle, float angle, RectF pathBounds) {
    Matrix matrix = new Matrix();
    // Rotates in place about the given rectangle's center, not the path's own bounds.
    matrix.setRotate(angle, pathBounds.centerX(), pathBounds.centerY());
    pathStyle.transform(matrix);
  }

  public static PointF rotatePoint(float unrotatedX, float unrotatedY, float originX, float originY, float degrees) {
    float[] pts = { unrotatedX, unrotatedY };
    Matrix matrix = new Matrix();
    // Positive degrees turn clockwise on screen because y grows downward: (10,0) about the origin
    // by 90 gives (0,10).
    matrix.setRotate(degrees, originX, originY);
    matrix.mapPoints(pts);

    PointF rotated = new PointF(pts[0], pts[1]);
    return rotated;
  }

  public static PointF rotatePointAround(float unrotatedX, float unrotatedY, float degrees, FloatRect bounds) {
    float[] pts = { unrotatedX, unrotatedY };
    Matrix matrix = new Matrix();
    // Same mapping as rotatePoint, with the pivot at the center of bounds. isPointInside passes
    // the negated item rotation to undo it.
    matrix.setRotate(degrees, bounds.getCenterX(), bounds.getCenterY());
    matrix.mapPoints(pts);

    return new PointF(pts[0], pts[1]);
  }

  public static void transformPath(Path pathStyle, FloatRect newBounds, float angle, float scaleWidth, float scaleHeight, float deltaX, float deltaY) {
    Matrix matrix = new Matrix();
    RectF computedBounds = new RectF();
    // Rotation and scaling pivot on the path's own bounds center, so the shape turns and grows in
    // place before it is moved.
    pathStyle.computeBounds(computedBounds, true);
    matrix.setRotate(angle, computedBounds.centerX(), computedBounds.centerY());
    matrix.postScale(scaleWidth, scaleHeight, computedBounds.centerX(), computedBounds.centerY());

    pathStyle.transform(matrix);
    // The bounds are measured again after the transform because rotating and scaling move the
    // top-left corner.
    pathStyle.computeBounds(computedBounds, true);
    // Moves the top-left of the transformed bounds to newBounds' origin plus the delta. If the
    // left edge is at 30, newBounds.left is 0 and deltaX is 5, the shift is -25 and the left edge
    // ends at 5.
    matrix.setTranslate(deltaX - computedBounds.left + newBounds.left, deltaY - computedBounds.top + newBounds.top);
    pathStyle.transform(matrix);
  }

  public static void setStatusBarColor(int resId, Activity activity) {
    // resId goes straight to Window.setStatusBarColor, which takes an ARGB color int. The
    // translucent flag is cleared and the draws-background flag is set because the color shows
    // only with that combination.
    Window window = activity.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
    window.setStatusBarColor(resId);
  }

  public static void savePrefs(Activity activity) {
    // packageName + "_preferences" is the file that PreferenceManager uses for default shared
    // preferences, so these values sit beside the settings screen's values.
    SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("set_app_startednum", appStartCount);
    editor.putBoolean("set_app_showeval", showEvalPrompt);
    // apply() writes to disk in the background and returns at once, and the values in memory
    // update right away.
    editor.apply();
  }

  public static void setContentViewSafe(Activity activity, int layoutResID, int windowSafeID) {
    // A finishing or destroyed activity gets no layout at all, so the inset runnable is never
    // posted for it.
    if (activity.isFinishing() || activity.isDestroyed()) {
      return;
    }

    // Any Throwable from inflation is logged and the activity is finished, not crashed. The method
    // then returns without looking up windowSafeID.
    try {
      activity.setContentView(layoutResID);
    } catch (Throwable t) {
      Log.e("CrashGuard", "Suppressed window crash in " + activity.getClass().getSimpleName() + ": " + t.getMessage());
      activity.finish();
      return;
    }

    View root = activity.findViewById(windowSafeID);
    if (root != null) {
      // Posting defers the inset work until the view is attached and can run it on the main
      // thread. A layout without windowSafeID skips it silently.
      root.post(new WindowInsetsRunnable(windowSafeID, activity));
    }
  }

  public static void showOkCancelDialog(Boolean okButtonOnly, String title, String text, View.OnClickListener onClickListener, final Activity activity) {

    // The layout must contain all four ids. A missing one makes findViewById return null, and the
    // setText or setOnClickListener call that follows throws.
    View view = View.inflate(activity, R.layout.dialog_generalokcancel, null);
    TextView tvDialogTitle = view.findViewById(R.id.tvDialogTitle);
    TextView tvDialogText = view.findViewById(R.id.tvDialogText);
    Button btnPositive = view.findViewById(R.id.btnPositive);
    Button btnNegative = view.findViewById(R.id.btnNegative);

    tvDialogTitle.setText(title);
    tvDialogText.setText(text);
    btnPositive.setOnClickListener(onClickListener);
    btnNegative.setOnClickListener(new ActionClickListener());
    // okButtonOnly is a boxed Boolean, so passing null throws NullPointerException on unboxing.
    if (okButtonOnly) {
      btnPositive.setText(R.string.btn_ok);
      btnNegative.setVisibility(View.GONE);
    }

    alertDialog = new Dialog(activity, R.style.MyDialogStyle);
    alertDialog.setContentView(view);
    alertDialog.show();
    // The cancel listener is set after show() and still covers back-press and outside-touch
    // cancels from then on.
    alertDialog.setOnCancelListener(new ProgressCancelListener());
  }

  // Asks with the two-button dialog; the positive button closes it and runs action.
  public static void showTwoActionDialog(Activity activity, String title, String text, Runnable action) {
    // The dialog is dismissed before the action runs, so an action that opens a new dialog into
    // alertDialog keeps it open.
    showOkCancelDialog(false, title, text, v -> {
      dismissDialog();
      action.run();
    }, activity);
  }

  public static void showSnackbarRes(Activity activity, int res_id, final int length) {
    showSnackbar(activity, activity.getString(res_id), length);
  }

  public static void showSnackbar(Activity activity, String text, final int length) {
    // On API 30 and later, the action view is hidden (the condition tests a non-empty literal, so
    // it picks GONE) and its listener and action are cleared. The cast assumes the snackbar's
    // first child is a SnackbarContentLayout.
    if (Build.VERSION.SDK_INT >= 30) {
    Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, length);
    View view = ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView();
    boolean isVisible = !TextUtils.isEmpty("Action");
    view.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    view.setOnClickListener(null);
    snackbar.setAction(null, null);
    
    snackbar.show();
    }
    else {
      // Create the snackbar
      Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, length);

      // Get the Snackbar's layout view
      View layout = snackbar.getView();

      // Center align the text
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layout.getLayoutParams();
      // On older APIs, the bar is centered in its parent by changing the gravity of its layout
      // params, which are cast to FrameLayout.LayoutParams.
      params.gravity = Gravity.CENTER;
      layout.setLayoutParams(params);

      // Show the Snackbar
      snackbar.show();
    }
  }

  public static void showToast(int resId, Activity activity) {
    Toast toast = Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_SHORT);
    // Centers the toast and halves its default offsets.
    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
    toast.show();
  }

  public static void dismissDialog() {
    if (alertDialog != null) {
      alertDialog.dismiss();
      // Nulling the field makes a second call a no-op and lets the dialog be collected.
      alertDialog = null;
    }
  }

  // Draws randomized copies of pathStyle in bands along all four edges of cutRect, with top and
  // bottom in one pass and left and right in another. Sizes are fractions of the shorter side.
  // pathStyle is left holding the last transformed copy, and fill is left with the last random
  // color.
  public static void drawScatteredShapes(ProgressTask progressTask, Canvas c, FloatRect cutRect, float markerSize, float markerSpace,
                                  float markerShape, Paint fill, Paint outline, Path pathStyle, int rotateVary, int sizeVary) {
    RectF bounds = new RectF();
    // The bounds are measured once from the untransformed path and used to turn pixel sizes into
    // scale factors for every copy.
    pathStyle.computeBounds(bounds, true);

    // Depth of the edge band in pixels. nextInt(pixelPadding) later needs it to be at least 1, or
    // it throws IllegalArgumentException.
    int pixelPadding = Math.round(PhotoUtils.scaleByMinSide(cutRect, markerSize));

    Random rand = new Random();

    int paintColor = fill.getColor();
    // The step between copies is the spacing in pixels divided by the markerSize ratio. On an
    // 800-pixel short side, markerSpace 0.002 gives 1.6 pixels and markerSize 0.05 turns that into
    // a step of 32.
    float increment = PhotoUtils.scaleByMinSide(cutRect, markerSpace) / markerSize;
    float draw = pixelPadding;
    // Nominal shape size in pixels. nextInt(pixelPadding2/4) and nextInt(pixelPadding2/2) need it
    // to be at least 4, or they throw.
    int pixelPadding2 = Math.round(PhotoUtils.scaleByMinSide(cutRect, markerShape));
    Path pathOriginal = new Path();
    // Keeps an untouched copy because transformPath changes the path in place. Each draw restores
    // this copy first.
    pathOriginal.set(pathStyle);
    float randW = pixelPadding2;
    float randH = pixelPadding2;

    if (progressTask != null) {
      // Two progress phases: the first ends after the top and bottom edges, the second after the
      // left and right edges. A null progressTask skips reporting.
      progressTask.resetProgress(2);
    }
    float originX = pixelPadding;
    // top and bottom edges
    while (draw < cutRect.getWidth() - originX - pixelPadding2 / 2) {
      // sizeVary 1 varies width, 2 varies height, 3 varies both independently, and 4 varies width
      // and copies it to height. Each varied side falls in p2/2..p2-1, so with p2 = 40 a side is
      // 20..39.
      if (sizeVary == 1 || sizeVary == 3 || sizeVary == 4) {
        randW = rand.nextInt(pixelPadding2 / 2) + pixelPadding2 / 2;
      }
      if (sizeVary == 2 || sizeVary == 3) {
        randH = rand.nextInt(pixelPadding2 / 2) + pixelPadding2 / 2;
      }
      if (sizeVary == 4) {
        randH = randW; //make it a square
      }

      float scaleWidth = randW / bounds.width();
      float scaleHeight = randH / bounds.height();
      // Jitters x around the step position by -p2/8 up to +p2/8 (just under that). These x
      // positions are not clamped, unlike y in the second loop.
      float deltaX = rand.nextInt(pixelPadding2 / 4) + Math.round(draw) - pixelPadding2 / 8;
      // The top copy starts 0..padding-1 pixels from the top edge. The bottom copy below ends the
      // same distance from the bottom edge, because its own height is subtracted.
      float deltaY_1 = rand.nextInt(pixelPadding);

      float deltaY_2 = cutRect.getHeight() - rand.nextInt(pixelPadding) - randH;

      // The angle is drawn from -rotateVary/2 to just under +rotateVary/2 degrees. A rotateVary of
      // 0 or less gives no rotation.
      float finalAngle = (rotateVary > 0) ? rand.nextInt(rotateVary) - rotateVary / 2 : 0;

      // Each copy gets its own random shade of the original fill color. The base is read once
      // before the loop, so shifts do not add up from copy to copy.
      int newColor = randomizeColor(paintColor);
      fill.setColor(newColor);
      pathStyle.set(pathOriginal);
      transformPath(pathStyle, cutRect, finalAngle, scaleWidth, scaleHeight, deltaX, deltaY_1);
      c.drawPath(pathStyle, fill);
      if (outline != null) {
        c.drawPath(pathStyle, outline);
      }

      pathStyle.set(pathOriginal);
      transformPath(pathStyle, cutRect, finalAngle, scaleWidth, scaleHeight, deltaX, deltaY_2);
      c.drawPath(pathStyle, fill);
      if (outline != null) {
        c.drawPath(pathStyle, outline);
      }
      draw += increment;
    }
    if (progressTask != null) {
      progressTask.updatePercent(1);
    }
    // The side pass restarts at 0 and steps down the full height, so the corners get copies from
    // both passes.
    draw = 0f;
    // left and right edges
    while (draw < cutRect.getHeight() - pixelPadding2 / 2) {
      if (sizeVary == 1 || sizeVary == 3 || sizeVary == 4) {
        randW = rand.nextInt(pixelPadding2 / 2) + pixelPadding2 / 2;
      }
      if (sizeVary == 2 || sizeVary == 3) {
        randH = rand.nextInt(pixelPadding2 / 2) + pixelPadding2 / 2;
      }
      if (sizeVary == 4) {
        randH = randW; //make it a square
      }
      float scaleWidth = randW / bounds.width();
      float scaleHeight = randH / bounds.height();
      float deltaX_1 = rand.nextInt(pixelPadding);
      float deltaX_2 = cutRect.getWidth() - rand.nextInt(pixelPadding) - randW;

      float deltaY = rand.nextInt(pixelPadding2 / 4) + Math.round(draw) - pixelPadding2 / 8;
      // Clamps y so a side copy never starts above the band or runs past the bottom of cutRect.
      if (deltaY < 0) {
        deltaY = 0;
      }
      if (deltaY > cutRect.getHeight() - randH) {
        deltaY = cutRect.getHeight() - randH;
      }

      float finalAngle = (rotateVary > 0) ? rand.nextInt(rotateVary) - rotateVary / 2 : 0;
      int newColor = randomizeColor(paintColor);
      fill.setColor(newColor);
      pathStyle.set(pathOriginal);
      transformPath(pathStyle, cutRect, finalAngle, scaleWidth, scaleHeight, deltaX_1, deltaY);
      c.drawPath(pathStyle, fill);
      if (outline != null) {
        c.drawPath(pathStyle, outline);
      }
      pathStyle.set(pathOriginal);
      transformPath(pathStyle, cutRect, finalAngle, scaleWidth, scaleHeight, deltaX_2, deltaY);
      c.drawPath(pathStyle, fill);
      if (outline != null) {
        c.drawPath(pathStyle, outline);
      }

      draw += increment;
    }
    if (progressTask != null) {
      progressTask.updatePercent(2);
    }
  }

  public static void drawBorder(ProgressTask progressTask, Canvas fillCanvas, FloatRect cutRect, float markerSize, Paint fillStyle, Paint outlineStyle) {
    // progressTask is used here without a null check, unlike in drawScatteredShapes, so callers
    // must pass one.
    progressTask.resetProgress(1);
    float width = PhotoUtils.scaleByMinSide(cutRect, markerSize);
    // The names do not follow the edges: x1 holds the bottom, x2 the right, y1 the top and y2 the
    // left.
    float x1 = cutRect.bottom;
    float x2 = cutRect.right;
    float y1 = cutRect.top;
    float y2 = cutRect.left;

    // Only the stroke width is set here. The band appears as an outline only when the caller's
    // fillStyle already uses a stroke style.
    fillStyle.setStrokeWidth(width);
    if (outlineStyle != null) {
      outlineStyle.setStrokeWidth(width / 8f);
    }
    // Insets by half the stroke width so the stroke's outer edge lies on cutRect. On 1000x800 with
    // markerSize 0.05, the width is 40 and the rect 20,20,980,780 paints the band 0..40.
    fillCanvas.drawRect(y2 + width / 2f, y1 + width / 2f, x2 - width / 2f, x1 - width / 2f, fillStyle);
    if (outlineStyle != null) {
      // The outline sits at the band's inner edge, full width in from cutRect, with a stroke one
      // eighth as wide (5 pixels in the example above).
      fillCanvas.drawRect(y2 + width, y1 + width, x2 - width, x1 - width, outlineStyle);
    }
    progressTask.updatePercent(1);
  }

  public static void logSelectContent(String type, String id, String name) {
    // Logging is skipped while the analytics instance is null. The key names match the standard
    // Firebase select_content parameters.
    if (MyApplication.analytics != null) {
    Bundle bundle = new Bundle();
    bundle.putString("item_id", id);
    bundle.putString("item_name", name);
    bundle.putString("content_type", type);
    MyApplication.analytics.logEvent("select_content", bundle);
    }
  }

  public static void logMenuSelection(String type, MenuItem item, Application app) {
    if (MyApplication.analytics != null) {
    // getResourceEntryName throws Resources.NotFoundException for items without a resource id. The
    // name is cut to 30 characters before it is joined with type into item_id.
    String packageName = app.getApplicationContext().getResources().getResourceEntryName(item.getItemId());
    if (packageName.length() > 30) {
      packageName = packageName.substring(0, 30);
    }
    Bundle bundle = new Bundle();
    bundle.putString("item_id", type + "_" + packageName);
    bundle.putString("item_name", "");
    bundle.putString("content_type", "MENU_ITEM");
    MyApplication.analytics.logEvent("select_content", bundle);
    }
  }

  public static void logViewSelection(String type, View view, Application app) {
    if (MyApplication.analytics != null) {

    // Same steps as logMenuSelection for a view's id, so a view with NO_ID throws
    // NotFoundException.
    String packageName = app.getApplicationContext().getResources().getResourceEntryName(view.getId());
    if (packageName.length() > 30) {
      packageName = packageName.substring(0, 30);
    }
    Bundle bundle = new Bundle();
    bundle.putString("item_id", type + "_" + packageName);
    bundle.putString("item_name", "");
    bundle.putString("content_type", "VIEW");
      MyApplication.analytics.logEvent("select_content", bundle);
    }
  }

  public static void populateColorPalette(OverlayItem overlayItem, boolean fillColor, EditText textInterface,
                                          LinearLayout layout, TextView colorView, int width, int height,
                                          TalkScreenEdit context) {
    // Clears the layout, then adds one rounded swatch per palette entry. Entries that repeat
    // produce repeat swatches.
    ArrayList<Integer> list = buildPalette(context, context.guiColor);
    layout.removeAllViews();
    for (int color : list) {
      if (fillColor && color != defaultColor) {
        TextView colorButton = new TextView(context);
        colorButton.setContentDescription("Color " + color);
        colorButton.setText("");
        colorButton.setHeight(height);
        colorButton.setWidth(width);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        // The corner radius is a quarter of the swatch height, and a 4dp inset on every side
        // leaves gaps between neighbouring swatches.
        gradientDrawable.setCornerRadius(height / 4f);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());
        InsetDrawable insetDrawable = new InsetDrawable(gradientDrawable, margin, margin, margin, margin);
        colorButton.setBackground(insetDrawable);
        // The last argument tells ColorClickListener which palette the swatch came from: 0 for the
        // fill palette, 1 for the other palette.
        colorButton.setOnClickListener(new ColorClickListener(color, textInterface, colorView, overlayItem, context, 0));
        layout.addView(colorButton);
      }
      else {
        if (!fillColor && color != emptyColor) {
          TextView colorButton = new TextView(context);
          colorButton.setContentDescription("Color " + color);
          colorButton.setText("");
          colorButton.setHeight(height);
          colorButton.setWidth(width);
          GradientDrawable gradientDrawable = new GradientDrawable();
          gradientDrawable.setShape(GradientDrawable.RECTANGLE);
          gradientDrawable.setColor(color);
          gradientDrawable.setCornerRadius(height / 4f);
          int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                  context.getResources().getDisplayMetrics());
          InsetDrawable insetDrawable = new InsetDrawable(gradientDrawable, margin, margin, margin, margin);
          colorButton.setBackground(insetDrawable);
          colorButton.setOnClickListener(new ColorClickListener(color, textInterface, colorView, overlayItem, context, 1));
          layout.addView(colorButton);
        }
      }
    }
  }

  public static ArrayList<Integer> buildPalette(Context context, GuiColorSet scheme) {

    ArrayList<Integer> list = new ArrayList<Integer>();

    // Seventeen fixed colors come first, in this order, and the scheme's colors follow, so scheme
    // colors always come after the fixed set.
    list.add(context.getColor(R.color.colorc_black));
    list.add(context.getColor(R.color.colorc_white));
    list.add(Color.LTGRAY);
    list.add(Color.YELLOW);
    list.add(Color.RED);
    list.add(Color.MAGENTA);
    list.add(Color.BLUE);
    list.add(Color.CYAN);
    list.add(Color.GREEN);
    list.add(context.getColor(R.color.colorc_yellow));
    list.add(context.getColor(R.color.colorc_orange));
    list.add(context.getColor(R.color.colorc_red));
    list.add(context.getColor(R.color.colorc_pink));
    list.add(context.getColor(R.color.colorc_violet));
    list.add(context.getColor(R.color.colorc_blue));
    list.add(context.getColor(R.color.colorc_cyan));
    list.add(context.getColor(R.color.colorc_green));
    // A null scheme or null colors throws NullPointerException.
    for (int number : scheme.colors) {
      list.add(number);
    }
    return list;
  }

  public static void slideOutLayout(LinearLayout linearLayout) {
    linearLayout.clearAnimation();
    // Slides the layout down by its own current height. If it has not been laid out yet, the
    // height is 0 and nothing moves.
    Animation bottomUp = new TranslateAnimation(
            0, 0,
            0, linearLayout.getHeight());

    bottomUp.setDuration(300);
    // AnimationCallback receives the layout and handles the end of the 300 ms slide.
    bottomUp.setAnimationListener(new AnimationCallback(0, linearLayout));
    linearLayout.startAnimation(bottomUp);
  }

  public static void slideInLayout(int talkMode, LinearLayout linearLayout, TalkScreenEdit context) {
    linearLayout.clearAnimation();
    // Starts with a 100 ms slide out. inAnimation is only handed to SlideInListener, so whether
    // and when the slide back in runs is decided there.
    Animation outAnimation = new TranslateAnimation(
            0, 0,
            0, linearLayout.getHeight());

    TranslateAnimation inAnimation = new TranslateAnimation(
            0, 0,
            linearLayout.getHeight(), 0);

    int delay = 100;
    outAnimation.setDuration(delay);
    outAnimation.setAnimationListener(new SlideInListener(linearLayout, context, talkMode, inAnimation));

    inAnimation.setDuration(delay);
    inAnimation.setAnimationListener(new SlideOutListener(talkMode, linearLayout, context));

    linearLayout.startAnimation(outAnimation);
  }

  public static void postDeferredUpdate(View prefFragment) {
    // new Handler() binds to the calling thread's Looper, so this must run on a thread that has
    // one, such as the main thread, or the constructor throws.
    Handler handler = new Handler();
    handler.post(new ViewPoster(21, prefFragment));
  }

  /** Returns the size needed to fit the specified region and keep the source content aspect ratio. */
  public static FloatRect fitInside(FloatRect target, FloatRect sourceSize, boolean evenScaleHint) {
    float targetWidth = target.getWidth();
    float targetHeight = target.getHeight();
    float srcWidth = sourceSize.getWidth();
    float srcHeight = sourceSize.getHeight();

    float scaledWidth = 0.0f;
    float scaledHeight = 0.0f;

    // A source with a zero or negative side yields a 0x0 result.
    if (srcWidth > 0 && srcHeight > 0) {

      float widthRatio = targetWidth / srcWidth;
      float heightRatio = targetHeight / srcHeight;

      // Uses the smaller ratio so both sides fit. Target 1080x1920 and source 4000x3000 give
      // ratios 0.27 and 0.64, so the result is 1080x810. Equal ratios take the height branch.
      if (widthRatio < heightRatio) {
        scaledWidth = Math.round(srcWidth * widthRatio);
        scaledHeight = Math.round(srcHeight * widthRatio);
      } else {
        scaledWidth = Math.round(srcWidth * heightRatio);
        scaledHeight = Math.round(srcHeight * heightRatio);
      }

      //round up to even sizes when requested
      if (evenScaleHint && scaledWidth % 2 != 0) {
        // Rounding up to an even size can go one pixel past the target.
        scaledWidth++;
      }
      if (evenScaleHint && scaledHeight % 2 != 0) {
        scaledHeight++;
      }

    }

    return new FloatRect(scaledWidth, scaledHeight);
  }

  public static int computeSampleSize(int API_level, BitmapFactory.Options options, FloatRect targetSize) {
    // pixel memory budget (4 bytes per pixel), larger on newer API levels
    int MEGABYTE = API_level >= 24 ? 3500000 : 1000000;
    // The byte budget rises with the API level: 1,000,000 below 24, 3,500,000 from 24, 4,500,000
    // from 32 and 9,000,000 from 48.
    if(API_level >= 32) MEGABYTE = 4500000;
    if(API_level >= 48) MEGABYTE = 9000000;

    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;
    // Only when the image is larger than the target: landscape images divide their height by the
    // target height, others divide their width by the target width, and the result is floored. A
    // result below 1 is raised to 1.
    int sampleSize = (height > targetSize.getHeight() || width > targetSize.getWidth()) ?
            (width > height ? (int)Math.floor((float)height / targetSize.getHeight()) :
                    (int)Math.floor((float)width / targetSize.getWidth()) ) : 1;
    inSampleSize = (sampleSize >= 1) ? sampleSize : inSampleSize;

    do {
      // Increases the sample size until width/s * height/s * 4 bytes fits the budget. 4000x3000 on
      // API 28 starts at floor(3000/1920) = 1 and climbs to 4: 1000*750*4 = 3,000,000.
      if(width/inSampleSize*(height/inSampleSize)*4 > MEGABYTE) {
        inSampleSize++;
      }
      else {
        break;
      }
    } while(true);

    // The value can be any integer. BitmapFactory uses a power of two at decode time, so the
    // decoded bitmap may be larger than this loop assumed.
    return inSampleSize;
  }

  // Draws the bitmap onto itself through a color filter over the same region, so there is no
  // scaling. The bitmap must be mutable, because Canvas(Bitmap) rejects immutable bitmaps.
  public static void applyColorFilter(Bitmap bitmap, FloatRect sizeRect, float colorTemp, float saturation) 
  {
    // Create a new Canvas
    Canvas canvas = new Canvas(bitmap);
    
    // Create a Paint object
    Paint paint = new Paint();
    
    // Create a ColorMatrix object
    ColorMatrix colorMatrix = new ColorMatrix(new float[]{
        colorTemp, 0, 0, 0, 0,
        0, colorTemp, 0, 0, 0,
        0, 0, colorTemp, 0, 0,
        0, 0, 0, 1, 0
    });
    
    // Create a new ColorMatrix object for saturation

    ColorMatrix saturationMatrix = new ColorMatrix();
    // postConcat applies the channel scale first and the saturation second. colorTemp 1 with
    // saturation 1 leaves pixels unchanged, colorTemp 1.2 brightens each channel by 20% and clips
    // at 255, and saturation 0 makes the image gray.
    saturationMatrix.setSaturation(saturation);
    
    // Combine the two ColorMatrix objects
    colorMatrix.postConcat(saturationMatrix);
    
	// hue rotation in radians, currently fixed at 0
	final float hueRadians = Math.min(180.0f, Math.max(-180.0f, 0.0f)) / 180.0f * 3.1415927f;
	if (hueRadians != 0.0f) {
		double hue = hueRadians;
		float cosVal = (float) Math.cos(hue);
		float sinVal = (float) Math.sin(hue);
		float greenBase = cosVal * -0.715f + 0.715f;
		float blueBase = -0.072f * cosVal + 0.072f;
		float redBase = -0.213f * cosVal + 0.213f;
		float[] matrix = {
				sinVal * -0.213f + (0.787f * cosVal + 0.213f), -0.715f * sinVal + greenBase, sinVal * 0.928f + blueBase, 0, 0,
				0.143f * sinVal + redBase, 0.14f * sinVal + (0.28500003f * cosVal + 0.715f), -0.283f * sinVal + blueBase, 0, 0,
				-0.787f * sinVal + redBase, 0.715f * sinVal + greenBase, sinVal * 0.072f + (cosVal * 0.928f + 0.072f), 0, 0,
				0, 0, 0, 1, 0,
				0, 0, 0, 0, 1};

		ColorMatrix m0 = new ColorMatrix(matrix);

		// When this branch runs, the hue rotation is applied after the scale and saturation steps.
		colorMatrix.postConcat(m0);
	}
    
    // Set the ColorMatrixColorFilter to the Paint object
    paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    
    // Draw the filtered Bitmap onto the Canvas
    canvas.drawBitmap(bitmap, sizeRect.toRect(), sizeRect.toRect(), paint);
  }

  public static void migratePreferences(SharedPreferences prefs) {

    // Moves the boolean from the ..._ID key to the ..._IN key. The old key is removed in every
    // case, and an existing value under the new key is never overwritten.
    if (prefs.contains("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_ID")) {
      boolean languageFlag = prefs.getBoolean("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_ID", true);

      SharedPreferences.Editor editor = prefs.edit();
      editor.remove("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_ID");

      if (!prefs.contains("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_IN")) {
        editor.putBoolean("APP_PREFERENCES_BABYLON_TALK_LANGUAGE_IN", languageFlag);
      }

      editor.apply();
    }
  }

  public static Bitmap makeMutableBitmap(Context context, Bitmap bmp) {
    // An already mutable bitmap comes back as is. Otherwise the input is recycled, so callers must
    // use only the returned bitmap.
    if (bmp.isMutable()) {
      return bmp;
    }
    int width = bmp.getWidth();
    int height = bmp.getHeight();
    Bitmap.Config type = bmp.getConfig();
    File outputDir = context.getCacheDir();
    File storeFile = null;
    RandomAccessFile file = null;

    try {
      // createTempFile appends random characters to the millisecond prefix, so two calls in the
      // same millisecond still get separate files.
      storeFile = File.createTempFile(Long.toString(System.currentTimeMillis()), null, outputDir);
      storeFile.deleteOnExit();
      // create a map we will copy to
      file = new RandomAccessFile(storeFile, "rw");
      FileChannel channel = file.getChannel();
      // The mapping is one row stride times the height, which holds every pixel byte. The copy
      // sits in a file mapping instead of the Java heap.
      MappedByteBuffer buf = channel.map(FileChannel.MapMode.READ_WRITE, 0, bmp.getRowBytes() * height);
      //we copy pixels from the current bitmap into the map
      bmp.copyPixelsToBuffer(buf);
      // The original is recycled before the new bitmap is allocated, so both bitmaps never hold
      // pixels at once. After this point, a failure loses the image and null is returned.
      bmp.recycle();
      // make a new bitmap - our intended mutable
      Bitmap mutable = Bitmap.createBitmap(width, height, type);
      //go to the start of the map
      ((Buffer) buf).position(0);
      //copy the data into the new bitmap
      mutable.copyPixelsFromBuffer(buf);
      channel.close();
      file.close();
      storeFile.delete();
      return mutable;
    } catch (Exception e) {
      e.printStackTrace();
      // Callers get null on any failure, so decodeScaledUri and applyExifRotation can pass null
      // on.
      return null;
    } finally {
      // Closes the file with its channel and deletes it on the failure path too. The close and
      // delete in the success path make this a no-op there.
      if (file != null) {
        try {
          file.close();
        } catch (IOException e) {
        }
      }
      if (storeFile != null) {
        storeFile.delete();
      }
    }
  }

  public static String unpackLocalizedText(String input, String region) {
    // Four region codes use 4-hex-digit units that become 16-bit chars, ZH returns the input
    // unchanged, and any other region goes to unpackDefaultText.
    if (region.equals("ES") || region.equals("FR") || region.equals("PT") || region.equals("RU")) {
      // The first two hex digits give the key length in bytes, and the key string starts at
      // position 0, so it includes that length byte. A leading "03" makes the key the first six
      // hex digits.
      int cipherLength = Integer.parseInt(input.substring(0, 2), 16) * 2;
      String hexKey = input.substring(0, cipherLength);
      String hexMessage = input.substring(cipherLength);
      int cipherSize = 4;
      int keySize = 2;

      int unpackedChar;
      StringBuilder message = new StringBuilder("");
      for (int i = 0; i < hexMessage.length(); i += cipherSize) {
        // i advances by 4, so i/2 walks through the key two hex digits at a time: offsets 0, 2, 4,
        // then back to 0 for a six-digit key.
        int offset = i / keySize % hexKey.length();
        unpackedChar = Integer.parseInt(hexMessage.substring(i, i + cipherSize), 16) - Integer.parseInt(hexKey.substring(offset, offset + keySize), 16);
        // Each message unit minus its key byte is wrapped into 0..0xFFFF before it becomes a char.
        // A message length that is not a multiple of four makes substring throw.
        while (unpackedChar < 0)
          unpackedChar += 0x10000;
        message.append((char) unpackedChar);
      }
      return message.toString();
    }
    else if (region.equals("ZH")) {
      return input;
    }
    return unpackDefaultText(input);
  }

  public static String unpackDefaultText(String input) {
    // The same header layout as the localized form, with 2-hex-digit units. The offset is i modulo
    // the key length, so the key bytes repeat in order.
    int cipherLength = Integer.parseInt(input.substring(0, 2), 16)*2;
    String hexKey = input.substring(0, cipherLength);
    String hexMessage = input.substring(cipherLength);
    int cipherSize = 2;
    int unpackedChar;
    String message = "";
    for(int i = 0; i < hexMessage.length(); i += cipherSize){
      int offset = i % hexKey.length();
      unpackedChar = Integer.parseInt(hexMessage.substring(i,i+cipherSize), 16) - Integer.parseInt(hexKey.substring(offset, offset + 2), 16);
      // Wraps the difference into 0..255.
      while(unpackedChar < 0)
        unpackedChar += 0x100;
      // Six byte values are replaced with the accented letters listed here. Every other value
      // becomes the char with that code.
      switch(unpackedChar) {
        case 154: 
          message += "š";
          break;
        case 232: 
          message += "č";
          break;
        case 138: 
          message += "Š";
          break;
        case 200: 
          message += "Č";
          break;
        case 142: 
          message += "Ž";
          break;
        case 158: 
          message += "ž";
          break;
        default: 
          message += (char)unpackedChar;
      }
    }
    return message;
  }

  public static Bitmap decodeScaledResource(int ApiLevel, Resources resources, int resId, FloatRect targetSize) {

    Bitmap bitmap;
    Bitmap.Config configExport = Bitmap.Config.RGB_565;

    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first decode reads only the dimensions, which fitInside and computeSampleSize need
    // before any pixels are loaded.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(resources, resId, options);

    // No even rounding here, unlike decodeScaledUri.
    FloatRect scaled = PhotoUtils.fitInside(targetSize, new FloatRect(options.outWidth, options.outHeight), false);

    options.inMutable = true;
    options.inSampleSize = computeSampleSize(ApiLevel, options, targetSize);
    options.inPreferredConfig = configExport;
    options.inJustDecodeBounds = false;
    // Decodes as RGB_565, which drops alpha, at the reduced sample size, then scales exactly to
    // the fitted size.
    Bitmap originalBitmap = BitmapFactory.decodeResource(resources, resId, options);
    bitmap = Bitmap.createScaledBitmap(originalBitmap, (int) scaled.getWidth(), (int) scaled.getHeight(), true);
    return bitmap;
  }

  // Returns null for a null URI or an undecodable image, and also when the mutable copy fails.
  // IOExceptions from opening the stream reach the caller.
  public static Bitmap decodeScaledUri(int API_level, Uri uri, Context context, FloatRect targetSize, Bitmap.Config configExport) throws IOException {
    Bitmap bitmap = null;

    if (uri != null) {
      InputStream imageStream = context.getContentResolver().openInputStream(uri);

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = configExport;
      options.inJustDecodeBounds = true;
      // The bounds-only pass uses up the stream, so the URI is opened a second time for the real
      // decode.
      BitmapFactory.decodeStream(imageStream, null, options);
      if (imageStream != null) {
        imageStream.close();
      }
      // Even rounding is requested here, so both sides of the final size are even.
      FloatRect scaled = PhotoUtils.fitInside(targetSize, new FloatRect(options.outWidth, options.outHeight), true);

      options.inMutable = true;
      options.inSampleSize = computeSampleSize(API_level, options, targetSize);
      options.inPreferredConfig = configExport;
      options.inJustDecodeBounds = false;
      imageStream = context.getContentResolver().openInputStream(uri);
      bitmap = BitmapFactory.decodeStream(imageStream, null, options);
      if (imageStream != null) {
        imageStream.close();
      }
      if (bitmap != null) {
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) scaled.getWidth(), (int) scaled.getHeight(), true);
        // createScaledBitmap may return an immutable bitmap, so it goes through makeMutableBitmap,
        // which can turn a failure into null.
        bitmap = PhotoUtils.makeMutableBitmap(context, bitmap);
      }
    }
    return bitmap;
  }

  // maps an EXIF orientation value to a rotation and a horizontal flip
  public static Rotation orientationFromExif(int exifOrientation) {
    // Values 2, 4, 5 and 7 add a horizontal mirror. 6 turns 90 degrees and 8 turns 270. 0, or any
    // value outside 1..8, gives no rotation.
    switch (exifOrientation) {
      case 1:
        return new Rotation(0.0, false);
      case 2:
        return new Rotation(0.0, true);
      case 3:
        return new Rotation(180.0, false);
      case 4:
        return new Rotation(180.0, true);
      case 5:
        return new Rotation(90.0, true);
      case 6:
        return new Rotation(90.0, false);
      case 7:
        return new Rotation(270.0, true);
      case 8:
        return new Rotation(270.0, false);
      default:
        return new Rotation(0.0, false);
    }
  }

  public static FloatRect expandRect(FloatRect rect, int amount) {
    float margin = amount;
    // Grows every side by amount. A negative amount shrinks the rect: 10,10,50,50 with -5 gives
    // 15,15,45,45.
    return new FloatRect(rect.left - margin, rect.top - margin, rect.right + margin, rect.bottom + margin);
  }

  // angle in degrees (0..360) of the line from (x1, y1) to (x2, y2)
  public static float getAngle(float x1, float y1, float x2, float y2) {
    float deltaX = x2 - x1;
    float deltaY = y2 - y1;
    float angle;
    // A vertical line has deltaX 0 and gets 90 degrees before the quadrant step. Two equal points
    // also give 90.
    if (deltaX != 0.0f) {
      angle = (float) Math.toDegrees(Math.atan(Math.abs(deltaY) / Math.abs(deltaX)));
    } else {
      angle = 90.0f;
    }
    // x != Math.abs(x) is true only for negative x. Screen y grows downward, so (0,0)→(-1,1) gives
    // 135, (0,0)→(-1,-1) gives 225, (0,0)→(1,-1) gives 315, and straight up gives 270.
    if (deltaX != Math.abs(deltaX) || deltaY != Math.abs(deltaY)) {
      if (deltaX != Math.abs(deltaX) && deltaY == Math.abs(deltaY)) {
        return 180.0f - angle;
      }
      if (deltaX != Math.abs(deltaX) && deltaY != Math.abs(deltaY)) {
        return angle + 180.0f;
      }
      if (deltaX == Math.abs(deltaX) && deltaY != Math.abs(deltaY)) {
        return 360.0f - angle;
      }
    }
    return angle;
  }
}
