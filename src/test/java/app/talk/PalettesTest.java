/*
 * Robolectric tests that open TalkScreenEdit with a real photo, press palette buttons, move
 * sliders and check the items and the photo layer. Every action is followed by settle, which runs
 * the main looper until the editor's render and effect tasks end, so each assertion sees finished
 * work. Native graphics mode gives the bitmaps real pixels, which the photo comparisons with
 * sameAs and getPixel need.
 */
package app.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

/** The editor's tool palettes and photo palette, used through the editor as the app opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PalettesTest {
    private TalkScreenEdit ed;

    /** Opens the editor with the extras the start screen or the set dialog puts, and waits for the faces. */
    private void open(String from) throws Exception {
        // The photo is copied to a temporary file because the editor is given a file Uri as its
        // data.
        File photo = File.createTempFile("photo", ".jpg");
        try (InputStream in = getClass().getResourceAsStream("/astronaut.jpg")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkScreenEdit.class).setData(Uri.fromFile(photo))
                .putExtra("com.evrivio.from", "com.evrivio.talking.photos." + from)
                .putExtra("com.evrivio.talking.photos.ptdGUIcolor", new GuiColorSet(BitmapFactory.decodeStream(getClass().getResourceAsStream("/astronaut.jpg")), RuntimeEnvironment.getApplication()))
                .putExtra("com.evrivio.talking.photos.picOrientationRotation", 0.0)
                .putExtra("com.evrivio.talking.photos.picOrientationFlip", false)
                .putExtra("com.evrivio.talking.photos.language", "EN").putExtra("com.evrivio.talking.photos.mode", "CO")
                .putExtra("com.evrivio.talking.photos.talkAbout", 0).putExtra("com.evrivio.talking.photos.languageStyle", "NO")
                .putExtra("com.evrivio.talking.photos.typeTalk", 0);
        // setup() takes the activity through create, start and resume before settle waits for its
        // tasks.
        ed = Robolectric.buildActivity(TalkScreenEdit.class, intent).setup().get();
        settle();
    }

    /** Runs the main looper, slides included, until no background task runs. */
    private void settle() throws InterruptedException {
        // At most 600 rounds of 100 ms of looper time, so the tasks get a minute before the test
        // fails.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Both the render task and the effect task must be idle.
            boolean busy = (ed.renderTask != null && ed.renderTask.running) || (ed.secondaryTask != null && ed.secondaryTask.running);
            // At least five rounds run even when nothing is busy, so tasks and animations posted
            // after a click get their chance to start.
            if (!busy && i >= 5) return;
            // The real sleep lets background threads go on while the looper clock stands still.
            Thread.sleep(20);
        }
        throw new AssertionError("a task did not end");
    }

    private void click(int id) throws InterruptedException {
        ed.findViewById(id).performClick();
        settle();
    }

    private void clickIn(int rowId, int index) throws InterruptedException {
        View row = ed.findViewById(rowId);
        // A HorizontalScrollView holds its cells in its single child; a plain row holds them
        // itself.
        ViewGroup cells = (ViewGroup) (row instanceof HorizontalScrollView ? ((ViewGroup) row).getChildAt(0) : row);
        cells.getChildAt(index).performClick();
        settle();
    }

    /** Moves a slider as a finger does and lets it go. */
    private void slide(int id, int progress) throws InterruptedException {
        SeekBar bar = ed.findViewById(id);
        // setProgress alone is not a release, and the palettes act when tracking stops, so the
        // test calls that listener itself.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settle();
    }

    private <T> T add(int button) throws InterruptedException {
        // The selection is cleared first, so after the click the selection is the newly added
        // item.
        ed.selector.selectItem(null);
        settle();
        click(button);
        // The new item is the selection the button leaves; the cast to T is unchecked.
        return (T) ed.selector.selected;
    }

    private ArrayList items() {
        return ed.screenModel.getPhotoLayer().items;
    }

    private Bitmap photo() {
        // A copy, so later redraws of the layer cannot change a bitmap kept for comparison.
        return ed.screenModel.getMainLayer().bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void bubbleButtonAddsASelectedBubbleWithAPhrase() throws Exception {
        open("TalkScreenSetDialog");
        int before = items().size();
        // Opened from the set dialog, a new bubble already holds a phrase.
        TextSticker bubble = add(R.id.btnBubbleAdd);
        assertEquals(before + 1, items().size());
        assertTrue(items().contains(bubble));
        assertFalse(bubble.text.isEmpty());
        assertNotNull(ed.findViewById(R.id.toolpalette_s_bbltext));
    }

    @Test
    public void mainPaletteAddsEachItemSelectsItAndOpensThePhotoPalette() throws Exception {
        open("TalkScreenStartGallery");
        int[] buttons = {R.id.btnImgBubbleAdd, R.id.btnStickerClipartAdd, R.id.btnStickerTextAdd};
        Class<?>[] kinds = {ImageSticker.class, ImageOverlayItem.class, TextLayer.class};
        int[] palettes = {R.id.toolpalette_s_bblclip, R.id.toolpalette_s_stickclip, R.id.toolpalette_s_sticktext};
        // each label shows whole on one line
        for (int id : buttons) assertEquals(1, ((TextView) ed.findViewById(id)).getLineCount());
        // Each button adds one item of its own class, selects it and opens that class's palette.
        for (int i = 0; i < buttons.length; i++) {
            OverlayItem item = add(buttons[i]);
            assertSame(kinds[i], item.getClass());
            assertTrue(items().contains(item));
            assertNotNull(ed.findViewById(palettes[i]));
        }
        // The photo button opens the photo palette.
        add(R.id.btnPhotoModify);
        assertNotNull(ed.findViewById(R.id.toolpalette_s_photo));
    }

    @Test
    public void textPaletteSetsTextAndTypefaceOnlyWhereTheTypefaceHasTheCharacters() throws Exception {
        open("TalkScreenStartGallery");
        TextLayer text = add(R.id.btnStickerTextAdd);
        click(R.id.btnBblText);
        EditText input = ed.findViewById(R.id.etInput);
        input.setText("Hello");
        assertEquals("Hello", text.text);
        clickIn(R.id.hsvSelectTypeface, 1);
        assertEquals(1, text.fontIndex);
        // Typeface 1 covers the Latin text, so it is really applied.
        assertNotSame(Typeface.DEFAULT, text.typeface);
        input.setText("你好");
        clickIn(R.id.hsvSelectTypeface, 2);
        assertEquals(2, text.fontIndex);
        // For text that typeface 2 cannot show, the index is still stored, but the typeface is
        // Typeface.DEFAULT.
        assertSame(Typeface.DEFAULT, text.typeface);
    }

    @Test
    public void shapePaletteSetsTheBubbleShape() throws Exception {
        open("TalkScreenStartGallery");
        TextSticker bubble = add(R.id.btnBubbleAdd);
        click(R.id.btnBblShape);
        click(R.id.btnBubbleThink);
        // The think button gives shape 2.
        assertEquals(2, bubble.shapeType);
    }

    @Test
    public void colourPaletteSetsFillThenStrokeAfterTheSwapAndFillAgain() throws Exception {
        open("TalkScreenStartGallery");
        TextSticker bubble = add(R.id.btnBubbleAdd);
        click(R.id.btnBblColor);
        int stroke = bubble.strokeColor;
        clickIn(R.id.llSelectColor, 2);
        // The first choice goes to the fill, and the stroke is unchanged.
        int fill = swatch(2);
        assertEquals(fill, bubble.fillColor);
        assertEquals(stroke, bubble.strokeColor);
        // tvSelectBackFore switches which colour the swatches set; a second tap switches back to
        // the fill.
        click(R.id.tvSelectBackFore);
        clickIn(R.id.llSelectColor, 4);
        assertEquals(swatch(4), bubble.strokeColor);
        assertEquals(fill, bubble.fillColor);
        click(R.id.tvSelectBackFore);
        clickIn(R.id.llSelectColor, 5);
        assertEquals(swatch(5), bubble.fillColor);
    }

    private int swatch(int index) {
        ViewGroup row = ed.findViewById(R.id.llSelectColor);
        // A swatch's colour is the int after the first six characters of its content description.
        return Integer.parseInt(row.getChildAt(index).getContentDescription().toString().substring(6));
    }

    @Test
    public void bubbleEffectPaletteSetsEffectOpacityAndThickness() throws Exception {
        open("TalkScreenStartGallery");
        ImageSticker bubble = add(R.id.btnImgBubbleAdd);
        click(R.id.btnBblEffect);
        clickIn(R.id.hsvSelectEffect, 2);
        // Effect cells are one ahead of their index: cell 2 gives effect 3, stored as both the
        // effect and the fill mode.
        assertEquals(3, bubble.effectType);
        assertEquals(3, bubble.fillMode);
        slide(R.id.sbSetOpacity, 20);
        // Opacity 20 gives alpha 100 here; in the tests below, 100 gives 180 on clipart and 0
        // gives 80 on the frame.
        assertEquals(100, bubble.alpha);
        slide(R.id.sbSetThickness, 10);
        // Thickness 10 gives a hundredth of the page's smaller side.
        assertEquals(PhotoUtils.scaleByMinSide(bubble.page.bounds, 0.01f), bubble.strokeWidth, 0.001f);
    }

    @Test
    public void imagePaletteOffersTheSvgPicturesAndSetsTheChosenOne() throws Exception {
        open("TalkScreenStartGallery");
        ImageSticker bubble = add(R.id.btnImgBubbleAdd);
        click(R.id.btnBblImage);
        RecyclerView grid = ed.findViewById(R.id.recyViewImage);
        // The grid offers 96 pictures, and position 5 sets frameIndex 5.
        assertEquals(96, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.imgView).performClick();
        settle();
        assertEquals(5, bubble.frameIndex);
    }

    @Test
    public void clipartEffectPaletteSetsOpacity() throws Exception {
        open("TalkScreenStartGallery");
        ImageOverlayItem clipart = add(R.id.btnStickerClipartAdd);
        click(R.id.btnBblEffect);
        slide(R.id.sbSetOpacity, 100);
        assertEquals(180, clipart.alpha);
    }

    @Test
    public void textStickerEffectPaletteSetsEffectOpacityAndThickness() throws Exception {
        open("TalkScreenStartGallery");
        TextLayer text = add(R.id.btnStickerTextAdd);
        click(R.id.btnBblEffect);
        clickIn(R.id.hsvSelectEffect, 3);
        // Cell 3 gives effect 4, one ahead as with bubbles.
        assertEquals(4, text.effectType);
        slide(R.id.sbSetOpacity, 20);
        assertEquals(100, text.alpha);
        slide(R.id.sbSetThickness, 250);
        // Thickness 250 gives a stroke factor of 0.25.
        assertEquals(0.25f, text.strokeFactor, 0.0001f);
    }

    @Test
    public void rotationPaletteTurnsTheStickerShowsItsAnglesAndResets() throws Exception {
        open("TalkScreenStartGallery");
        ImageOverlayItem clipart = add(R.id.btnStickerClipartAdd);
        click(R.id.btnBblRotate3D);
        // Each slider is named by the label just before it.
        assertEquals("Tilt around the horizontal axis", label(R.id.sbSetRotate3DX));
        assertEquals("Turn around the vertical axis", label(R.id.sbSetRotate3DY));
        slide(R.id.sbSetRotate3DX, 100);
        slide(R.id.sbSetRotate3DY, 50);
        // X at 100 tilts 20 degrees and Y at 50 turns to 330, that is -30, so 80 means 0 on both.
        assertEquals(20f, clipart.rotationY, 0.01f);
        assertEquals(330f, clipart.rotationZ, 0.01f);
        // Opening the palette again shows the sliders where they were left.
        click(R.id.btnBblRotate3D);
        assertEquals(100, ((SeekBar) ed.findViewById(R.id.sbSetRotate3DX)).getProgress());
        assertEquals(50, ((SeekBar) ed.findViewById(R.id.sbSetRotate3DY)).getProgress());
        // Reset puts both angles at 0 and the slider back at 80.
        click(R.id.ivResetRotation);
        assertEquals(0f, clipart.rotationY, 0.01f);
        assertEquals(0f, clipart.rotationZ, 0.01f);
        assertEquals(80, ((SeekBar) ed.findViewById(R.id.sbSetRotate3DX)).getProgress());
    }

    /** The text of the label above a slider. */
    private String label(int slider) {
        View bar = ed.findViewById(slider);
        ViewGroup column = (ViewGroup) bar.getParent();
        // The label is the sibling placed right before the slider in its column.
        return ((TextView) column.getChildAt(column.indexOfChild(bar) - 1)).getText().toString();
    }

    @Test
    public void framePaletteRedrawsThePhotoForEachTypeColourOpacityAndThickness() throws Exception {
        open("TalkScreenStartGallery");
        add(R.id.btnPhotoModify);
        click(R.id.btnFrameSet);
        Bitmap plain = photo();
        // Frame cells start at index 1 for type 2, and every type must change the drawn photo.
        for (int type = 2; type <= 9; type++) {
            clickIn(R.id.hsvSelectFrame, type - 1);
            assertEquals(type, ed.screenModel.getMainLayer().borderType);
            assertFalse("frame " + type, plain.sameAs(photo()));
        }
        Bitmap before = photo();
        clickIn(R.id.llSelectColor, 4);
        // before is taken again inside the call, so each step is compared with the step just
        // before it.
        assertFalse(before.sameAs(before = photo()));
        slide(R.id.sbSetOpacity, 0);
        // Opacity 0 gives border alpha 80.
        assertEquals(80, ed.screenModel.getMainLayer().borderAlpha);
        assertFalse(before.sameAs(before = photo()));
        slide(R.id.sbSetThickness, 200);
        // Thickness 200 gives a frame scale of 0.23.
        assertEquals(0.23f, ed.screenModel.getMainLayer().scale, 0.0001f);
        assertFalse(before.sameAs(photo()));
    }

    @Test
    public void filterPaletteRedrawsThePhotoForEachFilterAndItsIntensity() throws Exception {
        open("TalkScreenStartGallery");
        add(R.id.btnPhotoModify);
        click(R.id.btnPhotoFilter);
        Bitmap plain = photo();
        // A filter cell's index equals its filter type.
        for (int type = 1; type <= 7; type++) {
            clickIn(R.id.hsvSelectFilter, type);
            assertEquals(type, ed.screenModel.getMainLayer().effectType);
            assertFalse("filter " + type, plain.sameAs(photo()));
        }
        clickIn(R.id.hsvSelectFilter, 1);
        Bitmap before = photo();
        slide(R.id.sbFilterIntensity, 95);
        // Intensity 95 is stored as it is and redraws the photo.
        assertEquals(95, ed.screenModel.getMainLayer().strength);
        assertFalse(before.sameAs(photo()));

        // Sliders that start no task keep the drawn photo: a frame slider with the frame None
        // under Halftone, and the intensity slider with the filter None under a frame.
        clickIn(R.id.hsvSelectFilter, 3);
        click(R.id.btnFrameSet);
        assertRedrawKeepsThePhoto(R.id.sbSetOpacity);
        clickIn(R.id.hsvSelectFrame, 1);
        click(R.id.btnPhotoFilter);
        clickIn(R.id.hsvSelectFilter, 0);
        assertRedrawKeepsThePhoto(R.id.sbFilterIntensity);
    }

    private void assertRedrawKeepsThePhoto(int slider) throws InterruptedException {
        Bitmap before = photo();
        slide(slider, 10);
        // The canvas is drawn by hand, so a redraw that changed the layer would show in photo().
        ed.canvasView.draw(new Canvas(Bitmap.createBitmap(ed.canvasView.getWidth(), ed.canvasView.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(before.sameAs(photo()));
    }

    @Test
    public void turnButtonsTurnAndMirrorThePhotoAndItsItems() throws Exception {
        open("TalkScreenStartGallery");
        ImageOverlayItem clipart = add(R.id.btnStickerClipartAdd);
        add(R.id.btnPhotoModify);
        click(R.id.btnPhotoRotate);
        Bitmap before = photo();
        float x = clipart.bounds.getCenterX(), y = clipart.bounds.getCenterY();
        click(R.id.btnPhotoRotateR);
        Bitmap turned = photo();
        // A right turn swaps width and height, within 2 px.
        assertEquals(before.getWidth(), turned.getHeight(), 2);
        assertEquals(before.getHeight(), turned.getWidth(), 2);
        // A right turn moves a point at height y to x = width - y.
        assertEquals(turned.getWidth() - y, clipart.bounds.getCenterX(), 3);
        click(R.id.btnPhotoRotateL);
        assertEquals(before.getWidth(), photo().getWidth(), 2);
        // Turning back left puts the clipart's centre back where it was.
        assertEquals(x, clipart.bounds.getCenterX(), 3);
        click(R.id.btnPhotoFlip);
        Bitmap mirrored = photo();
        assertTrue(ed.screenModel.getMainLayer().settings.flip);
        // Mirroring puts the centre at width - x.
        assertEquals(mirrored.getWidth() - x, clipart.bounds.getCenterX(), 3);
        int w = mirrored.getWidth(), h = mirrored.getHeight();
        // A pixel a quarter in from the left before the mirror is a quarter in from the right
        // after it.
        assertEquals(before.getPixel(w / 4, h / 2), mirrored.getPixel(w - 1 - w / 4, h / 2));
    }

    @Test
    public void aChangeIsRefusedWhileTheEffectTaskRuns() throws Exception {
        open("TalkScreenStartGallery");
        add(R.id.btnPhotoModify);
        click(R.id.btnPhotoRotate);
        // Clicked without settle, so the effect task is still running when the next click comes.
        ed.findViewById(R.id.btnPhotoRotateR).performClick();
        ProgressTask task = ed.secondaryTask;
        assertTrue(task.running);
        ed.findViewById(R.id.btnPhotoRotateR).performClick();
        // The second turn was refused: the task is the same one, and the photo ends at 90 degrees
        // rather than 180.
        assertSame(task, ed.secondaryTask);
        settle();
        assertEquals(90.0, ed.screenModel.getMainLayer().settings.degrees, 0.01);

        // The filter's intensity slider: a second release while the task runs starts none, and
        // the task's progress dialog has shown and closed at its end.
        click(R.id.btnPhotoFilter);
        clickIn(R.id.hsvSelectFilter, 1);
        SeekBar bar = ed.findViewById(R.id.sbFilterIntensity);
        bar.setProgress(30);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        task = ed.secondaryTask;
        bar.setProgress(60);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The second release started no task, yet the strength ends at 60.
        assertSame(task, ed.secondaryTask);
        settle();
        assertEquals(60, ed.screenModel.getMainLayer().strength);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The latest dialog is the task's progress dialog, which has closed now that the task has
        // ended.
        assertNotNull(progress.findViewById(R.id.progressIndicator));
        assertFalse(progress.isShowing());
        assertFalse(task.running);
    }
}
