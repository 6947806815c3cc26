/*
 * Turns touches on the canvas view into edits of overlay items, or into pan and pinch-zoom of the
 * view when nothing is selected. Each event is first mapped into canvas coordinates from the
 * canvas bounds, the measured view size, `zoom` and `panX`/`panY`. A first-finger down picks or
 * keeps a selection, records the baseline fields that later move events read, and may arm a
 * corner-handle gesture. Up events clear the gesture flags and can open a sub palette on a
 * repeated tap. Selection changes go through `selectItem` and `clearSelection`, which swap the
 * editor's tool palette layout and redraw the canvas view.
 */
package app.talk;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;

import java.io.Serializable;
import java.util.ArrayList;

public final class EditTouchHandler implements View.OnTouchListener, Serializable {
    /**
     * Selection as it stood when the current down began; later code compares it with `selected` to
     * tell a new selection from a repeated touch on the same item.
     */
    public OverlayItem previouslySelected;
    /**
     * Transient, so it is not written on serialization and is null after deserialization until
     * assigned; `onTouch`, `selectItem` and `clearSelection` all dereference it.
     */
    public transient TalkScreenEdit editor;
    public boolean dragging;
    /**
     * Center of the selected item's bounds at down; moves add the finger's travel to it, and
     * one-finger resize builds the new bounds at it.
     */
    public float offsetX;
    public float offsetY;
    public ShapeHost canvas;
    public ProgressState palette;
    /**
     * Set on down when the touch lands on the already selected item or selects one from nothing;
     * while true, moves shift a `Sticker` anchor instead of transforming the item, and a second
     * finger does not arm resize or rotate.
     */
    public boolean editingChild;
    public OverlayItem selected;
    public boolean rotating;
    /**
     * Item rotation at down or last up; every rotation gesture adds its angle delta to this value
     * instead of accumulating per event.
     */
    public float startRotation;
    /**
     * Angle between the two fingers when the second one went down.
     */
    public float startAngle;
    /**
     * Angle from the item's center to the touch at down; one-finger rotation subtracts it so the
     * item does not jump.
     */
    public float rotationOffset;
    public boolean resizing;
    /**
     * Item size at down or last up, the base that resize deltas are added to.
     */
    public float itemWidth;
    public float itemHeight;
    public float pinchCenterX;
    public float pinchCenterY;
    /**
     * Raw view coordinates of the previous pan event, not canvas coordinates.
     */
    public float lastX;
    public float lastY;
    /**
     * Pan offsets of the view, clamped so the zoomed content cannot move past its edges.
     */
    public float translateX;
    public float translateY;
    /**
     * View zoom factor, kept between 1 and 4 by the pinch code.
     */
    public float pinchScale;
    public float lastPinchScale;
    public float zoom;
    public float baseZoom;
    public float density;
    public float panX;
    public float panY;
    public int activePointerId;
    /**
     * True only after a down that went through the selection search; cleared once the finger moves
     * more than 1 canvas unit.
     */
    public boolean tapCandidate;
    public float downX;
    public float downY;
    public boolean flipPending;
    /**
     * Zero means no two-finger baseline yet, and every pinch branch skips its scaling while it
     * stays zero.
     */
    public float pinchStartDist;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Runs the view's click handling on every event, moves included.
        v.performClick();
        palette.getClass();
        FloatRect bounds = this.canvas.bounds;
        ArrayList<OverlayItem> items = this.canvas.items;

        // Uses the larger of the two canvas-to-view ratios; a 2000x1000 canvas in a 1000x400 view
        // gives 2.5 from the height and 2.0 from the width, so 2.5 is kept.
        float scale = bounds.getHeight() / v.getMeasuredHeight();
        float scaleX = bounds.getWidth() / v.getMeasuredWidth();
        if (!(scale > scaleX)) {
            scale = scaleX;
        }

        // Screen to canvas: x 100 with scale 2.5, zoom 2 and panX 10 gives 100*2.5/2-10 = 115.
        float touchX = (event.getX() * scale) / this.zoom - this.panX;
        float touchY = (event.getY() * scale) / this.zoom - this.panY;
        // Looked up on every event because both down and up handling act on the sub palette.
        LinearLayout subPalette = this.editor.findViewById(R.id.toolPaletteSubPlaceholder);

        // Down is handled in the else branch; every other action goes through this switch and
        // always returns true.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            switch (event.getActionMasked()) {
                default:
                    return true;
                // Only the move from one to exactly two fingers records the pinch baseline of
                // distance, midpoint, scale and angle; further fingers change nothing here.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (event.getPointerCount() == 2) {
                        this.pinchStartDist = PhotoUtils.distance(event.getX(0), event.getY(0),
                                event.getX(1), event.getY(1));

                        this.pinchCenterX = (event.getX(0) + event.getX(1)) / 2f;
                        this.pinchCenterY = (event.getY(0) + event.getY(1)) / 2f;
                        this.lastPinchScale = this.pinchScale;
                        this.startAngle = PhotoUtils.getAngle(event.getX(0), event.getY(0),
                                event.getX(1), event.getY(1));

                        if (!this.editingChild) {
                            this.resizing = true;
                            this.rotating = true;
                            return true;
                        }
                    }

                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    // Any finger lifting ends every gesture, even if another finger stays down;
                    // the item's current rotation and size then become the baseline for the next
                    // gesture.
                    this.pinchStartDist = 0f;
                    this.resizing = false;
                    this.rotating = false;
                    this.flipPending = false;
                    this.dragging = false;
                    if (this.selected != null) {
                        this.startRotation = this.selected.rotationX;
                        this.itemWidth = this.selected.bounds.getWidth();
                        this.itemHeight = this.selected.bounds.getHeight();

                        // Selection changed during this gesture, so the sub palette is hidden and
                        // may open again later.
                        if (this.previouslySelected != this.selected) {
                            ProgressState paletteProgress = this.palette;
                            paletteProgress.done = false;
                            PhotoUtils.slideOutLayout(subPalette);
                        }

                        // A plain tap on the already selected item opens its sub palette once.
                        if (this.previouslySelected == this.selected &&
                                !this.editingChild && this.tapCandidate) {
                            // `palette.done` lets the sub palette open only once until the
                            // selection changes. Classes are compared exactly, so a subclass of
                            // these four opens nothing; the palette gets the editor selector's
                            // item rather than `selected`.
                            if (!this.palette.done) {
                                this.palette.done = true;
                                if (this.selected.getClass() == TextSticker.class) {
                                    TalkScreenEdit edit = this.editor;
                                    edit.toolPalette.getClass();
                                    ToolPalettes.showTextPalette((LinearLayout) edit.findViewById(
                                            R.id.toolPaletteSubPlaceholder), edit,
                                            edit.selector.selected);
                                } else if (this.selected.getClass() == ImageSticker.class) {
                                    TalkScreenEdit edit = this.editor;
                                    edit.toolPalette.getClass();
                                    ToolPalettes.showImagePalette((LinearLayout) edit.findViewById(
                                            R.id.toolPaletteSubPlaceholder), edit,
                                            edit.selector.selected);
                                } else if (this.selected.getClass() == TextLayer.class) {
                                    TalkScreenEdit edit = this.editor;
                                    edit.toolPalette.getClass();
                                    ToolPalettes.showTextPalette((LinearLayout) edit.findViewById(
                                            R.id.toolPaletteSubPlaceholder), edit,
                                            edit.selector.selected);
                                } else if (this.selected.getClass() == ImageOverlayItem.class) {
                                    TalkScreenEdit edit = this.editor;
                                    edit.toolPalette.getClass();
                                    ToolPalettes.showImagePalette((LinearLayout) edit.findViewById(
                                            R.id.toolPaletteSubPlaceholder), edit,
                                            edit.selector.selected);
                                }
                            }
                        }
                    }

                    v.invalidate();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Tap tolerance in canvas units, measured on the larger axis: downX 100 and
                    // touchX 101.5 differ by 1.5, which ends the tap.
                    if (Math.max(Math.abs(this.downX - touchX), Math.abs(this.downY - touchY)) > 1f) {
                        this.tapCandidate = false;
                    }
                    if (this.selected != null) {
                        if (!this.editingChild) {
                            // Dragging is re-armed only while the first pointer is the one that
                            // went down.
                            if (this.activePointerId == event.getPointerId(0)) {
                                this.dragging = true;
                            }

                            // A plain move needs one finger, dragging on, and no handle gesture;
                            // anything else goes to the handle branches.
                            if (this.resizing || this.rotating || this.flipPending ||
                                    !this.dragging || event.getPointerCount() != 1) {
                                // The down and current points are both rotated by the negative
                                // item rotation, so the delta follows the item's own axes. It is
                                // doubled and added to the size, then clamped: itemWidth 200 with
                                // a 30 unit x delta gives 260 before the clamp. Width limits carry
                                // the 1.33 factor and height limits do not.
                                if (this.resizing && event.getPointerCount() == 1) {
                                    PointF topRight = PhotoUtils.rotatePointAround(touchX, touchY,
                                            -this.selected.rotationX, this.selected.bounds);
                                    PointF initialTopRight = PhotoUtils.rotatePointAround(
                                            this.downX, this.downY, -this.selected.rotationX,
                                            this.selected.bounds);

                                    float width = Math.min(Math.max(this.itemWidth +
                                            (topRight.x - initialTopRight.x) * 2f,
                                            PhotoUtils.scaleByMinSide(bounds,
                                                    this.selected.getDepth()) * 1.33f),
                                            PhotoUtils.scaleByMinSide(bounds, this.selected.getHeight()) * 1.33f);

                                    float height = Math.min(Math.max(this.itemHeight +
                                            (topRight.y - initialTopRight.y) * 2f,
                                            PhotoUtils.scaleByMinSide(bounds,
                                                    this.selected.getDepth())),
                                            PhotoUtils.scaleByMinSide(bounds, this.selected.getHeight()));
                                    this.selected.bounds = new FloatRect((int) this.offsetX,
                                            (int) this.offsetY, (int) width, (int) height, 0);
                                } else if ((this.resizing || this.rotating) &&
                                        event.getPointerCount() == 2) {
                                    float currentDist = PhotoUtils.distance(event.getX(0),
                                            event.getY(0), event.getX(1), event.getY(1));

                                    if (this.pinchStartDist > 0f) {
                                        float width = Math.min(Math.max(this.itemWidth +
                                                (currentDist - this.pinchStartDist),
                                                PhotoUtils.scaleByMinSide(bounds,
                                                        this.selected.getDepth()) * 1.33f),
                                                PhotoUtils.scaleByMinSide(bounds, this.selected.getHeight()) * 1.33f);

                                        float height = Math.min(Math.max(this.itemHeight +
                                                (currentDist - this.pinchStartDist),
                                                PhotoUtils.scaleByMinSide(bounds,
                                                        this.selected.getDepth())),
                                                PhotoUtils.scaleByMinSide(bounds, this.selected.getHeight()));

                                        this.selected.bounds = new FloatRect((int) touchX - this.downX + this.offsetX,
                                                (int) touchY - this.downY + this.offsetY, (int) width,
                                                (int) height, 0);

                                        float currentAngle = PhotoUtils.getAngle(event.getX(0),
                                                event.getY(0), event.getX(1), event.getY(1));
                                        float deltaAngle = currentAngle - this.startAngle;
                                        this.selected.setRotationX(this.startRotation + deltaAngle);
                                    }
                                } else if (this.rotating) {
                                    float centerX = this.selected.bounds.getCenterX();
                                    float centerY = this.selected.bounds.getCenterY();
                                    float currentAngle = PhotoUtils.getAngle(centerX,
                                            centerY, touchX, touchY);
                                    float deltaAngle = currentAngle - this.rotationOffset;
                                    this.selected.setRotationX(this.startRotation + deltaAngle);
                                }
                            } else {
                                // The grab offset is kept: offsetX 300, downX 280 and touchX 330
                                // place the item at 350.
                                this.selected.moveTo((int) (touchX - this.downX + this.offsetX),
                                        (int) (touchY - this.downY + this.offsetY));
                            }
                        } else if (this.selected instanceof Sticker) {
                            Sticker child = (Sticker) this.selected;
                            child.anchorX = (int) touchX;
                            child.anchorY = (int) touchY;
                        }

                        // Runs after every item change in this move, so no branch can leave an
                        // item outside the limits this call enforces.
                        this.selected.clampToBounds(0.66f);
                        v.invalidate();
                        return true;
                    }

                    // With no selection one finger pans the view, clamped to plus or minus
                    // width*(pinchScale-1)/2. A 1000 wide view at pinchScale 2 allows -500..500,
                    // and at pinchScale 1 both limits are 0, so nothing moves.
                    if (event.getPointerCount() == 1 && this.dragging) {
                        float x = event.getX();
                        float y = event.getY();
                        float minTranslateX = v.getWidth() * (1f - this.pinchScale) / 2f;
                        float maxTranslateX = v.getWidth() * (this.pinchScale - 1f) / 2f;
                        this.translateX = Math.min(Math.max(this.translateX + x - this.lastX,
                                minTranslateX), maxTranslateX);

                        float minTranslateY = v.getHeight() * (1f - this.pinchScale) / 2f;
                        float maxTranslateY = v.getHeight() * (this.pinchScale - 1f) / 2f;
                        this.translateY = Math.min(Math.max(this.translateY + y - this.lastY,
                                minTranslateY), maxTranslateY);

                        this.lastX = x;
                        this.lastY = y;
                        v.invalidate();
                        return true;
                    }

                    // Scale is multiplied by the spacing ratio and clamped to 1..4. The midpoint's
                    // travel is added, and a term proportional to the scale change pulls content
                    // toward the fingers: scale 1, spacing 200 to 300 gives 1.5 with zoomFactor
                    // 0.5, and a midpoint at the screen center adds no extra shift.
                    if (event.getPointerCount() == 2) {
                        float centerX = (event.getX(0) + event.getX(1)) / 2f;
                        float centerY = (event.getY(0) + event.getY(1)) / 2f;
                        float screenCenterX = v.getWidth() / 2f;
                        float screenCenterY = v.getHeight() / 2f;
                        float currentDist = PhotoUtils.distance(event.getX(0), event.getY(0),
                                event.getX(1), event.getY(1));

                        if (this.pinchStartDist > 0f) {
                            this.pinchScale = Math.min(Math.max(this.pinchScale * currentDist / this.pinchStartDist, 1f), 4f);
                            float scaleChange = this.pinchScale / this.lastPinchScale;
                            float zoomFactor = scaleChange - 1f;
                            float deltaX = centerX - this.pinchCenterX;
                            float newX = this.translateX + deltaX + (screenCenterX - centerX) * zoomFactor;
                            float minX = screenCenterX * (1f - this.pinchScale);
                            float maxX = screenCenterX * (this.pinchScale - 1f);
                            this.translateX = Math.min(Math.max(newX, minX), maxX);
                            float deltaY = centerY - this.pinchCenterY;
                            float newY = this.translateY + deltaY + (screenCenterY - centerY) * zoomFactor;
                            float minY = screenCenterY * (1f - this.pinchScale);
                            float maxY = screenCenterY * (this.pinchScale - 1f);
                            this.translateY = Math.min(Math.max(newY, minY), maxY);
                        }

                        // The baseline moves to this event, even when no scaling ran, so each
                        // ratio covers only the step since the previous move.
                        this.pinchCenterX = centerX;
                        this.pinchCenterY = centerY;
                        this.pinchStartDist = currentDist;
                        this.lastPinchScale = this.pinchScale;
                        v.invalidate();
                    }

                    return true;
            }
        } else {
            // A new touch cancels any running sub palette animation before selection logic may
            // slide it again.
            subPalette.clearAnimation();
            this.activePointerId = event.getPointerId(0);
            // Touch radius of the corner handles, widened with the zoom level.
            float radius = this.baseZoom / this.density;
            // With zoom 3 the radius grows by 1+(3-1)/5 = 1.4.
            float adjustedRadius = radius * (1f + (this.zoom - 1f) / 5f);
            this.downX = touchX;
            this.downY = touchY;
            this.lastX = event.getX();
            this.lastY = event.getY();
            // Every down re-arms dragging; the pan path reads raw view coordinates from
            // lastX/lastY.
            this.dragging = true;
            // Must be taken before any selection change below, since the later branches and the up
            // handler compare against it.
            this.previouslySelected = this.selected;
            this.editingChild = false;

            OverlayItem clicked = null;
            // Searched from the end of the list, so the last item drawn over the others wins.
            for (int i = items.size() - 1; i >= 0; i--) {
                OverlayItem current = items.get(i);
                if (current.hitTest(touchX, touchY, adjustedRadius)) {
                    clicked = current;
                    break;
                }
            }

            // Runs when the touch misses every item or hits an item other than the selection; a
            // touch on the selected item itself goes to the else branch instead.
            if (clicked == null || this.selected != clicked) {
                // A touch on a corner handle keeps the current selection.
                if (this.selected == null || !(PhotoUtils.isPointInside(touchX, touchY,
                        this.selected.bounds.right, this.selected.bounds.bottom, adjustedRadius, this.selected) ||
                        PhotoUtils.isPointInside(touchX, touchY, this.selected.bounds.left,
                                this.selected.bounds.bottom, adjustedRadius, this.selected) ||
                        PhotoUtils.isPointInside(touchX, touchY, this.selected.bounds.left,
                                this.selected.bounds.top, adjustedRadius, this.selected) ||
                        PhotoUtils.isPointInside(touchX, touchY, this.selected.bounds.right,
                                this.selected.bounds.top, adjustedRadius, this.selected))) {
                    // Second search uses `containsPoint` with no handle radius; finding nothing
                    // passes null to `selectItem`, which clears the selection.
                    OverlayItem touched = null;
                    for (int i = items.size() - 1; i >= 0; i--) {
                        OverlayItem current = items.get(i);
                        if (current.containsPoint(touchX, touchY)) {
                            touched = current;
                            break;
                        }
                    }

                    selectItem(touched);
                    this.tapCandidate = true;
                }
            } else {
                canvas.moveToFront(this.selected);
                this.editingChild = true;
            }

            // With nothing selected yet, the radius-based search may still pick an item, which is
            // then selected, moved to front and put in child editing.
            if (this.selected == null) {
                clicked = null;
                for (int i = items.size() - 1; i >= 0; i--) {
                    OverlayItem current = items.get(i);
                    if (current.hitTest(touchX, touchY, adjustedRadius)) {
                        clicked = current;
                        break;
                    }
                }

                selectItem(clicked);
                if (this.selected != null) {
                    this.canvas.moveToFront(this.selected);
                    this.editingChild = true;
                } else {
                    v.invalidate();
                }
            } else {
                // Baseline for the move, resize and rotation branches of later move events.
                this.offsetX = this.selected.bounds.getCenterX();
                this.offsetY = this.selected.bounds.getCenterY();
                this.itemWidth = this.selected.bounds.getWidth();
                this.itemHeight = this.selected.bounds.getHeight();
                this.selected.getWidth();
                this.startRotation = this.selected.rotationX;
                this.rotationOffset = PhotoUtils.getAngle(
                        this.selected.bounds.getCenterX(),
                        this.selected.bounds.getCenterY(), touchX, touchY);
                this.canvas.moveToFront(this.selected);
                // Handles act only when this touch kept the selection and is not child editing, so
                // the first touch on an item only selects it.
                if (this.previouslySelected != this.selected || this.editingChild) {
                    v.invalidate();
                    return true;
                }

                // Corner handles: bottom-right resizes, bottom-left rotates,
                // top-left removes the item, top-right toggles its flag.
                if (PhotoUtils.isPointInside(touchX, touchY, this.selected.bounds.right,
                        this.selected.bounds.bottom, adjustedRadius, this.selected)) {
                    this.resizing = true;
                } else if (PhotoUtils.isPointInside(touchX, touchY, this.selected.bounds.left,
                        this.selected.bounds.bottom, adjustedRadius, this.selected)) {
                    this.rotating = true;
                } else if (PhotoUtils.isPointInside(touchX, touchY, this.selected.bounds.left,
                        this.selected.bounds.top, adjustedRadius, this.selected)) {
                    // The item leaves the list before the selection is cleared and the options
                    // menu is refreshed.
                    items.remove(this.selected);
                    this.clearSelection();
                    this.editor.invalidateOptionsMenu();
                } else if (PhotoUtils.isPointInside(touchX, touchY, this.selected.bounds.right,
                        this.selected.bounds.top, adjustedRadius, this.selected)) {
                    // Blocks dragging for the rest of the gesture and toggles the item's own
                    // `selected` flag.
                    this.flipPending = true;
                    this.selected.selected = this.selected.selected ^ true;
                }

                v.invalidate();
            }

            return true;
        }
    }

    /**
     * A null item clears the selection. The same item as `previouslySelected` only sets
     * `selected`, with no palette change or redraw. A new item shows the palette layout for its
     * exact class, or the main palette for any other class.
     */
    public final void selectItem(OverlayItem newSelectedItem) {
        if (newSelectedItem != null) {
            this.selected = newSelectedItem;
            if (newSelectedItem != this.previouslySelected) {
                if (newSelectedItem.getClass() == TextSticker.class) {
                    TalkScreenEdit edit = this.editor;
                    edit.toolPalette.showPalette(edit, R.layout.toolpalette_m_bbltext);
                } else if (newSelectedItem.getClass() == ImageSticker.class) {
                    TalkScreenEdit edit = this.editor;
                    edit.toolPalette.showPalette(edit, R.layout.toolpalette_m_bblclip);
                } else if (newSelectedItem.getClass() == ImageOverlayItem.class) {
                    TalkScreenEdit edit = this.editor;
                    edit.toolPalette.showPalette(edit, R.layout.toolpalette_m_stickclip);
                } else if (newSelectedItem.getClass() == TextLayer.class) {
                    TalkScreenEdit edit = this.editor;
                    edit.toolPalette.showPalette(edit, R.layout.toolpalette_m_sticktext);
                } else {
                    TalkScreenEdit edit = this.editor;
                    edit.toolPalette.showPalette(edit, R.layout.toolpalette_main);
                }

                this.editor.canvasView.invalidate();
                return;
            }
        } else {
            clearSelection();
        }

    }

    /**
     * Resets to the main palette and redraws even when nothing was selected.
     */
    public final void clearSelection() {
        this.selected = null;
        TalkScreenEdit edit = this.editor;
        edit.toolPalette.showPalette(edit, R.layout.toolpalette_main);
        this.editor.canvasView.invalidate();
    }
}
