/*
 * Routes toolbar button clicks on the edit screen to a palette for the currently selected item.
 * The mode fixed at construction names the one item class it serves: 0 is TextSticker, 1 is
 * ImageSticker, 2 is ImageOverlayItem, and any other value is TextLayer. Each click is logged,
 * then the view id picks a palette. Most palettes are built by ToolPalettes, while the effect
 * palettes for image overlays and text layers are inflated here and wired to seek listeners that
 * write back into the item.
 */
package app.talk;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int mode;
    public final ToolPalettes palettes;
    public final TalkScreenEdit screen;
    public final LinearLayout layout;

    public ToolbarClickListener(final ToolPalettes toolPalettes, final TalkScreenEdit talkScreenEdit, final LinearLayout linearLayout, final int n) {
        this.mode = n;
        this.palettes = toolPalettes;
        this.screen = talkScreenEdit;
        this.layout = linearLayout;
    }

    @Override
    public final void onClick(final View view) {
        // Every branch calls getClass on screen.selector.selected, so a selection must exist; a
        // null selection throws NullPointerException.
        switch (this.mode) {
            case 0: {
                PhotoUtils.logViewSelection(this.screen.getClass().getSimpleName(), view, this.screen.getApplication());
                final OverlayItem overlayItem3 = this.screen.selector.selected;
                // The check compares exact classes, so a subclass of TextSticker is ignored and
                // the click does nothing.
                if (overlayItem3.getClass() == TextSticker.class) {
                    final TextSticker textSticker = (TextSticker)overlayItem3;
                    final int id3 = view.getId();
                    // Ids without a branch fall through silently.
                    if (id3 == R.id.btnBblText) {
                        ToolPalettes.showTextPalette(this.layout, this.screen, textSticker);
                    }
                    else if (id3 == R.id.btnBblShape) {
                        ToolPalettes.showShapePalette(this.palettes, this.layout, this.screen, textSticker);
                    }
                    else if (id3 == R.id.btnBblColor) {
                        ToolPalettes.showColorPalette(this.palettes, this.layout, this.screen, textSticker);
                    }
                    else if (id3 == R.id.btnBblEffect) {
                        ToolPalettes.showEffectPalette(this.palettes, this.layout, this.screen, textSticker);
                    }
                }
                return;
            }
            case 1: {
                PhotoUtils.logViewSelection(this.screen.getClass().getSimpleName(), view, this.screen.getApplication());
                final OverlayItem overlayItem2 = this.screen.selector.selected;
                if (overlayItem2.getClass() == ImageSticker.class) {
                    final ImageSticker imageSticker = (ImageSticker)overlayItem2;
                    final int id2 = view.getId();
                    // The shape, color and effect ids are shared with the TextSticker branch; the
                    // mode, not the id, decides which item type they act on.
                    if (id2 == R.id.btnBblImage) {
                        ToolPalettes.showImagePalette(this.layout, this.screen, imageSticker);
                    }
                    else if (id2 == R.id.btnBblShape) {
                        ToolPalettes.showShapePalette(this.palettes, this.layout, this.screen, imageSticker);
                    }
                    else if (id2 == R.id.btnBblColor) {
                        ToolPalettes.showColorPalette(this.palettes, this.layout, this.screen, imageSticker);
                    }
                    else if (id2 == R.id.btnBblEffect) {
                        ToolPalettes.showEffectPalette(this.palettes, this.layout, this.screen, imageSticker);
                    }
                }
                return;
            }
            case 2: {
                PhotoUtils.logViewSelection(this.screen.getClass().getSimpleName(), view, this.screen.getApplication());
                final OverlayItem overlayItem = this.screen.selector.selected;
                // Mode 2 handles only the image, effect and 3D rotation ids.
                if (overlayItem.getClass() == ImageOverlayItem.class) {
                    final ImageOverlayItem imageOverlayItem = (ImageOverlayItem)overlayItem;
                    final int id = view.getId();
                    if (id == R.id.btnBblImage) {
                        ToolPalettes.showImagePalette(this.layout, this.screen, imageOverlayItem);
                    }
                    else if (id == R.id.btnBblEffect) {
                        // The palette area is cleared and refilled from a layout before its views
                        // are looked up, so the findViewById call below finds the freshly inflated
                        // seek bar.
                        this.layout.removeAllViews();
                        this.screen.getLayoutInflater().inflate(R.layout.toolpalette_p_stickclipeffect, (ViewGroup)this.layout);
                        this.screen.generatorState.done = true;
                        ToolPalettes.hideSubPlaceholder(this.screen);
                        PhotoUtils.postDeferredUpdate(this.layout);
                        final SeekBar seekBar = this.screen.findViewById(R.id.sbSetOpacity);
                        // Max 175 with progress set to alpha minus 80 maps the bar onto alpha 80
                        // to 255, so alpha 255 shows as 175.
                        seekBar.setMax(175);
                        seekBar.setProgress(imageOverlayItem.alpha - 80);
                        // The listener is attached after setProgress, so placing the current value
                        // does not write back into the item.
                        seekBar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)new ProgressSeekListener(imageOverlayItem, seekBar, this.screen, 2));
                    }
                    else if (id == R.id.btnBblRotate3D) {
                        ToolPalettes.showRotation3dPalette(this.palettes, this.layout, this.screen, imageOverlayItem);
                    }
                }
                return;
            }
            default: {
                PhotoUtils.logViewSelection(this.screen.getClass().getSimpleName(), view, this.screen.getApplication());
                final OverlayItem item = this.screen.selector.selected;
                if (item.getClass() == TextLayer.class) {
                    final TextLayer textLayer = (TextLayer)item;
                    final int id4 = view.getId();
                    if (id4 == R.id.btnBblText) {
                        ToolPalettes.showTextPalette(this.layout, this.screen, textLayer);
                    }
                    else if (id4 == R.id.btnBblColor) {
                        ToolPalettes.showColorPalette(this.palettes, this.layout, this.screen, textLayer);
                    }
                    else if (id4 == R.id.btnBblEffect) {
                        this.layout.removeAllViews();
                        this.screen.getLayoutInflater().inflate(R.layout.toolpalette_p_sticktexteffect, (ViewGroup)this.layout);
                        this.screen.generatorState.done = true;
                        ToolPalettes.hideSubPlaceholder(this.screen);
                        PhotoUtils.postDeferredUpdate(this.layout);
                        // The current effect type is copied into PhotoUtils.brushOpacity, which
                        // the loop compares against to pick the highlighted entry.
                        PhotoUtils.brushOpacity = textLayer.effectType;
                        // Each option is at least 70 dp wide and 35 dp tall, converted to pixels
                        // for this screen.
                        final int itemWidth = PhotoUtils.dpToPx(70.0f, this.screen);
                        final int itemHeight = PhotoUtils.dpToPx(35.0f, this.screen);
                        final HorizontalScrollView scrollView = (HorizontalScrollView)this.screen.findViewById(R.id.hsvSelectEffect);
                        final String[] effectNames = this.screen.getResources().getStringArray(R.array.listTextEffect);
                        // Old option rows are removed first, so repeated clicks on the effect
                        // button do not stack rows.
                        scrollView.removeAllViews();
                        final LinearLayout effectRow = new LinearLayout(this.screen);
                        effectRow.setOrientation(LinearLayout.HORIZONTAL);
                        effectRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // One params object with a 1 px right margin is shared by every option
                        // view.
                        final ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 1, 0);
                        for (int i = 0; i < effectNames.length; i++) {
                            final TextView effectView = new TextView(this.screen);
                            effectView.setText(effectNames[i]);
                            effectView.setGravity(Gravity.CENTER);
                            effectView.setLayoutParams(params);
                            effectView.setHeight(itemHeight);
                            effectView.setMinWidth(itemWidth);
                            effectView.setTextColor(Color.BLACK);
                            effectView.setTextColor(this.screen.getColor(R.color.textColorPrimaryLight));
                            effectView.setBackgroundColor(this.screen.getColor(R.color.colorControlNormal));
                            // highlight the effect that is currently selected
                            if (i == PhotoUtils.brushOpacity - 1) {
                                effectView.setTextColor(this.screen.getColor(R.color.textColorPrimaryLight));
                                effectView.setBackgroundColor(this.screen.getColor(R.color.colorControlActivated));
                            }
                            // Each option's listener receives its index i, the row and the layer.
                            effectView.setOnClickListener(new OptionClickListener(effectRow, i, textLayer, this.screen, 0));
                            effectRow.addView(effectView);
                        }
                        scrollView.addView(effectRow);
                        // Scrolling is posted rather than run now, so it runs on a later pass of
                        // the UI thread, after the row has been added.
                        scrollView.post(new ScrollToCenter(scrollView, itemWidth, 2));
                        final SeekBar opacityBar = (SeekBar)this.screen.findViewById(R.id.sbSetOpacity);
                        opacityBar.setMax(175);
                        opacityBar.setProgress(textLayer.alpha - 80);
                        final SeekBar thicknessBar = (SeekBar)this.screen.findViewById(R.id.sbSetThickness);
                        thicknessBar.setMax(500);
                        // The stroke factor is stored in thousandths to fit the integer bar, so
                        // 0.123 becomes 123. TextBubbleSeekListener mode 1 divides by 1000 to
                        // reverse this.
                        thicknessBar.setProgress(Math.round(textLayer.strokeFactor * 1000.0f));
                        // Both listeners are attached after the initial setProgress calls, so
                        // loading the current values does not write them back.
                        opacityBar.setOnSeekBarChangeListener(new TextBubbleSeekListener(textLayer, opacityBar, this.screen, 0));
                        thicknessBar.setOnSeekBarChangeListener(new TextBubbleSeekListener(textLayer, thicknessBar, this.screen, 1));
                    }
                    else if (id4 == R.id.btnBblRotate3D) {
                        ToolPalettes.showRotation3dPalette(this.palettes, this.layout, this.screen, textLayer);
                    }
                }
                return;
            }
        }
    }
}
