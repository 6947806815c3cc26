/*
 * Renders scene items into fresh ARGB bitmaps with native graphics and checks where their colored
 * pixels land. The items are speech-bubble stickers, text stickers, text layers, clipart, photo
 * layers and whole scenes. Most checks go through count, which counts painted pixels, or pixels
 * close to one color, inside a rectangle. Item constructors take a ShapeHost and attach the item
 * to it: the scene test discards the clipart reference yet still finds its fill after drawing the
 * host. The last tests check only geometry: how separateFrom moves overlapping bubbles, and how
 * ShapeHost rotate and setBounds carry a sticker's centre, size and anchor.
 */
package app.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.evrivio.talking.photos.MyApplication;
import com.evrivio.talking.photos.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.drawing.PathTokenizer;
import app.drawing.SvgDrawable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneModelTest {
    /**
     * Application context from Robolectric, used both for drawing items and for reading resource
     * arrays.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The scene test compares this with getPixel exactly, so drawing must reproduce this opaque
     * color with no blending.
     */
    private static final int SVG0_FILL = 0xFFF23C3C; // fill of res/raw/svg_lightbulb1.svg (index 0)

    // Pixels in r close to color; color 0 counts every painted pixel.
    private static int count(Bitmap b, Rect r, int color) {
        int n = 0;
        // Rows and columns are clamped to the bitmap, so a rectangle rounded out past an edge
        // cannot throw. The rectangle is half-open: right and bottom are excluded, so Rect(x, y, x
        // + 1, y + 1) tests exactly one pixel.
        for (int y = Math.max(r.top, 0); y < Math.min(r.bottom, b.getHeight()); y++)
            for (int x = Math.max(r.left, 0); x < Math.min(r.right, b.getWidth()); x++) {
                int p = b.getPixel(x, y);
                // With color 0, any pixel with nonzero alpha counts. Otherwise a pixel needs alpha
                // above 200 and each channel within 39 of the target, so antialiased and
                // half-transparent edges are left out. For red FF0000, a pixel (230, 20, 10)
                // counts, but (200, 0, 0) does not, because its red differs by 55.
                if (color == 0 ? Color.alpha(p) > 0 : Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(color)) < 40
                        && Math.abs(Color.green(p) - Color.green(color)) < 40 && Math.abs(Color.blue(p) - Color.blue(color)) < 40) n++;
            }
        return n;
    }

    /**
     * The new bitmap starts fully transparent, so afterwards a count with color 0 measures exactly
     * what item.draw painted.
     */
    private Bitmap draw(OverlayItem item, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(b), ctx);
        return b;
    }

    /**
     * Copies the astronaut.jpg test resource to a temporary file, so the layer can open it through
     * a file Uri. It then sets every field that decoding, effects and borders read. Border type 1
     * is the no-frame id, according to the comment in the effects test. The layer is returned
     * undecoded, so callers run decodeBitmap before reading bitmap.
     */
    private PhotoEffectLayer photoLayer() throws Exception {
        File f = File.createTempFile("photo", ".jpg");
        Files.copy(getClass().getResourceAsStream("/astronaut.jpg"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PhotoEffectLayer layer = new PhotoEffectLayer(new FloatRect(160, 120));
        layer.sourceUri = Uri.fromFile(f);
        layer.settings = new Rotation(0, false);
        layer.alpha = 255;
        layer.sampleSize = MyApplication.deviceLevel;
        layer.bitmapConfig = Bitmap.Config.ARGB_8888;
        layer.strength = 50;
        layer.borderType = 1;
        layer.borderColor = Color.YELLOW;
        layer.borderAlpha = 255;
        layer.scale = 0.1f;
        return layer;
    }

    @Test
    public void eachBubbleShapeDrawsItsOutlineWithTheTailTowardTheAnchor() {
        for (int shape = 1; shape <= 5; shape++) {
            // The comment's y 150..250 follows from the sticker's centre y of 200 and height of
            // 100. The anchor y is therefore 390 (dir 1) or 10 (dir -1).
            for (int dir = -1; dir <= 1; dir += 2) { // anchor below, then above the bubble (y 150..250)
                ShapeHost host = new ShapeHost(400, 400);
                Sticker s = new ImageSticker(host, shape, 200, 200 + dir * 190, new FloatRect(200, 200, 160, 100, 0));
                Bitmap b = draw(s, 400, 400);
                // The tail band is the column strip x 180..220 between the bubble and its anchor:
                // rows 265..375 when the anchor is below, rows 25..135 when it is above. It must
                // hold more than 100 painted pixels.
                int tail = dir > 0 ? 265 : 25;
                // The far band is the 140-row strip on the other side: rows 0..140 above the
                // bubble's top of 150, or rows 260..400 below its bottom of 250. Zero painted
                // pixels there shows the tail points only toward the anchor.
                int far = dir > 0 ? 0 : 260;
                assertTrue("shape " + shape, count(b, new Rect(180, tail, 220, tail + 110), 0) > 100);
                assertEquals("shape " + shape, 0, count(b, new Rect(0, far, 400, far + 140), 0));
            }
        }
    }

    @Test
    public void textStickerDrawsItsTextInsideTheBubble() {
        TextSticker t = new TextSticker(new ShapeHost(400, 400), 1, "Hello there", ctx, 0, 0.05f);
        t.moveTo(200, 150);
        t.anchorX = 200;
        t.anchorY = 380;
        t.color = Color.RED;
        draw(t, 400, 400); // the first draw lays the text out and sizes the bubble
        // Only the second bitmap is checked, once the bubble's bounds reflect the laid-out text.
        Bitmap b = draw(t, 400, 400);
        Rect inner = new Rect();
        // roundOut widens the float bounds to the smallest integer rectangle that encloses them.
        t.getBounds().roundOut(inner);
        assertTrue(count(b, inner, Color.RED) > 30);
        // Equal counts mean no red pixel lies outside the bubble's bounds.
        assertEquals(count(b, new Rect(0, 0, 400, 400), Color.RED), count(b, inner, Color.RED));
        // A pixel just inside the top-left of the bounds must be opaque white, so the text sits
        // over a filled bubble body rather than a transparent one.
        assertEquals(Color.WHITE, b.getPixel(inner.left + 1, inner.top + 1));
    }

    @Test
    public void imageStickerAndClipartDrawTheirSvg() {
        ShapeHost host = new ShapeHost(400, 400);
        ImageSticker bubble = new ImageSticker(host, 1, 200, 380, new FloatRect(200, 150, 200, 160, 0));
        Rect inner = new Rect();
        bubble.getBounds().roundOut(inner);
        Bitmap b = draw(bubble, 400, 400);
        // More than half of the bounds' area must be the first SVG's fill, so the bubble body is
        // drawn from that SVG.
        assertTrue(count(b, inner, SVG0_FILL) > inner.width() * inner.height() / 2);
        ImageOverlayItem clip = new ImageOverlayItem(host, new FloatRect(100, 100, 300, 300));
        // The checked box is 200 by 200, or 40000 pixels, so more than 20000 fill pixels means
        // over half of it.
        assertTrue(count(draw(clip, 400, 400), new Rect(100, 100, 300, 300), SVG0_FILL) > 20000);
    }

    @Test
    public void textLayerDrawsItsText() {
        TextLayer t = new TextLayer(new ShapeHost(400, 400), new FloatRect(50, 150, 350, 250));
        t.text = "Hello";
        t.fillColor = Color.BLUE;
        t.setScale(0.3f);
        Bitmap b = draw(t, 400, 400);
        assertTrue(count(b, new Rect(50, 150, 350, 250), Color.BLUE) > 100);
        // Equal counts mean every blue pixel lies inside the layer's box from 50,150 to 350,250.
        assertEquals(count(b, new Rect(0, 0, 400, 400), Color.BLUE), count(b, new Rect(50, 150, 350, 250), Color.BLUE));
    }

    @Test
    public void svgHandlerParsesAndRendersEachShapeKind() {
        int[] fills = {SVG0_FILL, 0xFF3C71F2, 0xFFA6F23C}; // ellipse, rect with rx, polygon (svgIcons 0..2)
        // Each row holds the expected intrinsic height, then the x and y of one pixel that lies on
        // the black stroke.
        int[][] heightAndEdge = {{100, 4, 50}, {127, 4, 60}, {115, 50, 111}};
        for (int i = 0; i < 3; i++) {
            SvgDrawable d = PhotoUtils.loadSvgDrawable(ctx, i);
            assertEquals(1, d.source.paths.size());
            assertEquals(heightAndEdge[i][0], d.getIntrinsicHeight());
            // The bounds match the bitmap drawn into, so the pixel coordinates below address the
            // drawn image directly.
            d.setBounds(0, 0, 100, d.getIntrinsicHeight());
            Bitmap b = Bitmap.createBitmap(100, d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            d.draw(new Canvas(b));
            // At (50, 70) the pixel must equal the fill exactly, so it is opaque and unblended.
            // The corner pixel (2, 2) must be fully transparent, outside every shape.
            assertEquals(fills[i], b.getPixel(50, 70));
            assertEquals(0, b.getPixel(2, 2));
            int x = heightAndEdge[i][1], y = heightAndEdge[i][2];
            assertEquals(1, count(b, new Rect(x, y, x + 1, y + 1), Color.BLACK)); // the stroke
        }
        // path numbers with no separator before a minus sign
        PathTokenizer numbers = new PathTokenizer();
        // The minus sign ends the first number even without a separator, so value becomes 10.
        numbers.tokenize("10-5");
        assertEquals(10, numbers.value, 0);
        // A null argument reads on from the same input, giving the next number, -5.
        numbers.tokenize(null);
        assertEquals(-5, numbers.value, 0);
    }

    @Test
    public void photoLayerFiltersAndFramesReRenderThePhoto() throws Exception {
        PhotoEffectLayer layer = photoLayer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callbacks are left empty; the task is only handed to applyEffect and applyBorder.
        ProgressTask task = new ProgressTask(activity) {
            @Override public void onStart() { }
            @Override public void onComplete() { }
            @Override public void onPrepare() { }
        };
        // This first decode, with no filter applied and border type 1, supplies the reference
        // pixels in plain.
        layer.decodeBitmap(ctx);
        int w = layer.bitmap.getWidth(), h = layer.bitmap.getHeight();
        int[] plain = new int[w * h], now = new int[w * h];
        layer.bitmap.getPixels(plain, 0, w, 0, 0, w, h);
        int filters = ctx.getResources().getStringArray(R.array.listFilterType).length; // ids 0..n-1, 0 is none
        int frames = ctx.getResources().getStringArray(R.array.listFrameType).length; // ids 1..n, 1 is none
        // Each filter runs with no frame, then each frame runs with filter 0. For example, with 3
        // filters and 4 frames, k 0..2 gives effect 0..2 with border 1, and k 3..6 gives effect 0
        // with borders 1..4.
        for (int k = 0; k < filters + frames; k++) {
            layer.effectType = k < filters ? k : 0;
            layer.borderType = k < filters ? 1 : k - filters + 1;
            // Decoding again before each pass starts the pass from the plain photo, so the
            // comparison measures only this pass's effect and frame.
            layer.decodeBitmap(ctx);
            // The non-short-circuit & makes applyBorder run even when applyEffect returns false;
            // the assertion needs both to return true.
            assertTrue(layer.applyEffect(task) & layer.applyBorder(task));
            layer.bitmap.getPixels(now, 0, w, 0, 0, w, h);
            int changed = 0;
            for (int p = 0; p < now.length; p++) if (now[p] != plain[p]) changed++;
            // The pass with no filter and no frame must change at most 1/50 of the pixels; every
            // other pass must change more. For a 10000-pixel bitmap, that line is 200 pixels.
            assertEquals("filter " + layer.effectType + " frame " + layer.borderType,
                    layer.effectType != 0 || layer.borderType != 1, changed > now.length / 50);
        }
    }

    @Test
    public void photoSceneDrawsTheMainLayerFirstAndTheItemsOverIt() throws Exception {
        PhotoEffectLayer photo = photoLayer();
        photo.decodeBitmap(ctx);
        ShapeHost host = new ShapeHost(photo.bounds.getWidth(), photo.bounds.getHeight());
        // The clipart box runs from 40,30 to 120,90, so its centre is (80, 60).
        new ImageOverlayItem(host, new FloatRect(40, 30, 120, 90));
        PhotoScene scene = new PhotoScene();
        scene.bounds = photo.bounds;
        // The host comes before the photo in this list. The assertions still find the clipart at
        // (80, 60) and the untouched photo at (5, 5), so the photo is drawn first and the host's
        // items over it.
        scene.layers = new ArrayList<>(Arrays.asList(host, photo));
        Bitmap b = Bitmap.createBitmap((int) photo.bounds.getWidth(), (int) photo.bounds.getHeight(), Bitmap.Config.ARGB_8888);
        scene.draw(new Canvas(b), ctx);
        assertEquals(SVG0_FILL, b.getPixel(80, 60));
        // Point (5, 5) lies outside the clipart. It must equal the photo's own pixel, which also
        // requires the photo to be drawn unscaled at the origin.
        assertEquals(photo.bitmap.getPixel(5, 5), b.getPixel(5, 5));
    }

    @Test
    public void separateFromPushesOverlappingBubblesApart() {
        ShapeHost host = new ShapeHost(400, 400);
        Sticker a = new ImageSticker(host, 1, 100, 100, new FloatRect(200, 200, 100, 60, 0));
        // Both bubbles are 100 by 60, with centres 20 apart in x and 10 apart in y. The overlaps
        // are therefore 80 in x and 50 in y, and the smaller one, y, is resolved.
        Sticker b = new ImageSticker(host, 1, 300, 300, new FloatRect(220, 210, 100, 60, 0));
        a.separateFrom(b, 0); // both move, each half way, along the smaller overlap (y)
        // Each bubble moves half of the 50 overlap, 25: a goes from 200 to 175 and b from 210 to
        // 235. The resulting gap of 60 equals the full height.
        assertEquals(175, a.bounds.getCenterY(), 0.01);
        assertEquals(235, b.bounds.getCenterY(), 0.01);
        // The x centres also move away from each other.
        assertTrue(a.bounds.getCenterX() < 200 && b.bounds.getCenterX() > 220);
        b.moveTo(220, 200);
        a.separateFrom(b, 1); // only a moves
        // b keeps y 200, so a alone must end at least one height, 60, above it.
        assertEquals(200, b.bounds.getCenterY(), 0.01);
        assertTrue(b.bounds.getCenterY() - a.bounds.getCenterY() >= 60);
    }

    @Test
    public void shapeHostRotateAndSetBoundsMoveItsItems() {
        ShapeHost host = new ShapeHost(400, 300);
        // The sticker's centre is (100, 100), its size 40 by 20 and its anchor (50, 50), in a 400
        // by 300 host.
        Sticker s = new ImageSticker(host, 1, 50, 50, new FloatRect(100, 100, 40, 20, 0));
        host.rotate(new Rotation(90, false)); // turns centre and anchor about (200, 150)
        // An offset (dx, dy) from (200, 150) becomes (-dy, dx). The centre's offset (-100, -50)
        // becomes (50, -100), giving (250, 50). The anchor's offset (-150, -100) becomes (100,
        // -150), giving (300, 0).
        assertEquals(250, s.bounds.getCenterX(), 0.01);
        assertEquals(50, s.bounds.getCenterY(), 0.01);
        assertEquals(90, s.rotationX, 0.01);
        assertEquals(300, s.anchorX, 0.01);
        assertEquals(0, s.anchorY, 0.01);
        host.setBounds(new FloatRect(0, 0, 800, 600)); // doubles around the new centre
        // The scale is 800/400 = 600/300 = 2, about the old centre (200, 150) and the new one
        // (400, 300). The centre's offset (50, -100) doubles to (100, -200), giving (500, 100).
        // The width goes from 40 to 80, and the anchor from (300, 0) to (600, 0).
        assertEquals(500, s.bounds.getCenterX(), 0.01);
        assertEquals(100, s.bounds.getCenterY(), 0.01);
        assertEquals(80, s.bounds.getWidth(), 0.01);
        assertEquals(600, s.anchorX, 0.01);
    }
}
