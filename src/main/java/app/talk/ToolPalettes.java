/*
 * Builds and swaps the tool palettes of the talk-screen editor. showPalette slides a main toolbar
 * layout into the top placeholder, and bindPaletteButtons attaches click listeners to that
 * toolbar's buttons. The static show methods fill the sub-placeholder with a panel for one overlay
 * item and bind its seek bars, option rows and inputs to listener objects. The flag
 * editor.generatorState.done records that a sub-palette is open, and closeSubPalette slides it out
 * and clears the flag. Static PhotoUtils fields carry the item's current values, such as colors,
 * brush size, tool and font index, which decide which option each panel highlights.
 */
package app.talk;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;

import java.io.Serializable;

public final class ToolPalettes implements Serializable {
    /**
     * Layout resource id from the last showPalette call; it is stored even when that id matches
     * none of the known toolbars.
     */
    public int currentLayout;

    /**
     * Fills the sub-placeholder with two rotation bars and a reset button. Every sub-palette
     * method starts with the same steps: clear the layout, inflate the panel into it, set the open
     * flag, hide the sub-placeholder, then post the deferred update.
     */
    public static void showRotation3dPalette(ToolPalettes palettes, LinearLayout layout, TalkScreenEdit editor, BaseOverlayItem target) {
        layout.removeAllViews();
        editor.getLayoutInflater().inflate(R.layout.toolpalette_p_rotation3d, layout);
        // Marks a sub-palette as open, so a later closeSubPalette slides the sub-placeholder out.
        editor.generatorState.done = true;
        // INVISIBLE hides the sub-placeholder but keeps its space in the layout, unlike GONE.
        hideSubPlaceholder(editor);
        PhotoUtils.postDeferredUpdate(layout);

        SeekBar rotateX = (SeekBar) editor.findViewById(R.id.sbSetRotate3DX);
        SeekBar rotateY = (SeekBar) editor.findViewById(R.id.sbSetRotate3DY);
        ImageView reset = (ImageView) editor.findViewById(R.id.ivResetRotation);
        float threshold = TalkScreenEdit.cloudLineThickness;

        rotateX.setMax(160);
        // Each bar shows the angle shifted by 80 within a range of 0 to 160. For example, a
        // rotation of 0 gives progress 80 and a rotation of -80 gives 0. This bar reads rotationY.
        rotateX.setProgress(((int) target.rotationY + 80) % 360);
        rotateX.setOnSeekBarChangeListener(new BubbleSeekListener(target, rotateX, editor, 0));

        rotateY.setMax(160);
        // This second bar reads rotationZ. Both bars take the same shifted value.
        rotateY.setProgress(((int) target.rotationZ + 80) % 360);
        rotateY.setOnSeekBarChangeListener(new BubbleSeekListener(target, rotateY, editor, 1));

        // The reset listener gets both bars, so it can move them as well as the item.
        reset.setOnClickListener(new controls.RotationResetListener(target, rotateX, rotateY, editor));
    }

    /**
     * Builds the bubble effect panel: a scrollable row of effect names followed by opacity and
     * thickness bars.
     */
    public static void showEffectPalette(ToolPalettes palettes, LinearLayout layout, TalkScreenEdit editor, Sticker target) {
        layout.removeAllViews();
        editor.getLayoutInflater().inflate(R.layout.toolpalette_p_bbleffect, layout);
        editor.generatorState.done = true;
        hideSubPlaceholder(editor);
        PhotoUtils.postDeferredUpdate(layout);

        // fillMode is compared below as index + 1. For example, fillMode 3 highlights the third
        // entry, at index 2, and fillMode 0 highlights no entry.
        PhotoUtils.brushSize = target.fillMode;
        int itemWidth = PhotoUtils.dpToPx(70.0F, editor);
        int itemHeight = PhotoUtils.dpToPx(35.0F, editor);

        HorizontalScrollView scrollView = (HorizontalScrollView) editor.findViewById(R.id.hsvSelectEffect);
        String[] items = editor.getResources().getStringArray(R.array.listCloudEffect);
        scrollView.removeAllViews();

        LinearLayout container = new LinearLayout(editor);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // One params object is shared by every item. Its 1-pixel right margin leaves a thin gap
        // between neighbouring items.
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 1, 0);

        for (int i = 0; i < items.length; i++) {
            TextView item = new TextView(editor);
            item.setText(items[i]);
            item.setGravity(Gravity.CENTER);
            item.setLayoutParams(params);
            item.setHeight(itemHeight);
            item.setMinWidth(itemWidth);
            item.setTextColor(Color.BLACK);
            item.setTextColor(editor.getColor(R.color.textColorPrimaryLight));
            item.setBackgroundColor(editor.getColor(R.color.colorControlNormal));
            
            if (i == PhotoUtils.brushSize - 1) {
                item.setTextColor(editor.getColor(R.color.textColorPrimaryLight));
                item.setBackgroundColor(editor.getColor(R.color.colorControlActivated));
            }
            
            // The listener gets the container and the item's index, so a click can tell which
            // entry was chosen. Kind 1 selects the effect behaviour.
            item.setOnClickListener(new OptionClickListener(container, i, target, editor, 1));
            container.addView(item);
        }
        scrollView.addView(container);
        // Posting delays the scroll until after the new row is laid out, when item widths are
        // known.
        scrollView.post(new ScrollToCenter(scrollView, itemWidth, 0));

        SeekBar alphaSeek = (SeekBar) editor.findViewById(R.id.sbSetOpacity);
        alphaSeek.setMax(175);
        // Progress is alpha minus 80, so the range of 0 to 175 covers alpha 80 to 255. For
        // example, alpha 255 gives 175.
        alphaSeek.setProgress(target.alpha - 80);

        SeekBar thickSeek = (SeekBar) editor.findViewById(R.id.sbSetThickness);
        thickSeek.setMax(Math.round(20.0F));
        FloatRect bounds = target.page.bounds;
        float strokeWidth = Math.max(target.strokeWidth, 0.0F);
        float minSide = Math.min(bounds.getWidth(), bounds.getHeight());
        // Progress is the stroke width as a fraction of the page's shorter side, times 1000. For
        // example, stroke 5 on a 400 by 600 page gives 5 / 400 = 0.0125, which becomes 12.5 and
        // rounds to 13. A negative stroke counts as 0, and a page with a zero side gives 0.
        thickSeek.setProgress(Math.round(((minSide > 0.0F ? strokeWidth / minSide : 0.0F) - 0.0F) * 1000.0F));

        // Listeners are attached only after both bars have their starting progress, so setting
        // that progress fires no callback.
        alphaSeek.setOnSeekBarChangeListener(new ProgressSeekListener(target, alphaSeek, editor, 0));
        thickSeek.setOnSeekBarChangeListener(new ProgressSeekListener(target, thickSeek, editor, 1));
    }

    /**
     * Shows the five bubble shape buttons for a sticker.
     */
    public static void showShapePalette(ToolPalettes palettes, LinearLayout layout, TalkScreenEdit editor, Sticker target) {
        layout.removeAllViews();
        editor.getLayoutInflater().inflate(R.layout.toolpalette_p_bblshape, layout);
        editor.generatorState.done = true;
        hideSubPlaceholder(editor);
        PhotoUtils.postDeferredUpdate(layout);

        ImageButton talkBtn = (ImageButton) editor.findViewById(R.id.btnBubbleTalk);
        ImageButton thinkBtn = (ImageButton) editor.findViewById(R.id.btnBubbleThink);
        ImageButton screamBtn = (ImageButton) editor.findViewById(R.id.btnBubbleScream);
        ImageButton curvedBtn = (ImageButton) editor.findViewById(R.id.btnBubbleTalkCurved);
        ImageButton rectBtn = (ImageButton) editor.findViewById(R.id.btnBubbleTalkRect);

        // One listener object, kind 4, serves all five shape buttons.
        ToolClickListener listener = new ToolClickListener(target, editor, 4);
        talkBtn.setOnClickListener(listener);
        thinkBtn.setOnClickListener(listener);
        screamBtn.setOnClickListener(listener);
        curvedBtn.setOnClickListener(listener);
        rectBtn.setOnClickListener(listener);
    }

    /**
     * Builds the color panel for the item and a button that switches between its two colors.
     */
    public static void showColorPalette(ToolPalettes palettes, LinearLayout layout, TalkScreenEdit editor, OverlayItem target) {
        layout.removeAllViews();
        editor.getLayoutInflater().inflate(R.layout.toolpalette_p_color, layout);
        editor.generatorState.done = true;
        hideSubPlaceholder(editor);
        PhotoUtils.postDeferredUpdate(layout);

        // Stickers and text layers map their colors the other way round. For a Sticker, emptyColor
        // is the fill and defaultColor is the stroke. For a TextLayer, emptyColor is the stroke
        // and defaultColor is the fill. Any other type keeps whatever values the two fields
        // already held.
        if (target instanceof Sticker) {
            Sticker shape = (Sticker) target;
            PhotoUtils.emptyColor = shape.fillColor;
            PhotoUtils.defaultColor = shape.strokeColor;
        } else if (target instanceof TextLayer) {
            TextLayer text = (TextLayer) target;
            PhotoUtils.emptyColor = text.strokeColor;
            PhotoUtils.defaultColor = text.fillColor;
        }

        int itemWidth = PhotoUtils.dpToPx(50.0F, editor);
        int itemHeight = PhotoUtils.dpToPx(40.0F, editor);

        LinearLayout colorLayout = (LinearLayout) editor.findViewById(R.id.llSelectColor);
        TextView swapBtn = (TextView) editor.findViewById(R.id.tvSelectBackFore);
        // This EditText is created GONE and is not added to any layout here. It is only passed to
        // populateColorPalette and to the click listener.
        EditText dummyInput = new EditText(editor);
        dummyInput.setVisibility(View.GONE);

        PhotoUtils.populateColorPalette(target, true, dummyInput, colorLayout, swapBtn, itemWidth, itemHeight, editor);

        TextView swapCap = (TextView) editor.findViewById(R.id.tvCaptionBackFore);
        swapBtn.setHeight(itemHeight);
        swapBtn.setWidth(itemWidth);
        swapBtn.setText(editor.getResources().getString(R.string.dial_editcloud_f));
        // The button shows defaultColor as its text and emptyColor as its background, so both
        // current colors are visible at once.
        swapBtn.setTextColor(PhotoUtils.defaultColor);
        swapBtn.setBackgroundColor(PhotoUtils.emptyColor);

        // The listener gets every piece the panel was built from, so it can rebuild the row after
        // a switch.
        swapBtn.setOnClickListener(new ToggleEditClickListener(swapBtn, editor, swapCap, target, dummyInput, colorLayout, itemWidth, itemHeight));
    }

    /**
     * Does nothing unless a sub-palette is open, so repeated calls are harmless. Closing clears
     * the flag so the next call is skipped too.
     */
    public static void closeSubPalette(TalkScreenEdit editor) {
        if (editor.generatorState.done) {
            LinearLayout subPlace = editor.findViewById(R.id.toolPaletteSubPlaceholder);
            PhotoUtils.slideOutLayout(subPlace);
            editor.generatorState.done = false;
        }
    }

    /**
     * Slides the requested main toolbar in, unless a view with its root id is already on screen,
     * in which case nothing changes. Any open sub-palette is closed first. The main layout is
     * found by R.id.toolpalette_main, and each other toolbar by its matching toolpalette_s_ id.
     */
    public final void showPalette(TalkScreenEdit editor, int legacy) {
        this.currentLayout = legacy;
        LinearLayout topPlace = editor.findViewById(R.id.toolPalettePlaceholder);
        
        if (legacy == R.layout.toolpalette_main) {
            if (editor.findViewById(R.id.toolpalette_main) == null) {
                closeSubPalette(editor);
                PhotoUtils.slideInLayout(R.layout.toolpalette_main, topPlace, editor);
            }
        } else if (legacy == R.layout.toolpalette_m_bbltext) {
            if (editor.findViewById(R.id.toolpalette_s_bbltext) == null) {
                closeSubPalette(editor);
                PhotoUtils.slideInLayout(R.layout.toolpalette_m_bbltext, topPlace, editor);
            }
        } else if (legacy == R.layout.toolpalette_m_bblclip) {
            if (editor.findViewById(R.id.toolpalette_s_bblclip) == null) {
                closeSubPalette(editor);
                PhotoUtils.slideInLayout(R.layout.toolpalette_m_bblclip, topPlace, editor);
            }
        } else if (legacy == R.layout.toolpalette_m_stickclip) {
            if (editor.findViewById(R.id.toolpalette_s_stickclip) == null) {
                closeSubPalette(editor);
                PhotoUtils.slideInLayout(R.layout.toolpalette_m_stickclip, topPlace, editor);
            }
        } else if (legacy == R.layout.toolpalette_m_sticktext) {
            if (editor.findViewById(R.id.toolpalette_s_sticktext) == null) {
                closeSubPalette(editor);
                PhotoUtils.slideInLayout(R.layout.toolpalette_m_sticktext, topPlace, editor);
            }
        } else if (legacy == R.layout.toolpalette_m_photo) {
            if (editor.findViewById(R.id.toolpalette_s_photo) == null) {
                closeSubPalette(editor);
                PhotoUtils.slideInLayout(R.layout.toolpalette_m_photo, topPlace, editor);
            }
        }
    }

    /**
     * Looks the sub-placeholder up again on each call instead of keeping a reference to it.
     */
    public static void hideSubPlaceholder(TalkScreenEdit editor) {
        LinearLayout subPlace = editor.findViewById(R.id.toolPaletteSubPlaceholder);
        subPlace.setVisibility(View.INVISIBLE);
    }

    /**
     * Attaches one shared listener to each button found for the given toolbar. A button missing
     * from the layout is skipped through the null checks.
     */
    public final void bindPaletteButtons(TalkScreenEdit editor, int legacy, View sourceView) {
        if (sourceView == null) {
            // With no source view given, the search covers the whole window's decor view.
            sourceView = editor.getWindow().getDecorView();
        }
        LinearLayout subPlace = editor.findViewById(R.id.toolPaletteSubPlaceholder);

        if (legacy == R.layout.toolpalette_main) {
            Button bubbleAdd = sourceView.findViewById(R.id.btnBubbleAdd);
            Button imgBubbleAdd = sourceView.findViewById(R.id.btnImgBubbleAdd);
            Button clipartAdd = sourceView.findViewById(R.id.btnStickerClipartAdd);
            Button textAdd = sourceView.findViewById(R.id.btnStickerTextAdd);
            Button photoModify = sourceView.findViewById(R.id.btnPhotoModify);

            // The main toolbar uses ToolClickListener kind 2 with this palette object. The four
            // item toolbars below use ToolbarClickListener kinds 0 to 3, and the photo toolbar
            // uses ToolClickListener with the sub-placeholder.
            ToolClickListener listener = new ToolClickListener(this, 2, editor);
            if (bubbleAdd != null) bubbleAdd.setOnClickListener(listener);
            if (imgBubbleAdd != null) imgBubbleAdd.setOnClickListener(listener);
            if (clipartAdd != null) clipartAdd.setOnClickListener(listener);
            if (textAdd != null) textAdd.setOnClickListener(listener);
            if (photoModify != null) photoModify.setOnClickListener(listener);

        } else if (legacy == R.layout.toolpalette_m_bbltext) {
            Button bBltext = sourceView.findViewById(R.id.btnBblText);
            Button bBlshape = sourceView.findViewById(R.id.btnBblShape);
            Button bBlCol = sourceView.findViewById(R.id.btnBblColor);
            Button bBleff = sourceView.findViewById(R.id.btnBblEffect);

            // Kind 0 handles the text-bubble toolbar. Its buttons and the sub-placeholder go to
            // the listener, which fills the sub-palettes.
            ToolbarClickListener listener = new ToolbarClickListener(this, editor, subPlace, 0);
            if (bBltext != null) bBltext.setOnClickListener(listener);
            if (bBlshape != null) bBlshape.setOnClickListener(listener);
            if (bBlCol != null) bBlCol.setOnClickListener(listener);
            if (bBleff != null) bBleff.setOnClickListener(listener);

        } else if (legacy == R.layout.toolpalette_m_bblclip) {
            Button bBlimg = sourceView.findViewById(R.id.btnBblImage);
            Button bBlshape = sourceView.findViewById(R.id.btnBblShape);
            Button bBlCol = sourceView.findViewById(R.id.btnBblColor);
            Button bBleff = sourceView.findViewById(R.id.btnBblEffect);

            // Kind 1 is the image-bubble toolbar. It has an image button in place of the text
            // button.
            ToolbarClickListener listener = new ToolbarClickListener(this, editor, subPlace, 1);
            if (bBlimg != null) bBlimg.setOnClickListener(listener);
            if (bBlshape != null) bBlshape.setOnClickListener(listener);
            if (bBlCol != null) bBlCol.setOnClickListener(listener);
            if (bBleff != null) bBleff.setOnClickListener(listener);
        } else if (legacy == R.layout.toolpalette_m_stickclip) {
            Button bBlimg = sourceView.findViewById(R.id.btnBblImage);
            Button bBleff = sourceView.findViewById(R.id.btnBblEffect);
            Button btnRotate = sourceView.findViewById(R.id.btnBblRotate3D);

            // Kind 2 is the clipart-sticker toolbar, with image, effect and 3D rotation buttons.
            ToolbarClickListener listener = new ToolbarClickListener(this, editor, subPlace, 2);
            if (bBlimg != null) bBlimg.setOnClickListener(listener);
            if (bBleff != null) bBleff.setOnClickListener(listener);
            if (btnRotate != null) btnRotate.setOnClickListener(listener);

        } else if (legacy == R.layout.toolpalette_m_sticktext) {
            Button bBltext = sourceView.findViewById(R.id.btnBblText);
            Button bBlCol = sourceView.findViewById(R.id.btnBblColor);
            Button bBleff = sourceView.findViewById(R.id.btnBblEffect);
            Button btnRotate = sourceView.findViewById(R.id.btnBblRotate3D);

            // Kind 3 is the text-sticker toolbar.
            ToolbarClickListener listener = new ToolbarClickListener(this, editor, subPlace, 3);
            if (bBltext != null) bBltext.setOnClickListener(listener);
            if (bBlCol != null) bBlCol.setOnClickListener(listener);
            if (bBleff != null) bBleff.setOnClickListener(listener);
            if (btnRotate != null) btnRotate.setOnClickListener(listener);

        } else if (legacy == R.layout.toolpalette_m_photo) {
            Button frameBtn = sourceView.findViewById(R.id.btnFrameSet);
            Button filterBtn = sourceView.findViewById(R.id.btnPhotoFilter);
            Button rotateBtn = sourceView.findViewById(R.id.btnPhotoRotate);

            ToolClickListener listener = new ToolClickListener(this, editor, subPlace);
            if (frameBtn != null) frameBtn.setOnClickListener(listener);
            if (filterBtn != null) filterBtn.setOnClickListener(listener);
            if (rotateBtn != null) rotateBtn.setOnClickListener(listener);
        }
    }

    /**
     * Fills the sub-placeholder with a two-row grid of icons, scrolled to the item's current icon.
     */
    public static void showImagePalette(LinearLayout subPlace, TalkScreenEdit editor, OverlayItem target) {
        subPlace.removeAllViews();
        editor.getLayoutInflater().inflate(R.layout.toolpalette_p_image, subPlace);
        editor.generatorState.done = true;
        hideSubPlaceholder(editor);
        PhotoUtils.postDeferredUpdate(subPlace);

        // The classes are compared exactly, so a subclass of either type leaves selectedTool
        // unchanged.
        if (target.getClass() == ImageSticker.class) {
            PhotoUtils.selectedTool = ((ImageSticker) target).frameIndex;
        } else if (target.getClass() == ImageOverlayItem.class) {
            PhotoUtils.selectedTool = ((ImageOverlayItem) target).index;
        }

        // Two rows that scroll sideways, since a GridLayoutManager's span count means rows when
        // its orientation is horizontal.
        GridLayoutManager layoutManager = new GridLayoutManager(editor, 2, RecyclerView.HORIZONTAL, false);
        RecyclerView grid = subPlace.findViewById(R.id.recyViewImage);
        grid.setLayoutManager(layoutManager);

        StickerAdapter adapter = new StickerAdapter();
        adapter.scale = 0.0F;
        adapter.editor = editor;
        adapter.overlayItem = target;
        adapter.scale = editor.getResources().getDimension(R.dimen.browser_itemwidth);

        // The grid always shows the first 96 icons
        Integer[] tags = new Integer[96];
        // Needs at least 96 entries in PhotoUtils.svgIcons, or an ArrayIndexOutOfBoundsException
        // is thrown.
        for (int i = 0; i < 96; i++) {
            tags[i] = PhotoUtils.svgIcons[i].iconId;
        }
        adapter.sizes = tags;

        grid.setAdapter(adapter);
        grid.setItemAnimator(new DefaultItemAnimator());
        // Brings the current icon into view. Its position is the index read above.
        grid.scrollToPosition(PhotoUtils.selectedTool);
    }

    /**
     * Fills the sub-placeholder with a text input and a scrollable row of typefaces, each name
     * drawn in its own font.
     */
    public static void showTextPalette(LinearLayout subPlace, TalkScreenEdit editor, OverlayItem target) {
        subPlace.removeAllViews();
        editor.getLayoutInflater().inflate(R.layout.toolpalette_p_text, subPlace);
        editor.generatorState.done = true;
        hideSubPlaceholder(editor);
        PhotoUtils.postDeferredUpdate(subPlace);

        EditText input = (EditText) editor.findViewById(R.id.etInput);
        // The input takes focus as soon as the panel opens, ready for typing.
        input.requestFocus();

        if (target.getClass() == TextSticker.class) {
            TextSticker sticker = (TextSticker) target;
            input.setText(sticker.text);
            // Unlike the effect panel, the font index is compared with the item index directly, so
            // toolMode 0 highlights the first font.
            PhotoUtils.toolMode = sticker.fontId;
        } else if (target.getClass() == TextLayer.class) {
            TextLayer balloon = (TextLayer) target;
            input.setText(balloon.text);
            PhotoUtils.toolMode = balloon.fontIndex;
        }

        int itemWidth = PhotoUtils.dpToPx(70.0F, editor);
        int itemHeight = PhotoUtils.dpToPx(35.0F, editor);

        HorizontalScrollView scrollView = (HorizontalScrollView) editor.findViewById(R.id.hsvSelectTypeface);
        String[] fonts = editor.getResources().getStringArray(R.array.listTypefaceName);
        scrollView.removeAllViews();

        LinearLayout container = new LinearLayout(editor);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight));

        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 1, 0);

        for (int i = 0; i < fonts.length; i++) {
            TextView btn = new TextView(editor);
            // Each name is drawn in the typeface at the same index, so this list and the list of
            // font names must stay in the same order.
            btn.setTypeface(PhotoUtils.loadTypeface(editor, i));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
            btn.setText(fonts[i]);
            btn.setGravity(Gravity.CENTER);
            btn.setLayoutParams(params);
            btn.setPadding(2, 2, 2, 2);
            btn.setMinWidth(itemWidth);
            btn.setTextColor(Color.BLACK);
            btn.setTextColor(editor.getColor(R.color.textColorPrimaryLight));
            btn.setBackgroundColor(editor.getColor(R.color.colorControlNormal));

            if (i == PhotoUtils.toolMode) {
                btn.setTextColor(editor.getColor(R.color.textColorPrimaryLight));
                btn.setBackgroundColor(editor.getColor(R.color.colorControlActivated));
            }

            // The listener gets the font index and the input as well as the container.
            btn.setOnClickListener(new ColorClickListener(container, editor, i, input, target));
            container.addView(btn);
        }

        scrollView.addView(container);
        // Kind 1 tells ScrollToCenter that this row holds typefaces rather than effects.
        scrollView.post(new ScrollToCenter(scrollView, itemWidth, 1));
        // The watcher is added after setText has filled the input, so loading the current text
        // does not count as an edit.
        input.addTextChangedListener(new TextChangeWatcher(target, editor));
    }
}
