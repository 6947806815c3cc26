/*
 * Custom view with two drawing modes chosen by the constructor. Mode 0 scatters faint white
 * circles over an area slightly larger than the view. Mode 1 draws the edit screen's page model
 * and, for the selected item, a rounded outline, four corner handles, four corner icons and an
 * anchor ring, all in page units. Before drawing, it picks a software or hardware layer from the
 * effect settings and writes the current zoom, pan and density back into the edit screen and its
 * touch handler, so those fields are refreshed on every frame.
 */
package app.talk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.evrivio.talking.photos.TalkScreenEdit;

public final class CropOverlayView extends View {
    /**
     * Fixed at construction: 1 when built with an edit screen, 0 otherwise; onDraw treats any
     * value other than 0 as mode 1.
     */
    public final int mode;
    /**
     * Holds the edit screen in mode 1; mode 0 reads it as a Path, which it resets and reuses for
     * each frame's circle.
     */
    public Object payload;
    public boolean isMenuOpen;

    public CropOverlayView(TalkScreenEdit edit, Context context) {
        super(context);
        mode = 1;
        payload = edit;
    }

    public CropOverlayView(Context context) {
        super(context);
        mode = 0;
    }

    /**
     * Closes the canvas menu that back closes first.
     */
    public final void closeMenuView() {
        isMenuOpen = false;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        switch (mode) {
            case 0:
                // Alpha 50 out of 255 leaves the white about one fifth opaque.
                final Paint paintSnow = PhotoUtils.createFillPaint(Color.WHITE);
                paintSnow.setAlpha(50);
                final Path pathSnow = (Path) payload;
                pathSnow.reset();
                // A single circle of radius 10 centred at (10, 10), so it fills the 20 by 20
                // square at the origin; this path is the shape handed to drawScatteredShapes.
                pathSnow.addCircle(10, 10, 10, Path.Direction.CW);
                // The margin is 10% of the shorter side: a 1000 by 600 view gives 60, so the
                // scatter area runs from (-60, -60) to (1060, 660) and reaches past every edge of
                // the view.
                float snowMinSize = 0.1f * Math.min(getWidth() - 0, getHeight() - 0);
                final FloatRect rectSnow = new FloatRect(-snowMinSize, -snowMinSize, getWidth() + snowMinSize, getHeight() + snowMinSize);
                PhotoUtils.drawScatteredShapes(null, canvas, rectSnow, 0.5f, 2 * 1e-3f, 0.1f, paintSnow, null, pathSnow, 0, 4);
                break;
            default:
                final TalkScreenEdit ed = (TalkScreenEdit) payload;
                final ShapeHost stickerGroup = ed.screenModel.getPhotoLayer();
                final PhotoEffectLayer firstPage = ed.screenModel.getMainLayer();
                // Some effects only render correctly on a software layer
                boolean isBorderPage = firstPage.effectType == 7 ||
                        firstPage.borderType == 2 ||
                        firstPage.borderType == 3 ||
                        firstPage.borderType == 4 ||
                        firstPage.borderType == 5 ||
                        firstPage.borderType == 6 ||
                        firstPage.borderType == 7 ||
                        firstPage.borderType == 9;
                // Items are scanned only when the page settings alone did not decide, and the scan
                // stops at the first item whose effect calls for a software layer.
                if (!isBorderPage) {
                    // Items are read in list order, and the cast expects every entry to be an
                    // OverlayItem.
                    for (int i = 0; i < stickerGroup.items.size(); i++) {
                        final OverlayItem elem = (OverlayItem) stickerGroup.items.get(i);
                        // Sticker effect types 2 through 6 force software rendering.
                        if (elem instanceof Sticker) {
                            final Sticker shape = (Sticker) elem;
                            if (shape.effectType == 2 || shape.effectType == 3 ||
                                    shape.effectType == 4 || shape.effectType == 5 ||
                                    shape.effectType == 6) {
                                isBorderPage = true;
                                break;
                            }
                        }
                        // TextSticker effect 3 and TextLayer effect types 2 through 5 force it as
                        // well.
                        if (elem instanceof TextSticker && ((TextSticker) elem).effect == 3) {
                            isBorderPage = true;
                            break;
                        }
                        if (elem instanceof TextLayer) {
                            final int eff = ((TextLayer) elem).effectType;
                            if (eff == 2 || eff == 3 || eff == 4 ||
                                    eff == 5) {
                                isBorderPage = true;
                                break;
                            }
                        }
                    }
                }
                // The layer type is set only when it differs, so frames with unchanged effects do
                // not request it again.
                if (isBorderPage) {
                    if (getLayerType() != LAYER_TYPE_SOFTWARE) {
                        setLayerType(LAYER_TYPE_SOFTWARE, null);
                    }
                } else {
                    if (getLayerType() != LAYER_TYPE_HARDWARE) {
                        setLayerType(LAYER_TYPE_HARDWARE, null);
                    }
                }
                // The touch handler's pinch scale becomes the editor's zoom for this frame.
                ed.zoom = ed.selector.pinchScale;
                final float density = ed.getViewScale();
                final float selectorPanX = ed.selector.translateX;
                final float selectorPanY = ed.selector.translateY;
                // Page size in screen pixels is the page bounds multiplied by the view scale.
                final float pageW = ed.screenModel.getMainLayer().bounds.getWidth() * density;
                final float pageH = ed.screenModel.getMainLayer().bounds.getHeight() * density;
                // Centres the page in the canvas view and adds the handler's pan: a 1080 wide view
                // showing an 800 wide page at scale 1.2 leaves 120 pixels, so panX is 60 plus
                // translateX.
                ed.panX = ((ed.canvasView.getWidth() - pageW) / 2f) + selectorPanX;
                ed.panY = ((ed.canvasView.getHeight() - pageH) / 2f) + selectorPanY;
                // Translating before scaling means everything drawn afterwards is in page units
                // and lands at the centred, panned position.
                canvas.translate(ed.panX, ed.panY);
                canvas.scale(density, density);
                // While the secondary task is running, neither the page nor the selection is drawn
                // this frame, though the layer choice and pan above are still updated.
                if (ed.secondaryTask == null || !ed.secondaryTask.running) {
                    // The model is drawn before the selection so the handles and icons sit on top
                    // of it.
                    ed.screenModel.draw(canvas, ed);
                    final EditTouchHandler selector = ed.selector;
                    final float zoom = ed.zoom;
                    // The pan is divided by density so the handler receives page-unit offsets that
                    // match the canvas transform.
                    final float tx = ed.panX / density;
                    final float ty = ed.panY / density;
                    selector.zoom = zoom;
                    selector.panX = tx;
                    selector.panY = ty;
                    selector.density = density;
                    // The radius grows with zoom, but more slowly: at zoom 1 it is baseZoom /
                    // density and at zoom 6 it is twice that; zoom 3, baseZoom 30 and density 1.5
                    // give 1.4 × 20 = 28.
                    final float handleRadius = ((zoom - 1f) / 5f + 1f) * (selector.baseZoom / density);
                    // Nothing of the selection is drawn when no item is selected.
                    if (selector.selected != null) {
                        final Path selBox = new Path();
                        // The outline's corners use the same radius as the handles.
                        selBox.addRoundRect(selector.selected.bounds.toRectF(), handleRadius, handleRadius, Path.Direction.CW);
                        final Path handles = new Path();
                        // One circle per corner of the unrotated bounds; rotation is applied later
                        // to the whole path.
                        handles.addCircle(selector.selected.bounds.left, selector.selected.bounds.top, handleRadius, Path.Direction.CW);
                        handles.addCircle(selector.selected.bounds.right, selector.selected.bounds.top, handleRadius, Path.Direction.CW);
                        handles.addCircle(selector.selected.bounds.right, selector.selected.bounds.bottom, handleRadius, Path.Direction.CW);
                        handles.addCircle(selector.selected.bounds.left, selector.selected.bounds.bottom, handleRadius, Path.Direction.CW);
                        // Icons drawn at the four corners of the selection
                        final Path del = new Path();
                        // The top-left icon lies in a square of side 1.2 × handleRadius centred on
                        // the corner, and its outline points are fractions of that square's width
                        // and height.
                        final float x0 = selector.selected.bounds.left - (handleRadius * 1.2f / 2f);
                        final float y0 = selector.selected.bounds.top - (handleRadius * 1.2f / 2f);
                        final float x1 = selector.selected.bounds.left + (handleRadius * 1.2f / 2f);
                        final float y1 = selector.selected.bounds.top + (handleRadius * 1.2f / 2f);
                        Path starPath = new Path();
                        final FloatRect r = new FloatRect(x0, y0, x1, y1);
                        starPath.moveTo(r.left + r.getWidth() * 0.772f, r.top + r.getHeight() * 0f);
                        starPath.lineTo(r.left + r.getWidth() * 0.5f, r.top + r.getHeight() * 0.272f);
                        starPath.lineTo(r.left + r.getWidth() * 0.228f, r.top + r.getHeight() * 0f);
                        starPath.lineTo(r.left + r.getWidth() * 0f, r.top + r.getHeight() * 0.228f);
                        starPath.lineTo(r.left + r.getWidth() * 0.272f, r.top + r.getHeight() * 0.5f);
                        starPath.lineTo(r.left + r.getWidth() * 0f, r.top + r.getHeight() * 0.772f);
                        starPath.lineTo(r.left + r.getWidth() * 0.228f, r.top + r.getHeight() * 1f);
                        starPath.lineTo(r.left + r.getWidth() * 0.5f, r.top + r.getHeight() * 0.728f);
                        starPath.lineTo(r.left + r.getWidth() * 0.772f, r.top + r.getHeight() * 1f);
                        starPath.lineTo(r.left + r.getWidth() * 1f, r.top + r.getHeight() * 0.772f);
                        starPath.lineTo(r.left + r.getWidth() * 0.728f, r.top + r.getHeight() * 0.5f);
                        starPath.lineTo(r.left + r.getWidth() * 1f, r.top + r.getHeight() * 0.228f);
                        starPath.lineTo(r.left + r.getWidth() * 0.772f, r.top + r.getHeight() * 0f);
                        starPath.close();
                        del.addPath(starPath);
                        // The top-right icon is two triangles, mirrored about the vertical centre
                        // of a square of side 1.3 × handleRadius.
                        final float x0a = selector.selected.bounds.right - (handleRadius * 1.3f / 2f);
                        final float y0a = selector.selected.bounds.top - (handleRadius * 1.3f / 2f);
                        final float x1a = selector.selected.bounds.right + (handleRadius * 1.3f / 2f);
                        final float y1a = selector.selected.bounds.top + (handleRadius * 1.3f / 2f);
                        Path f = new Path();
                        final FloatRect r1 = new FloatRect(x0a, y0a, x1a, y1a);
                        f.moveTo(r1.left + r1.getWidth() * 0f, r1.top + r1.getHeight() * 0.85f);
                        f.lineTo(r1.left + r1.getWidth() * 0.45f, r1.top + r1.getHeight() * 0.85f);
                        f.lineTo(r1.left + r1.getWidth() * 0.45f, r1.top + r1.getHeight() * 0f);
                        f.close();
                        f.moveTo(r1.left + r1.getWidth() * 1f, r1.top + r1.getHeight() * 0.85f);
                        f.lineTo(r1.left + r1.getWidth() * 0.55f, r1.top + r1.getHeight() * 0.85f);
                        f.lineTo(r1.left + r1.getWidth() * 0.55f, r1.top + r1.getHeight() * 0f);
                        f.close();
                        del.addPath(f);
                        // The bottom-left icon sits in a 1.4 × handleRadius square and is one
                        // closed outline that mixes straight segments with two cubic curves.
                        final float x0c = selector.selected.bounds.left - (handleRadius * 1.4f / 2f);
                        final float y0c = selector.selected.bounds.bottom - (handleRadius * 1.4f / 2f);
                        final float x1c = selector.selected.bounds.left + (handleRadius * 1.4f / 2f);
                        final float y1c = selector.selected.bounds.bottom + (handleRadius * 1.4f / 2f);
                        f = new Path();
                        final FloatRect r2 = new FloatRect(x0c, y0c, x1c, y1c);
                        f.moveTo(r2.left + r2.getWidth() * 0.27f, r2.top + r2.getHeight() * 0f);
                        f.lineTo(r2.left + r2.getWidth() * 0f, r2.top + r2.getHeight() * 0.364f);
                        f.lineTo(r2.left + r2.getWidth() * 0.133f, r2.top + r2.getHeight() * 0.364f);
                        f.cubicTo(r2.left + r2.getWidth() * 0.132f, r2.top + r2.getHeight() * 0.854f,
                                r2.left + r2.getWidth() * 0.593f, r2.top + r2.getHeight() * 0.866f,
                                r2.left + r2.getWidth() * 0.635f, r2.top + r2.getHeight() * 0.867f);
                        f.lineTo(r2.left + r2.getWidth() * 0.635f, r2.top + r2.getHeight() * 1f);
                        f.lineTo(r2.left + r2.getWidth() * 1f, r2.top + r2.getHeight() * 0.731f);
                        f.lineTo(r2.left + r2.getWidth() * 0.635f, r2.top + r2.getHeight() * 0.461f);
                        f.lineTo(r2.left + r2.getWidth() * 0.635f, r2.top + r2.getHeight() * 0.596f);
                        f.cubicTo(r2.left + r2.getWidth() * 0.62f, r2.top + r2.getHeight() * 0.596f,
                                r2.left + r2.getWidth() * 0.406f, r2.top + r2.getHeight() * 0.584f,
                                r2.left + r2.getWidth() * 0.402f, r2.top + r2.getHeight() * 0.364f);
                        f.lineTo(r2.left + r2.getWidth() * 0.54f, r2.top + r2.getHeight() * 0.364f);
                        f.lineTo(r2.left + r2.getWidth() * 0.27f, r2.top + r2.getHeight() * 0f);
                        f.close();
                        del.addPath(f);
                        // The bottom-right icon sits in a 1.1 × handleRadius square and is two
                        // triangles, one at the top-left and one reaching the bottom-right corner.
                        final float x0d = selector.selected.bounds.right - (handleRadius * 1.1f / 2f);
                        final float y0d = selector.selected.bounds.bottom - (handleRadius * 1.1f / 2f);
                        final float x1d = selector.selected.bounds.right + (handleRadius * 1.1f / 2f);
                        final float y1d = selector.selected.bounds.bottom + (handleRadius * 1.1f / 2f);
                        f = new Path();
                        final FloatRect r3 = new FloatRect(x0d, y0d, x1d, y1d);
                        f.moveTo(r3.left + r3.getWidth() * 0f, r3.top + r3.getHeight() * 0f);
                        f.lineTo(r3.left + r3.getWidth() * 0.191f, r3.top + r3.getHeight() * 0.707f);
                        f.lineTo(r3.left + r3.getWidth() * 0.715f, r3.top + r3.getHeight() * 0.189f);
                        f.lineTo(r3.left + r3.getWidth() * 0f, r3.top + r3.getHeight() * 0f);
                        f.close();
                        f.moveTo(r3.left + r3.getWidth() * 0.809f, r3.top + r3.getHeight() * 0.293f);
                        f.lineTo(r3.left + r3.getWidth() * 0.285f, r3.top + r3.getHeight() * 0.811f);
                        f.lineTo(r3.left + r3.getWidth() * 1f, r3.top + r3.getHeight() * 1f);
                        f.lineTo(r3.left + r3.getWidth() * 0.809f, r3.top + r3.getHeight() * 0.293f);
                        f.close();
                        del.addPath(f);
                        // The outline, handles and icons are all built unrotated and then rotated
                        // by the item's rotationX about its bounds, which keeps them aligned with
                        // the item.
                        PhotoUtils.rotatePath(selBox, selector.selected.rotationX, selector.selected.bounds.toRectF());
                        PhotoUtils.rotatePath(handles, selector.selected.rotationX, selector.selected.bounds.toRectF());
                        PhotoUtils.rotatePath(del, selector.selected.rotationX, selector.selected.bounds.toRectF());
                        // Widths are 3 dp and 2 dp divided by density because the canvas is
                        // already scaled by density, so after that scale they come out at about 3
                        // dp and 2 dp on screen.
                        final float borderWidth = PhotoUtils.dpToPx(3f / selector.density, selector.editor);
                        final Paint borderGrayPaint = new Paint();
                        borderGrayPaint.setStyle(Paint.Style.STROKE);
                        borderGrayPaint.setColor(Color.GRAY);
                        borderGrayPaint.setAntiAlias(true);
                        borderGrayPaint.setStrokeWidth(borderWidth);
                        final float borderWidthWhite = PhotoUtils.dpToPx(2f / selector.density, selector.editor);
                        final Paint borderWhitePaint = new Paint();
                        borderWhitePaint.setStyle(Paint.Style.STROKE);
                        borderWhitePaint.setColor(Color.WHITE);
                        borderWhitePaint.setAntiAlias(true);
                        borderWhitePaint.setStrokeWidth(borderWidthWhite);
                        final Paint fillGrayPaint = PhotoUtils.createFillPaint(Color.GRAY);
                        final Paint fillWhitePaint = PhotoUtils.createFillPaint(Color.WHITE);
                        // Gray is stroked first and the narrower white goes over it, leaving a
                        // thin gray rim on both sides of each white line.
                        canvas.drawPath(selBox, borderGrayPaint);
                        canvas.drawPath(selBox, borderWhitePaint);
                        canvas.drawPath(handles, borderGrayPaint);
                        canvas.drawPath(handles, borderWhitePaint);
                        // The handles then get a gray fill over their interiors, and the icons are
                        // filled white.
                        canvas.drawPath(handles, fillGrayPaint);
                        canvas.drawPath(del, fillWhitePaint);
                        // Only Sticker items get the extra ring at their anchor point, stroked
                        // gray and then white at the handle radius.
                        if (selector.selected instanceof Sticker) {
                            final Sticker selectedShape = (Sticker) selector.selected;
                            canvas.drawCircle(selectedShape.anchorX, selectedShape.anchorY, handleRadius, borderGrayPaint);
                            canvas.drawCircle(selectedShape.anchorX, selectedShape.anchorY, handleRadius, borderWhitePaint);
                        }
                    }
                }
                break;
        }
    }
}
