/*
 * Turns taps on editor buttons into edits of the photo-talk screen, with one listener class
 * serving five different roles picked by the mode field. Each constructor stores a host, a target
 * and a mode, and onClick casts the two objects to the types that mode expects: a sticker-adapter
 * row pick (0), a store rating prompt (1), adding bubbles, stickers and text (2), building the
 * frame, filter and rotate palettes (3), or setting a bubble's shape (any other value). The
 * palette branches keep the current selection in PhotoUtils static fields and hand later taps and
 * slider moves to OptionClickListener, ValueSelectListener and EffectSeekListener. Every editing
 * branch ends by invalidating a canvas view so the change is redrawn.
 */
package app.talk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;

import listeners.DetailButtonListener;

import java.util.ArrayList;

/**
 * Once built, the listener never changes, because all three fields are final. The same instance
 * can be shared by several buttons, since onClick tells them apart by view id.
 */
final public class ToolClickListener implements View.OnClickListener {
    /**
     * The types of target and host depend on mode: mode 0 pairs an ImageViewHolder with a
     * StickerAdapter, mode 1 an Application with an Activity, mode 2 a TalkScreenEdit with a
     * ToolPalettes, mode 3 a TalkScreenEdit with a LinearLayout, and any other mode a Sticker with
     * a TalkScreenEdit. A mismatch fails with ClassCastException inside onClick.
     */
    public final Object target;
    public final Object host;

    /**
     * General constructor that takes host first and target last. The caller must pass objects
     * whose types match the chosen mode, because nothing is checked here.
     */
    public ToolClickListener(Object host, int mode, Object target) {
        this.host = host; this.mode = mode; this.target = target;
    }
    /**
     * Chooses the onClick branch. Values 0 to 3 have their own cases, and every other value falls
     * to the bubble-shape default.
     */
    public final int mode;

    /**
     * Always builds a mode 3 listener. The palette container, not the ToolPalettes argument, is
     * stored as host, and the ToolPalettes argument is not stored anywhere.
     */
    public ToolClickListener(ToolPalettes host, TalkScreenEdit target, LinearLayout llReplacePaletteView) {
        mode = 3;
        this.host = llReplacePaletteView;
        this.target = target;
    }
    /**
     * Same fields as the general constructor, but the arguments come in a different order: target
     * first, then an Activity host, then the mode.
     */
    public ToolClickListener(Object target, Activity host, int mode) {
        this.host = host;
        this.mode = mode; this.target = target;
    }

    /**
     * Dispatches on mode first and then, within most modes, on the id of the tapped view. An id a
     * branch doesn't list does nothing in that branch, but the code after the inner switch still
     * runs.
     */
    @Override
    public final void onClick(View v) {
        switch (mode) {
            // Example: a tap on btnBubbleThink sets shapeType to 2. An unlisted id leaves
            // shapeType as it was, yet still marks the sticker dirty and redraws the canvas.
            default: {
                Sticker element = (Sticker) this.target;
                switch (v.getId()) {
                    case R.id.btnBubbleTalk:
                        element.shapeType = 1;
                        break;
                    case R.id.btnBubbleThink:
                        element.shapeType = 2;
                        break;
                    case R.id.btnBubbleScream:
                        element.shapeType = 3;
                        break;
                    case R.id.btnBubbleTalkCurved:
                        element.shapeType = 4;
                        break;
                    case R.id.btnBubbleTalkRect:
                        element.shapeType = 5;
                        break;
                    default:
                        break;
                }
                // The check is an exact class match, so a subclass of TextSticker would not get
                // its dirty flag set.
                if (element.getClass() == TextSticker.class) {
                    ((TextSticker) element).dirty = true;
                }
                ((TalkScreenEdit) this.host).canvasView.invalidate();
                break;
            }
            case 3: {
                LinearLayout llReplacePaletteView = (LinearLayout) this.host;
                TalkScreenEdit context = (TalkScreenEdit) this.target;
                // The selection is logged before any branch, so taps on ids this switch ignores
                // are logged too.
                PhotoUtils.logViewSelection(context.getClass().getSimpleName(), v, context.getApplication());
                switch (v.getId()) {
                    case R.id.btnFrameSet:
                        PhotoEffectLayer layer = context.screenModel.getMainLayer();
                        // The palette area is emptied before the frame layout is inflated into it,
                        // so only one palette is shown at a time.
                        llReplacePaletteView.removeAllViews();
                        final TalkScreenEdit ctx = context;
                        context.getLayoutInflater().inflate(R.layout.toolpalette_p_frame, llReplacePaletteView);
                        // Each of the three palette branches runs the same steps in the same
                        // order: set generatorState.done, hide the sub placeholder, then post a
                        // deferred update of the container.
                        context.generatorState.done = true;
                        ToolPalettes.hideSubPlaceholder(ctx);
                        PhotoUtils.postDeferredUpdate(llReplacePaletteView);
                        // The layer's current border colour and type are copied into PhotoUtils
                        // statics. The swatch preview and the frame-type highlight below read
                        // these values.
                        PhotoUtils.selectedColor = layer.borderColor;
                        // undoStep holds the current border type here. The frame-type loop
                        // compares each button's id with it to decide which button is highlighted.
                        PhotoUtils.undoStep = layer.borderType;
                        // One size, 50 by 40 dp converted to pixels, is used for both the
                        // selected-colour preview and every swatch.
                        int iBtnWidth = PhotoUtils.dpToPx(50.0f, ctx);
                        int iBtnHeight = PhotoUtils.dpToPx(40.0f, ctx);
                        TextView tvSelectedColor = (TextView) llReplacePaletteView.findViewById(R.id.tvColor);
                        tvSelectedColor.setHeight(iBtnHeight);
                        tvSelectedColor.setWidth(iBtnWidth);
                        tvSelectedColor.setBackgroundColor(PhotoUtils.selectedColor);
                        LinearLayout llSelectColor = (LinearLayout) llReplacePaletteView.findViewById(R.id.llSelectColor);
                        // Swatches are built in code from the palette list, so any children the
                        // inflated layout put in llSelectColor are cleared first to avoid
                        // duplicates.
                        ArrayList<Integer> colors = PhotoUtils.buildPalette(ctx, ctx.guiColor);
                        llSelectColor.removeAllViews();
                        for (final int color : colors) {
                            final TextView textView = new TextView(ctx);
                            textView.setText("");
                            textView.setHeight(iBtnHeight);
                            textView.setWidth(iBtnWidth);
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setShape(GradientDrawable.RECTANGLE);
                            drawable.setColor(color);
                            // The corner radius is a quarter of the button height. Example: if
                            // dpToPx returns 80 px for 40 dp, the radius is 20 px.
                            float cornerRadius = iBtnHeight / 4.0f;
                            drawable.setCornerRadius(cornerRadius);
                            DisplayMetrics displaymetrics = ctx.getResources().getDisplayMetrics();
                            // A 4 dp inset leaves a gap around each rounded swatch. Example: at a
                            // display density of 2.0, applyDimension gives 8.0, which the cast
                            // keeps as 8 px on every side.
                            int inset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, displaymetrics);
                            textView.setBackground(new InsetDrawable(drawable, inset, inset, inset, inset));
                            final PhotoEffectLayer layerRef = layer;
                            final TextView colorBtnRef = tvSelectedColor;
                            // Each swatch gets its own listener that holds its colour, the preview
                            // view and the layer, so a tap can update both the preview and the
                            // frame.
                            textView.setOnClickListener(new OptionClickListener(color, colorBtnRef, layerRef, ctx));
                            llSelectColor.addView(textView);
                        }
                        int iBtnWidth2 = PhotoUtils.dpToPx(70.0f, ctx);
                        int iBtnHeight2 = PhotoUtils.dpToPx(35.0f, ctx);
                        HorizontalScrollView hsvSelectType = (HorizontalScrollView) llReplacePaletteView.findViewById(R.id.hsvSelectFrame);
                        String[] listType = ctx.getResources().getStringArray(R.array.listFrameType);
                        // Frame type ids are matched to the names by position. Example: the third
                        // name gets id 3. The string array must have no more than ten entries, or
                        // listTypeIds[index] runs out of range.
                        int[] listTypeIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
                        // A HorizontalScrollView may hold only one direct child, so it is emptied
                        // before the new row of buttons is added.
                        hsvSelectType.removeAllViews();
                        LinearLayout llType = new LinearLayout(ctx);
                        llType.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        llType.setLayoutParams(btnLayoutParams);
                        LinearLayout.LayoutParams btnLayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Every type button shares this one params object, which leaves a 1 px gap
                        // on each button's right side.
                        btnLayoutParams2.setMargins(0, 0, 1, 0);
                        int index = 0;
                        for (String btnName : listType) {
                            int typeID = listTypeIds[index];
                            index = index + 1;
                            final TextView typeBtn = new TextView(ctx);
                            typeBtn.setText(btnName);
                            typeBtn.setGravity(Gravity.CENTER);
                            typeBtn.setLayoutParams(btnLayoutParams2);
                            typeBtn.setHeight(iBtnHeight2);
                            typeBtn.setMinWidth(iBtnWidth2);
                            typeBtn.setTextColor(ctx.getColor(R.color.textColorPrimaryLight));
                            typeBtn.setBackgroundColor(ctx.getColor(R.color.colorControlNormal));
                            typeBtn.setClickable(true);
                            // Only the button whose id equals the stored border type gets the
                            // activated background. The text colour is the same either way.
                            if (typeID == PhotoUtils.undoStep) {
                                typeBtn.setTextColor(ctx.getColor(R.color.textColorPrimaryLight));
                                typeBtn.setBackgroundColor(ctx.getColor(R.color.colorControlActivated));
                            }
                            final PhotoEffectLayer layerRef2 = layer;
                            // The trailing 0 marks this as a frame-type choice. The filter buttons
                            // pass 1 to the same listener class.
                            typeBtn.setOnClickListener(new ValueSelectListener(llType, ctx, typeID, layerRef2, 0));
                            llType.addView(typeBtn);
                        }
                        hsvSelectType.addView(llType);
                        // Posting defers the scroll until after the new row has been laid out.
                        hsvSelectType.post(new ScrollToCenter(hsvSelectType, iBtnWidth2, 3));
                        SeekBar sbSetOpacity = (SeekBar) llReplacePaletteView.findViewById(R.id.sbSetOpacity);
                        sbSetOpacity.setMax(175);
                        // Both frame sliders get their listeners before setProgress is called, so
                        // setting the starting values also reaches EffectSeekListener.
                        sbSetOpacity.setOnSeekBarChangeListener(new EffectSeekListener(layer, sbSetOpacity, ctx, 0));
                        SeekBar sbSetThickness = (SeekBar) llReplacePaletteView.findViewById(R.id.sbSetThickness);
                        sbSetThickness.setMax(220);
                        sbSetThickness.setOnSeekBarChangeListener(new EffectSeekListener(layer, sbSetThickness, ctx, 1));
                        // The opacity slider is offset by 80. Example: a borderAlpha of 255 gives
                        // progress 175, the maximum, and progress 0 stands for 80.
                        sbSetOpacity.setProgress(layer.borderAlpha - 80);
                        // The thickness slider stores (scale − 0.03) × 1000, cut to an int.
                        // Example: a scale of 0.05 gives progress 20, and the maximum of 220
                        // stands for a scale of 0.25.
                        sbSetThickness.setProgress((int) ((layer.scale - 0.03f) * 1000.0f));
                        break;
                    case R.id.btnPhotoFilter:
                        PhotoEffectLayer layer2 = context.screenModel.getMainLayer();
                        llReplacePaletteView.removeAllViews();
                        final TalkScreenEdit ctx2 = context;
                        context.getLayoutInflater().inflate(R.layout.toolpalette_p_filter, llReplacePaletteView);
                        context.generatorState.done = true;
                        ToolPalettes.hideSubPlaceholder(ctx2);
                        PhotoUtils.postDeferredUpdate(llReplacePaletteView);
                        // redoStep holds the layer's current effect type, and the loop below uses
                        // it to highlight the matching filter button.
                        PhotoUtils.redoStep = layer2.effectType;
                        HorizontalScrollView hsvSelectFilter = (HorizontalScrollView) llReplacePaletteView.findViewById(R.id.hsvSelectFilter);
                        int iBtnWidth3 = PhotoUtils.dpToPx(90.0f, ctx2);
                        int iBtnHeight3 = PhotoUtils.dpToPx(35.0f, ctx2);
                        String[] listType2 = ctx2.getResources().getStringArray(R.array.listFilterType);
                        // Filter ids start at 0, so entry i gets id i. Example: the first name
                        // gets id 0. The string array must have no more than eleven entries.
                        int[] listTypeIds2 = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
                        hsvSelectFilter.removeAllViews();
                        LinearLayout llType2 = new LinearLayout(ctx2);
                        llType2.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams btnLayoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        llType2.setLayoutParams(btnLayoutParams3);
                        LinearLayout.LayoutParams btnLayoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        btnLayoutParams4.setMargins(0, 0, 1, 0);
                        int index2 = 0;
                        for (String btnName2 : listType2) {
                            int typeID2 = listTypeIds2[index2];
                            index2 = index2 + 1;
                            TextView typeBtn2 = new TextView(ctx2);
                            typeBtn2.setText(btnName2);
                            typeBtn2.setGravity(Gravity.CENTER);
                            typeBtn2.setLayoutParams(btnLayoutParams4);
                            typeBtn2.setHeight(iBtnHeight3);
                            typeBtn2.setMinWidth(iBtnWidth3);
                            typeBtn2.setTextColor(ctx2.getColor(R.color.textColorPrimaryLight));
                            typeBtn2.setBackgroundColor(ctx2.getColor(R.color.colorControlNormal));
                            typeBtn2.setClickable(true);
                            // As with frames, only the button matching the stored effect type is
                            // shown as activated.
                            if (typeID2 == PhotoUtils.redoStep) {
                                typeBtn2.setTextColor(ctx2.getColor(R.color.textColorPrimaryLight));
                                typeBtn2.setBackgroundColor(ctx2.getColor(R.color.colorControlActivated));
                            }
                            final PhotoEffectLayer layerRef3 = layer2;
                            typeBtn2.setOnClickListener(new ValueSelectListener(llType2, ctx2, typeID2, layerRef3, 1));
                            llType2.addView(typeBtn2);
                        }
                        hsvSelectFilter.addView(llType2);
                        // The scroll is posted after layout, like the frame row, but here the
                        // ScrollToCenter call gets 4 and the filter button width.
                        hsvSelectFilter.post(new ScrollToCenter(hsvSelectFilter, iBtnWidth3, 4));
                        SeekBar sbFilterIntensity = (SeekBar) llReplacePaletteView.findViewById(R.id.sbFilterIntensity);
                        sbFilterIntensity.setMax(100);
                        // In this branch the starting progress is set before the listener is
                        // attached, so setting it does not notify EffectSeekListener.
                        sbFilterIntensity.setProgress(layer2.strength);
                        sbFilterIntensity.setOnSeekBarChangeListener(new EffectSeekListener(layer2, sbFilterIntensity, ctx2, 2));
                        break;
                    // This palette builds no views in code. It only inflates the layout and wires
                    // up the three buttons.
                    case R.id.btnPhotoRotate:
                        llReplacePaletteView.removeAllViews();
                        context.getLayoutInflater().inflate(R.layout.toolpalette_p_photoedit, llReplacePaletteView);
                        context.generatorState.done = true;
                        ToolPalettes.hideSubPlaceholder(context);
                        PhotoUtils.postDeferredUpdate(llReplacePaletteView);
                        // The buttons are looked up through the activity, so the search covers its
                        // whole view tree and not just the palette container.
                        ImageButton btnPhotoRotateL = (ImageButton) context.findViewById(R.id.btnPhotoRotateL);
                        ImageButton btnPhotoRotateR = (ImageButton) context.findViewById(R.id.btnPhotoRotateR);
                        ImageButton btnPhotoFlip = (ImageButton) context.findViewById(R.id.btnPhotoFlip);
                        // One DetailButtonListener instance serves rotate left, rotate right and
                        // flip.
                        DetailButtonListener buttonListener = new DetailButtonListener(4, context);
                        btnPhotoRotateL.setOnClickListener(buttonListener);
                        btnPhotoRotateR.setOnClickListener(buttonListener);
                        btnPhotoFlip.setOnClickListener(buttonListener);
                        break;
                }
                break;
            }
            // Every item added here goes into the photo layer, is moved to the current view
            // offset, gets clampToBounds(0.66f), and is then selected and redrawn. That way it
            // appears in view and is ready to edit.
            case 2: {
                TalkScreenEdit context = (TalkScreenEdit) this.target;
                PhotoUtils.logViewSelection(context.getClass().getSimpleName(), v, context.getApplication());
                switch (v.getId()) {
                    // The bubble text comes from the phrase source chosen by talkType: 0, 1 or 2.
                    // Any other value leaves phrases null.
                    case R.id.btnBubbleAdd:
                        String bubbleText = "";
                        TalkRequest phraseList = new TalkRequest(context, 1, context.language,
                                context.talkAbout, context.languageStyle, context.mode);
                        int phraseMode = context.talkType;
                        ArrayList phrases;
                        // Example: with talkType 1 the random phrase builder is used. With
                        // talkType 5, phrases stays null.
                        if (phraseMode == 0) {
                            phrases = phraseList.buildTalkPhrases();
                        } else if (phraseMode == 1) {
                            phrases = phraseList.buildRandomPhrases();
                        } else if (phraseMode == 2) {
                            phrases = phraseList.loadPrefPhrases();
                        } else {
                            phrases = null;
                        }
                        // The msg_say_cheese string is the fallback text. If the list is null or
                        // empty, or its first entry has an unexpected type, the exception is
                        // caught and the fallback stays. When talkType is -1 the text stays empty.
                        if (context.talkType != -1) {
                            bubbleText = context.getResources().getString(R.string.msg_say_cheese);
                            try {
                                // first phrase without its leading marker character
                                bubbleText = (String) phrases.get(0);
                                bubbleText = bubbleText.substring(1, bubbleText.length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The phrase list is cleared and the request's context is set to null once
                        // the text has been taken, so neither is used again after this point.
                        if (phrases != null) {
                            phrases.clear();
                        }
                        phraseList.context = null;
                        ShapeHost group = context.screenModel.getPhotoLayer();
                        int font = TalkScreenEdit.cloudTypeface;
                        float fontSize = context.fontSize;
                        // A new bubble starts with the editor's current typeface and font size,
                        // and with the cloud colours, shape, transparency and line thickness from
                        // TalkScreenEdit statics.
                        TextSticker newBubble = new TextSticker(group, 1, bubbleText, context, font, fontSize);
                        int defaultStroke = TalkScreenEdit.cloudTextColor;
                        int defaultFill = TalkScreenEdit.cloudColor;
                        newBubble.strokeColor = defaultStroke;
                        newBubble.fillColor = defaultFill;
                        newBubble.color = defaultStroke;
                        // The chained assignment gives fillMode and effectType the same
                        // bubbleShape value.
                        newBubble.fillMode = newBubble.effectType = TalkScreenEdit.bubbleShape;
                        newBubble.effect = 1;
                        newBubble.alpha = TalkScreenEdit.cloudTransparency;
                        float bubbleStrokeWidth = TalkScreenEdit.cloudLineThickness;
                        // The stroke width is derived from the thickness setting and the page
                        // bounds, so it follows the page size.
                        newBubble.strokeWidth = PhotoUtils.scaleByMinSide(newBubble.page.bounds, bubbleStrokeWidth);
                        newBubble.buildLayout(context);
                        newBubble.moveTo(context.getViewOffsetX(), context.getViewOffsetY());
                        // The anchor is worked out after buildLayout and moveTo, from the bounds
                        // as they stand then. Example: bounds of 200 by 120 place it 80 to the
                        // right of the offset and 100 below it.
                        float bubbleFocalX = context.getViewOffsetX() + (newBubble.bounds.getWidth() / 2.5f);
                        float bubbleFocalY = context.getViewOffsetY() + (newBubble.bounds.getHeight() / 1.2f);
                        newBubble.anchorX = bubbleFocalX;
                        newBubble.anchorY = bubbleFocalY;
                        newBubble.clampToBounds(0.66f);
                        (context.selector).selectItem(newBubble);
                        (context.canvasView).invalidate();
                        break;
                    // Image bubbles take the same colours, shape and transparency as text bubbles,
                    // but are sized from the first SVG icon's ratio and scaled by titleSize.
                    case R.id.btnImgBubbleAdd:
                        ShapeHost layer1 = context.screenModel.getPhotoLayer();
                        float frameScale = context.titleSize;
                        float origin = 10;
                        float iconAspectRatio = PhotoUtils.svgIcons[0].ratio;
                        // The third and fourth arguments come from the icon ratio. Example: a
                        // ratio of 1.5 gives (int) 45.0 = 45 and (int) 20.0 = 20.
                        FloatRect position = new FloatRect(150, 120, (int) (iconAspectRatio * 30.0f), (int) (30.0f / iconAspectRatio), 0);
                        ImageSticker newSticker = new ImageSticker(layer1, 1, origin, origin, position);
                        // cachedFrame and frameIndex both start at 0, matching svgIcons[0], whose
                        // ratio sized the rectangle.
                        newSticker.cachedFrame = 0;
                        newSticker.setScale(frameScale);
                        newSticker.frameIndex = 0;
                        int defaultFill2 = TalkScreenEdit.cloudTextColor;
                        int defaultFill3 = TalkScreenEdit.cloudColor;
                        newSticker.strokeColor = defaultFill2;
                        newSticker.fillColor = defaultFill3;
                        newSticker.fillMode = newSticker.effectType = TalkScreenEdit.bubbleShape;
                        newSticker.alpha = TalkScreenEdit.cloudTransparency;
                        float strokeWidth = TalkScreenEdit.cloudLineThickness;
                        newSticker.strokeWidth = PhotoUtils.scaleByMinSide(newSticker.page.bounds, strokeWidth);
                        newSticker.moveTo(context.getViewOffsetX(), context.getViewOffsetY());
                        float focalX = context.getViewOffsetX() + (newSticker.bounds.getWidth() / 2.5f);
                        // This anchor uses height / 1.5 rather than 1.2. Example: a height of 120
                        // puts it 80 below the offset.
                        float focalY = context.getViewOffsetY() + (newSticker.bounds.getHeight() / 1.5f);
                        newSticker.anchorX = focalX;
                        newSticker.anchorY = focalY;
                        newSticker.clampToBounds(0.66f);
                        (context.selector).selectItem(newSticker);
                        (context.canvasView).invalidate();
                        break;
                    // Clipart overlays get only a scale, an index of 0 and the cloud transparency.
                    // They have no stroke, fill or anchor.
                    case R.id.btnStickerClipartAdd:
                        ShapeHost layer2 = context.screenModel.getPhotoLayer();
                        float scale = context.titleSize;
                        SvgIcon[] svgIcons = PhotoUtils.svgIcons;
                        float aspectRatio = svgIcons[0].ratio;
                        FloatRect currentView = new FloatRect(150, 120, (int) (aspectRatio * 30.0f), (int) (30.0f / aspectRatio), 0);
                        // The starting rectangle is built the same way as for image bubbles, from
                        // the first icon's ratio.
                        final ImageOverlayItem newOverlay = new ImageOverlayItem(layer2, currentView);
                        newOverlay.cachedIndex = 0;
                        newOverlay.setScale(scale);
                        newOverlay.index = 0;
                        newOverlay.alpha = TalkScreenEdit.cloudTransparency;
                        newOverlay.moveTo(context.getViewOffsetX(), context.getViewOffsetY());
                        newOverlay.clampToBounds(0.66f);
                        (context.selector).selectItem(newOverlay);
                        (context.canvasView).invalidate();
                        break;
                    // Text stickers start with an empty string, the editor's typeface and size,
                    // and an outline factor of 0.05.
                    case R.id.btnStickerTextAdd:
                        ShapeHost sticker2 = context.screenModel.getPhotoLayer();
                        int fontStyle = TalkScreenEdit.cloudTypeface;
                        float textScale = context.fontSize;
                        FloatRect textPosition = new FloatRect(10, 10, 100.0f, 100.0f, 0);
                        final TextLayer newText = new TextLayer(sticker2, textPosition);
                        newText.typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                        newText.text = "";
                        newText.applyFont(context, fontStyle);
                        // Black fill is used only while buildLayout runs. After the layout is
                        // built, the fill is replaced with cloudTextColor.
                        newText.fillColor = Color.BLACK;
                        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
                        newText.strokeColor = -1;
                        newText.setScale(textScale);
                        newText.strokeFactor = 0.05f;
                        newText.effectType = 1;
                        newText.buildLayout(context);
                        newText.fillColor = TalkScreenEdit.cloudTextColor;
                        newText.alpha = TalkScreenEdit.cloudTransparency;
                        newText.moveTo(context.getViewOffsetX(), context.getViewOffsetY());
                        newText.clampToBounds(0.66f);
                        (context.selector).selectItem(newText);
                        (context.canvasView).invalidate();
                        break;
                    // Opening the photo palette goes through the ToolPalettes host instead of
                    // building views here.
                    case R.id.btnPhotoModify:
                        ((ToolPalettes) this.host).showPalette(context, R.layout.toolpalette_m_photo);
                        break;
                }
                // The options menu is rebuilt after every mode 2 tap, including taps on ids the
                // switch above doesn't handle.
                context.invalidateOptionsMenu();
                break;
            }
            // Opens a store page chosen by the version_for_market string, and then always saves
            // that the prompt is done and closes the activity. If the string matches no branch,
            // nothing is opened but the rest still runs.
            case 1: {
                String GOOGLE_PLAY_URL = null;
                Activity activityTemp = (Activity) this.host;
                Application appTemp = (Application) this.target;
                // The store name is compared with fixed literals using equals, so the match is
                // case-sensitive and must be exact.
                String mStoreName = appTemp.getResources().getString(R.string.version_for_market);
                try {
                    if (mStoreName.equals("play")) {
                        GOOGLE_PLAY_URL = appTemp.getResources().getString(R.string.url_play_market_phototalks);
                        // The intent is started from the Application context, not an Activity, so
                        // FLAG_ACTIVITY_NEW_TASK is required for startActivity to be allowed.
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(GOOGLE_PLAY_URL));
                        appTemp.startActivity(intent);
                    }else if (mStoreName.equals("androidpit")) {
                        GOOGLE_PLAY_URL = "http://www.androidpit.com/en/android/market/apps/app/com.example.talking.photos";
                        PhotoUtils.openUrlInBrowser(appTemp, GOOGLE_PLAY_URL);
                    } else if (mStoreName.equals("amazon")) {
                        GOOGLE_PLAY_URL = "http://www.amazon.com/gp/mas/dl/android?p=com.example.talking.photos";
                        PhotoUtils.openUrlInBrowser(appTemp, GOOGLE_PLAY_URL);
                    }
                    else if (mStoreName.equals("appsopera")) {
                        GOOGLE_PLAY_URL = "http://apps.opera.com/en_si/photo_talks.html";
                        PhotoUtils.openUrlInBrowser(appTemp, GOOGLE_PLAY_URL);
                    }
                    else if (mStoreName.equals("mobango")) {
                        GOOGLE_PLAY_URL = "http://www.mobango.com/photo-talks/?catid=11&cid=1772761";
                        PhotoUtils.openUrlInBrowser(appTemp, GOOGLE_PLAY_URL);
                    }
                    else if (mStoreName.equals("slideme")) {
                        GOOGLE_PLAY_URL = "http://slideme.org/application/photo-talks";
                        PhotoUtils.openUrlInBrowser(appTemp, GOOGLE_PLAY_URL);
                    }
                } catch (ActivityNotFoundException e) {
                    String mStoreName2 = appTemp.getResources().getString(R.string.url_home_page);
                    PhotoUtils.openUrlInBrowser(appTemp, mStoreName2);
                }
                // The store name is appended to the logged label. Example: "raButtonYesRate_"
                // followed by the store string.
                PhotoUtils.logSelectContent("intent_action", "action_view", "raButtonYesRate_"+mStoreName);
                // Clearing showEvalPrompt and saving prefs keeps the rating prompt from being
                // offered again.
                PhotoUtils.showEvalPrompt = false;
                PhotoUtils.savePrefs(activityTemp);
                // The shared dialog reference is dismissed and then set to null, so later code
                // finds no open prompt.
                Dialog raPrompt = PhotoUtils.secondaryDialog;
                if (raPrompt != null) {
                    raPrompt.dismiss();
                    PhotoUtils.secondaryDialog = null;
                }
                // The activity is finished on every path through this branch, including when no
                // store matched.
                activityTemp.finish();
                break;
            }
            // Applies the chosen entry to the adapter's current item. The holder's position becomes
            // the frame index for ImageSticker or the index for ImageOverlayItem; other item types
            // only get rescaled.
            case 0: {
                ImageViewHolder viewHolder = (ImageViewHolder) this.target;
                // The tapped row's position is stored as the selected tool before the adapter
                // refresh, so the rebind can read the new selection.
                PhotoUtils.selectedTool = viewHolder.getLayoutPosition();
                StickerAdapter sa = (StickerAdapter) this.host;
                sa.notifyDataSetChanged();
                final OverlayItem sticker = sa.overlayItem;
                // The width is read before the frame or index changes and then passed back to
                // setScale, so the new artwork is sized from the width value the item had before.
                float scale = sticker.getWidth();
                if (sticker instanceof ImageSticker) {
                    ImageSticker imageSticker = (ImageSticker) sticker;
                    imageSticker.frameIndex = viewHolder.getLayoutPosition();
                } else if (sticker instanceof ImageOverlayItem) {
                    ImageOverlayItem overlay = (ImageOverlayItem) sticker;
                    overlay.index = viewHolder.getLayoutPosition();
                }
                sticker.setScale(scale);
                sticker.clampToBounds(0.66f);
                (sa.editor.canvasView).invalidate();
                break;
            }
        }
    }

}
