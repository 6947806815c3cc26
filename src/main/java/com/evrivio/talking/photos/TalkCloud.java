/*
 * Holds a cloud's settings before it has a sticker, and passes each later change on once attach
 * has made one. Each setter stores its value and, when a sticker of the fitting kind exists,
 * applies it at once; attach copies all the stored values into a new TextSticker or ImageSticker.
 * refresh does nothing until attach has run, and fitPicture needs a sticker.
 */
package com.evrivio.talking.photos;

import android.content.Context;

import app.talk.FloatRect;
import app.talk.ImageSticker;
import app.talk.PhotoUtils;
import app.talk.ShapeHost;
import app.talk.Sticker;
import app.talk.TextSticker;

/**
 * A talk cloud of the first version's talk screen: types 1 to 199 hold a text, 200 and up a
 * picture. Its scene draws it as this version's TextSticker or ImageSticker; until a scene holds
 * it, the cloud keeps what it is given. The cloud is placed by its centre, its mouth is the tip of
 * the tail, and sizes are pixels of a 640 px wide picture times scale.
 */
final class TalkCloud {
	private final int type;
	float scale;
	private final float fontSize, lineThickness;
	private final int alpha, backColor, foreColor, effect;
	String text = "";
	private int typeface, style = 1, picture;
	/**
	 * Centre and mouth in picture pixels; they are copied into the sticker, and a drag in
	 * TalkCanvasView moves the sticker, not these fields.
	 */
	int x, y, mouthX, mouthY;
	/** From the centre to the mouth of a new cloud: below it and a little to the right. */
	final int mouthOffsetX, mouthOffsetY;
	/** Made by attach, when a scene takes the cloud. */
	Sticker sticker;
	private Context context;

	TalkCloud(int type, float scale, float fontSize, float lineThickness, int alpha, int backColor,
			int foreColor, int effect) {
		this.type = type;
		this.scale = scale;
		this.fontSize = fontSize;
		this.lineThickness = lineThickness;
		this.alpha = alpha;
		this.backColor = backColor;
		this.foreColor = foreColor;
		this.effect = effect;
		mouthOffsetX = Math.round(40 * scale);
		// The offsets scale with the picture: at scale 1.5 the mouth is 60 px right of the centre
		// and 210 px below it.
		mouthOffsetY = Math.round(140 * scale);
	}

	int getType() {
		return type;
	}

	void setText(String text) {
		this.text = text;
		// Only a text sticker takes the text; a picture cloud keeps it in the field alone.
		if (sticker instanceof TextSticker) ((TextSticker) sticker).text = text;
	}

	void setTypeface(int typeface, Context context) {
		this.typeface = typeface;
		// The font is loaded into the sticker with the given context; before attach only the index
		// is kept.
		if (sticker instanceof TextSticker) ((TextSticker) sticker).loadFont(context, typeface);
	}

	/** 1 talks, 2 thinks and 3 screams: this version's bubble shapes 1 to 3. */
	void setCloudStyle(int style) {
		this.style = style;
		// Every sticker kind takes the shape, so picture clouds change their shape too.
		if (sticker != null) sticker.shapeType = style;
	}

	/** A picture of PhotoUtils.svgIcons. */
	void setPicture(int picture) {
		this.picture = picture;
		if (sticker instanceof ImageSticker) {
			((ImageSticker) sticker).frameIndex = picture;
			// Refits the bounds to the new picture's proportions around the same centre.
			fitPicture();
		}
	}

	void placeAt(int x, int y) {
		this.x = x;
		this.y = y;
		if (sticker != null) sticker.moveTo(x, y);
	}

	void setMouthPosition(int x, int y) {
		mouthX = x;
		mouthY = y;
		if (sticker != null) {
			sticker.anchorX = x;
			sticker.anchorY = y;
		}
	}

	/** Lays a text cloud out again around its centre, after its text or style changed. */
	void refresh() {
		// Does nothing before attach, since both the context and the sticker are set there.
		if (sticker instanceof TextSticker) ((TextSticker) sticker).buildLayout(context);
	}

	/** Makes the sticker that draws the cloud on the scene's page. */
	void attach(ShapeHost page, Context context) {
		this.context = context;
		// Types below 200 are text clouds; types 200 and above carry a picture.
		if (type < 200) {
			TextSticker textSticker = new TextSticker(page, style, text, context, typeface, 0);
			// Twice the font size, so that the sizes 10 to 35 read as this version's bubble texts.
			textSticker.textSize = 2 * fontSize * scale;
			textSticker.color = foreColor;
			sticker = textSticker;
		} else {
			// The picture sticker starts as a 1 x 1 box at the stored centre; fitPicture gives it
			// its real size right after.
			ImageSticker imageSticker = new ImageSticker(page, style, mouthX, mouthY, new FloatRect(x, y, 1, 1, 0));
			imageSticker.frameIndex = picture;
			sticker = imageSticker;
		}
		// Colours, stroke and effect apply to both kinds; the effect number feeds both effectType
		// and fillMode.
		sticker.fillColor = backColor;
		sticker.strokeColor = foreColor;
		sticker.strokeWidth = lineThickness * scale;
		sticker.alpha = alpha;
		sticker.effectType = effect;
		sticker.fillMode = effect;
		// Applies the stored mouth again, so a text sticker, whose constructor takes no mouth,
		// gets it too.
		setMouthPosition(mouthX, mouthY);
		// The size is settled before the move, so moveTo centres the final box on x and y.
		if (type < 200) refresh(); else fitPicture();
		sticker.moveTo(x, y);
	}

	private void fitPicture() {
		// The box is 160 px times scale, stretched by the picture's ratio: scale 1.5 and ratio 2
		// give 240 * 2 = 480 wide and 240 / 2 = 120 high. picture must be an index of svgIcons.
		float side = 160 * scale, ratio = PhotoUtils.svgIcons[picture].ratio;
		sticker.bounds = new FloatRect(sticker.bounds.getCenterX(), sticker.bounds.getCenterY(), side * ratio, side / ratio, 0);
	}
}
