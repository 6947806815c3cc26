/*
 * Loads a photo from a URI into a bitmap sized to the layer's bounds, lets one stylising effect
 * and one decorative border be painted into that bitmap, and draws the result onto a canvas at a
 * set opacity. decodeBitmap fills bitmap and bounds and clears the effect and border flags.
 * applyEffect and applyBorder each paint into the same bitmap in place and run at most once per
 * decode, guarded by those flags. draw decodes again whenever any flag is false, so a painted
 * result survives between draws only after both apply methods have run. release recycles the
 * bitmap and clears every flag, and resume decodes again.
 */
package app.talk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;

import com.evrivio.talking.photos.TalkScreenEdit;

import java.io.IOException;
import java.util.Random;

public final class PhotoEffectLayer extends Layer
{
	/**
	 * Passed unchanged to PhotoUtils.decodeScaledUri when decoding.
	 */
	public int sampleSize;

	/**
	 * Transient fields are not kept by Java serialization, so after a layer is read back they hold
	 * null or false until set again.
	 */
	public transient Uri sourceUri;
	/**
	 * Its degrees value turns the layer size back before decoding, and the whole object goes to
	 * PhotoUtils.applyExifRotation.
	 */
	public Rotation settings;
	
	/**
	 * Opacity for draw, applied through Paint.setAlpha, so 0 to 255.
	 */
	public int alpha;

	public int borderAlpha;
	/**
	 * Selects an applyBorder case from 2 to 9; any other value draws nothing but still marks the
	 * border done.
	 */
	public int borderType;
	public float scale;
	public int borderColor;
	
	/**
	 * Selects an applyEffect branch from 1 to 7; other values leave the pixels unchanged.
	 */
	public int effectType;
	/**
	 * The formulas treat it as a percentage. A higher strength gives a lower edge threshold,
	 * larger halftone cells, a weaker type 6 filter and more sparkles.
	 */
	public int strength;
	/**
	 * Set once the effect or border is painted into the current bitmap; decodeBitmap and release
	 * clear both.
	 */
	public transient boolean effectDone;
	public transient boolean borderDone;
	
	/**
	 * True only between a successful decodeBitmap and release; draw and both apply methods check
	 * it first.
	 */
	public transient boolean loaded;
	public transient Bitmap bitmap;
	public Bitmap.Config bitmapConfig;
	
	public PhotoEffectLayer(FloatRect dst)
	{
		super(dst);
	}
	

	@Override
	public final void draw(Canvas canvas, Context context)
	{
		// Decoding clears effectDone and borderDone, so until both apply methods have run each
		// draw decodes a fresh bitmap. A failed decode is only printed and leaves loaded false, so
		// nothing is drawn.
		if ((!this.loaded) || (!this.effectDone) || (!this.borderDone))
		{
			try
			{
				decodeBitmap(context);
			}				
			catch (Exception ex)
			{				
				ex.printStackTrace();
			}
		}
		if (this.loaded)
		{
			Paint paint = new Paint();
			paint.setAlpha(this.alpha);
			paint.setDither(true);
			// If bounds no longer match the bitmap, the bitmap is replaced by a filtered scaled
			// copy that fills bounds exactly; for example, a 400x300 bitmap with 800x600 bounds is
			// doubled.
			if ((this.bitmap.getHeight() != this.bounds.getHeight()) || (this.bitmap.getWidth() != this.bounds.getWidth()))
			{
				this.bitmap = Bitmap.createScaledBitmap(this.bitmap, (int) this.bounds.getWidth(), (int) this.bounds.getHeight(), true);
			}
			canvas.drawBitmap(this.bitmap, this.bounds.left, this.bounds.top, paint);
		}
	}
	
	@Override
	public final void resume(TalkScreenEdit obj)
	{
		try
		{
			// The screen serves as the Context for decoding; a failure is only printed.
			decodeBitmap(obj);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public final void release()
	{
		if (this.loaded)
		{
			try
			{
				this.loaded = false;
				if ((this.bitmap != null) && (!this.bitmap.isRecycled()))
				{
					this.bitmap.recycle();
					this.bitmap = null;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		// The flags are cleared even when nothing was loaded, so apply calls refuse until a new
		// decode.
		this.loaded = false;
		this.effectDone = false;
		this.borderDone = false;
	}
		
	/**
	 * Returns false without drawing when nothing is loaded or the effect is already done, and true
	 * otherwise, even for an unknown effectType.
	 */
	public final boolean applyEffect(ProgressTask progress)
	{
		if ((!this.loaded) || this.effectDone)
		{
			return false;
		}
		Bitmap bmp = this.bitmap;
		FloatRect bounds = this.bounds;

		int type = this.effectType;
		int str = this.strength;

		// Pixels whose luminance differs from the right or lower neighbour by more than thld turn
		// black, and the rest are posterised. At strength 50, str stays 50 and thld = round(50 /
		// 50 * 24) = 24. At strength 100, thld is 0, so almost every change counts as an edge.
		if (type == 1)
		{
			str = 100 - str;
			PhotoUtils.applyColorFilter(bmp, bounds, 1.5f, 1.5f);
			float l, t, r, b;
			r = bounds.right;
			l = bounds.left;
			t = bounds.top;			
			b = bounds.bottom;			
			int thld = Math.round((float) str / 50.0f * 24.0f);
			int bw = (int)bounds.getWidth();
			if ((bounds.getHeight() > 1.0f) && (bounds.getWidth() > 1.0f))
			{
				// rec holds row y at 0..bw-1 and row y+1 at bw..2bw-1, so rec[x + bw] is the pixel
				// below rec[x]. Only row y changes, and row y+1 is written back untouched, so the
				// next pass compares original pixels. The loop stops one row early so that y+1
				// exists.
				int [] rec = new int[bw * 2];
				progress.resetProgress((int) b - 1 - (int) t);
				for (int y = (int) t; y < (int) b - 1; y++)
				{
					bmp.getPixels(rec, 0, bw, 0, y, bw, 2);
					// Progress is reported every 53rd row.
					if (y % 53 == 0)
					{				
						progress.updatePercent(y);
					}
					// edges to black, the rest posterized
					for(int x = (int) l; x < (int) r; x++)
					{
						int pixel = rec[x];
						int bright = PhotoUtils.getLuminance(pixel);
						// The x < r - 1 test stops the last column from reading the next row's
						// first pixel as its right neighbour. rec[x + 1] is still unmodified here
						// because x moves left to right.
						if (((x < (r - 1)) && (Math.abs(PhotoUtils.getLuminance(rec[(x + 1)]) - bright) > thld)) || ((y < (b - 1))&& (Math.abs(PhotoUtils.getLuminance(rec[(x + bw)]) - bright) > thld)))
						{
							rec[x] = Color.rgb(0, 0, 0);
						}
						else
						{
							// Integer division drops each channel to 0, 80, 160 or 240; for
							// example, 200 becomes 160.
							rec[x] = Color.rgb(Color.red(pixel) / 80 * 80, Color.green(pixel) / 80 * 80, Color.blue(pixel) / 80 * 80);
						}
					}
					bmp.setPixels(rec, 0, bw, 0, y, bw, 2);
				}
			}
		}
		
		// Same edge-and-posterise pass as type 1; only the second colour-filter argument differs.
		if (type == 2)
		{
			str = 100 - str;
			PhotoUtils.applyColorFilter(bmp, bounds, 1.5f, 0.0f);
			float l, t, r, b;
			r = bounds.right;
			l = bounds.left;
			t = bounds.top;
			b = bounds.bottom;					
			int thld = Math.round((float) str / 50.0f * 24.0f);
			int bw = (int)bounds.getWidth();
			if ((bounds.getHeight() > 1.0f) && (bounds.getWidth() > 1.0f))
			{
				int[] rec = new int[bw * 2];
				progress.resetProgress((int) b - 1 - (int) t);				
				for (int y = (int) t; y < (int) b - 1; y++)
				{
					if (y % 53 == 0)
					{				
						progress.updatePercent(y);
					}
					bmp.getPixels(rec, 0, bw, 0, y, bw, 2);
					for (int x = (int) l; x < (int) r; x++)
					{
						int pixel = rec[x];
						int bright = PhotoUtils.getLuminance(pixel);				
						if (((x < (r - 1)) && (Math.abs(PhotoUtils.getLuminance(rec[(x + 1)]) - bright) > thld)) || ((y < (b - 1)) && (Math.abs(PhotoUtils.getLuminance(rec[(x + bw)]) - bright) > thld)))
						{
							rec[x] = Color.rgb(0, 0, 0);
						}
						else
						{
							rec[x] = Color.rgb(Color.red(pixel) / 80 * 80, Color.green(pixel) / 80 * 80, Color.blue(pixel) / 80 * 80);
						}
					}
					bmp.setPixels(rec, 0, bw, 0, y, bw, 2);
				}
			}
		}
		
		// Halftone: black dots on a staggered grid, each sized by the darkness of its cell.
		if (type == 3)
		{
			Paint deb = new Paint();
			Paint spar = new Paint();
			spar.setStyle(Style.FILL);
			spar.setColor(Color.WHITE);
			
			Paint paint = new Paint();
			paint.setStyle(Style.FILL);
			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);
			int w = bmp.getWidth() > bmp.getHeight() ? bmp.getWidth() : bmp.getHeight();
			
			// halftone grid: i is the cell width, j the cell height
			float circle = 100 - str;
			// circle / 50 * 50 equals circle, so the cell width is the longer side divided by 20 +
			// (100 - strength). For a 1000-pixel side at strength 50, i = 1000 / 70 ≈ 14.3 and j ≈
			// 7.1.
			float i = w / (20.0f + circle / 50.0f * 50.0f);
			float j = i / 2.0f;
							
			// One pixel per cell, sampled before the colour filter changes bmp, so dot sizes
			// follow the unfiltered colours.
			Bitmap bm = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() / i), Math.round(bmp.getHeight() / j), false);
						
			PhotoUtils.applyColorFilter(bmp, bounds, 2.0f, 4.0f);
			float l, t, r, b;
			l =  bounds.left;
			r =  bounds.right;
			t =  bounds.top;
			b =  bounds.bottom;
			
			Canvas canvas = new Canvas(bmp);
			int cl = Math.round(l / i);
			int cr = Math.round(r / i);
			int ct = Math.round(t / j);
			int cb = Math.round(b / j);
			progress.resetProgress(cr - cl);
			for (int x = cl; x < cr; x++)
			{
				if (x % 53 == 0)
				{				
					progress.updatePercent(x);
				}
				int c = 0;
				for (int y = ct; y < cb; y++)
				{
					c++;
					// c alternates 1, 0, 1 down each column, shifting every other row of dots
					// sideways by half a cell width.
					c %= 2;
					int color = bm.getPixel(x, y);
					int bright = PhotoUtils.getLuminance(color);
					// Shifted dots in the last column are skipped so they stay inside the right
					// cell bound.
					if (x + c < cr)
					{
						// Radius = (255 - luminance) * j / 255, so black gives j and white gives
						// 0.
						canvas.drawCircle(x * i + (j * c) + j, (y * j) + (j / 2.0f), (255.0f - bright) * j / 255.0f, paint);
					}	
				}
			}
			bm.recycle();								
		}
		
		// Outline only: edge pixels turn black and the rest keep their filtered colour; with the
		// factor 14, strength 50 gives a threshold of 14.
		if (type == 4)
		{			
			str = 100 - str;
			PhotoUtils.applyColorFilter(bmp, bounds, 1.0f, 4.0f);
			float l, t, r, b;
			r = bounds.right;
			l = bounds.left;
			b = bounds.bottom;
			t = bounds.top;							
			int thld = Math.round((float) str / 50.0f * 14.0f);
			int bw = (int)bounds.getWidth();
			if ((bounds.getHeight() > 1.0f) && (bounds.getWidth() > 1.0f))
			{
				int[] rec = new int[bw * 2];
				progress.resetProgress((int) b - 1 - (int) t);				
				for (int y = (int) t; y < (int) b - 1; y++)
				{
					if (y % 53 == 0)
					{				
						progress.updatePercent(y);
					}
					bmp.getPixels(rec, 0, bw, 0, y, bw, 2);
					for (int x = (int) l; x < (int) r; x++)
					{
						int pixel = rec[x];
						int bright = PhotoUtils.getLuminance(pixel);										
						if (((x < (r - 1)) && (Math.abs(PhotoUtils.getLuminance(rec[(x + 1)]) - bright) > thld)) || ((y < (b - 1)) && (Math.abs(PhotoUtils.getLuminance(rec[(x + bw)]) - bright) > thld)))
						{
							rec[x] = Color.rgb(0, 0, 0);
						}
					}
					bmp.setPixels(rec, 0, bw, 0, y, bw, 2);
				}
			}
		}
		
		// Two-tone: edges are black (factor 16), then luminance under 50 is black and everything
		// else white.
		if (type == 5)
		{
			str = 100 - str;
			PhotoUtils.applyColorFilter(bmp, bounds, 1.5f, 0.0f);
			float l, t, r, b;
			r = bounds.right;
			l = bounds.left;
			b = bounds.bottom;
			t = bounds.top;							
			int thld = Math.round((float) str / 50.0f * 16.0f);
			int bw = (int)bounds.getWidth();
			if ((bounds.getHeight() > 1.0f) && (bounds.getWidth() > 1.0f))
			{
				int[] rec = new int[bw * 2];	
				progress.resetProgress((int) b - 1 - (int) t);		
							
				byte lim = 50;
				for (int y = (int) t; y < (int) b - 1; y++)
				{									
					if (y % 53 == 0)
					{				
						progress.updatePercent(y);
					}
					bmp.getPixels(rec, 0, bw, 0, y, bw, 2);
					for (int x = (int) l; x < (int) r; x++)
					{
						int pixel = rec[x];
						int bright = PhotoUtils.getLuminance(pixel);										
						if (((x < (r - 1)) && (Math.abs(PhotoUtils.getLuminance(rec[x + 1]) - bright) > thld)) || ((y < (b - 1)) && (Math.abs(PhotoUtils.getLuminance(rec[(x + bw)]) - bright) > thld)))
						{
							rec[x] = Color.rgb(0, 0, 0);
						}
						else if (bright < lim)
						{
							rec[x] = Color.rgb(0, 0, 0);
							continue;
						}
						else
						{
							rec[x] = Color.rgb(255, 255, 255);
						}				
					}
					bmp.setPixels(rec, 0, bw, 0, y, bw, 2);
				}
			}
		}
		
		if (type == 6)
		{		
			progress.resetProgress(1);
			// The filter argument runs from 2.5 at strength 0, through 1.5 at 50, to 0.5 at 100.
			PhotoUtils.applyColorFilter(bmp, bounds, 0.5f + ((100f - ((float) str)) / 50.0f) * 1.0f, 0.0f);
			progress.updatePercent(1);
		}
		
		// White blurred dots at random spots within bounds: many small ones first, then fewer
		// large ones.
		if (type == 7)
		{
			Paint deb = new Paint();
			Paint spar = new Paint();
			spar.setStyle(Style.FILL);
			spar.setColor(Color.WHITE);
			Canvas paintCanvas;
			int bW, bH;
			bW = bmp.getWidth();
			bH = bmp.getHeight();
			float sc = 0.1f + (float) str / 50.0f; 
			paintCanvas = new Canvas(bmp);
			Random rand = new Random();
			float bS = (bW + bH);
			// Radii scale with width + height; for 1000x1000, small dots span radius 1 to about
			// 3.9 and large ones 1 to about 7.7.
			float sparkleSize = bS / 700.0f;
			float spar2 = bS / 300.0f;
			// F is the share of the bitmap that bounds cover, so the dot count follows the painted
			// area. At strength 50 on a full bitmap, sc = 1.1, giving 5500 small and 220 large
			// dots.
			double F = (double) (bounds.getHeight() * bounds.getWidth()) / (bW * bH);
			int sparCnt = (int)(5000 * sc * F);
			int sparCnt1 = (int)(200 * sc * F);
			
			spar.setMaskFilter(new BlurMaskFilter(sparkleSize / 5.0f, BlurMaskFilter.Blur.NORMAL));
			
			progress.resetProgress(sparCnt + sparCnt1);
			for (int i = 0; i < sparCnt; i++)
			{
				if (i % 173 == 0)
				{				
					progress.updatePercent(i);
				}
				float x = rand.nextInt((int) bounds.getWidth()) + (int)bounds.left;
				float y = rand.nextInt((int) bounds.getHeight()) + (int)bounds.top;
				float s = sparkleSize * rand.nextFloat() + 1.0f;
				// Alpha is random from 100 to 249.
				spar.setAlpha(100 + rand.nextInt(150));
				paintCanvas.drawCircle(x, y, s, spar);
			}
			
			for (int i = 0; i < sparCnt1; i++)
			{
				if (i % 173 == 0)
				{				
					// The second batch's progress continues after the first, matching the total
					// given to resetProgress.
					progress.updatePercent(sparCnt + i);
				}
				float x = rand.nextInt((int) bounds.getWidth()) + (int)bounds.left;
				float y = rand.nextInt((int) bounds.getHeight()) + (int)bounds.top;
				float s = spar2 * rand.nextFloat() + 1.0f;
				spar.setAlpha(100 + rand.nextInt(150));
				paintCanvas.drawCircle(x, y, s, spar);
			}
		}
		
		this.effectDone = true;
		return true;
	}

	/**
	 * Returns false without drawing when nothing is loaded or the border is already done, and true
	 * otherwise, even when no case matches.
	 */
	public final boolean applyBorder(ProgressTask progress)
	{
		if ((!this.loaded) || this.borderDone)
		{
			return false;
		}
		Bitmap bmp = this.bitmap;
		FloatRect bounds = this.bounds;

		int borderObj = this.borderType;
		int borderAlpha = this.borderAlpha;
		int borderColor = this.borderColor;
		float scale = this.scale;
					
		Canvas canvas = new Canvas(bmp);

		// Case 2 uses this value, derived from bounds and scale, as its stroke width.
		float minSide = PhotoUtils.scaleByMinSide(bounds, scale);
		Paint paint = new Paint();
		Paint paintStroke = new Paint();
		paint.setStrokeWidth(PhotoUtils.scaleByMinSide(bounds, 0.001f));
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(borderColor);
		paint.setAntiAlias(false);
		paint.setAlpha(borderAlpha);
		// paintStroke is an optional outline. The cases that use it give it black with borderAlpha
		// as its colour, and the others pass null.
		paintStroke.setAlpha(borderAlpha);
		
		Path shape = new Path();
		
		switch (borderObj)
		{
			// The rectangle grows by half the stroke width before stroking, because a stroke is
			// centred on its path.
			case 2:
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(Math.round(minSide));
				paint.setMaskFilter(new BlurMaskFilter(PhotoUtils.scaleByMinSide(bounds, 0.3f * scale), BlurMaskFilter.Blur.NORMAL));
				
				PhotoUtils.drawBorder(progress, canvas, PhotoUtils.expandRect(bounds, Math.round(minSide / 2.0f)), scale, paint, null);
				break;
				
			case 3:
				paint.setMaskFilter(new EmbossMaskFilter(new float[]
				{
						1.0F, 1.0F, 1.0F
				}, 0.4F, 10.0F, PhotoUtils.scaleByMinSide(bounds, 0.01f)));
				// This 20-unit circle is the template shape that drawScatteredShapes scatters.
				shape.addCircle(10.0F, 10.0F, 10.0F, Path.Direction.CW);
				PhotoUtils.drawScatteredShapes(progress, canvas, PhotoUtils.expandRect(bounds, Math.round(PhotoUtils.scaleByMinSide(bounds, 0.06f) / 2.0f)), scale, 0.001f, 0.06f, paint, null, shape, 0, 0);
				break;
				
			// Blurred stars with a thin black outline.
			case 4:
				paint.setMaskFilter(new BlurMaskFilter(PhotoUtils.scaleByMinSide(bounds, 0.02f), BlurMaskFilter.Blur.NORMAL));
				
				paintStroke.setColor(Color.argb(borderAlpha, 0, 0, 0));
				paintStroke.setStyle(Style.STROKE);
				paintStroke.setAntiAlias(true);
				paintStroke.setStrokeWidth(PhotoUtils.scaleByMinSide(bounds, 0.002f));
				
				PhotoUtils.drawScatteredShapes(progress, canvas, PhotoUtils.expandRect(bounds, Math.round(PhotoUtils.scaleByMinSide(bounds, 0.1f) / 2.0f)), scale, 0.002f, 0.13f, paint, paintStroke, PhotoUtils.createStarPath(new FloatRect(10.0f, 10.0f, 20.0f, 20.0f)), 360, 4);
				break;
				
			case 5: // сердечки
				paint.setMaskFilter(new BlurMaskFilter(PhotoUtils.scaleByMinSide(bounds, 0.03f), BlurMaskFilter.Blur.NORMAL));
				
				paintStroke.setColor(Color.argb(borderAlpha, 0, 0, 0));
				paintStroke.setStyle(Style.STROKE);
				paintStroke.setAntiAlias(true);
				paintStroke.setStrokeWidth(PhotoUtils.scaleByMinSide(bounds, 0.0015f));
				
				PhotoUtils.drawScatteredShapes(progress, canvas, PhotoUtils.expandRect(bounds,  Math.round(PhotoUtils.scaleByMinSide(bounds, 0.1f) / 2.0f)), scale, 0.002f, 0.12f, paint, paintStroke, PhotoUtils.createHeartPath(new FloatRect(10.0f, 10.0f, 20.0f, 20.0f)), 40, 4);
				break;
				
			// The hearts of case 5, embossed and without an outline.
			case 6:
				paint.setMaskFilter(new EmbossMaskFilter(new float[]
				{
						1.0F, 1.0F, 1.0F
				}, 0.4F, 10.0F, PhotoUtils.scaleByMinSide(bounds, 0.01f)));
				
				PhotoUtils.drawScatteredShapes(progress, canvas, PhotoUtils.expandRect(bounds, Math.round(PhotoUtils.scaleByMinSide(bounds, 0.1f) / 2.0f)), scale, 0.002f, 0.12f, paint, null, PhotoUtils.createHeartPath(new FloatRect(10.0f, 10.0f, 20.0f, 20.0f)), 40, 4);
				break;
				
			case 7: //шарики
				paint.setMaskFilter(new BlurMaskFilter(PhotoUtils.scaleByMinSide(bounds, 0.02f), BlurMaskFilter.Blur.NORMAL));
				
				shape.addCircle(10.0f, 10.0f, 10.0f, Path.Direction.CW);
				
				PhotoUtils.drawScatteredShapes(progress, canvas, PhotoUtils.expandRect(bounds, Math.round(PhotoUtils.scaleByMinSide(bounds, 0.1f) / 2.0f)), scale, 0.002f, 0.12f, paint, null, shape, 0, 3);
				break;
				
			case 8: //рамка (полоска)
				// paintStroke keeps the default stroke width of 0, a hairline.
				paintStroke.setStyle(Style.STROKE);
				paint.setStyle(Style.STROKE);
				paintStroke.setColor(Color.argb(borderAlpha, 0, 0, 0));
				PhotoUtils.drawBorder(progress, canvas, bounds, scale, paint, paintStroke);
				break;
				
			case 9:
				paint.setMaskFilter(new BlurMaskFilter(PhotoUtils.scaleByMinSide(bounds, 0.02f), BlurMaskFilter.Blur.NORMAL));
				
				paintStroke.setColor(Color.argb(borderAlpha, 0, 0, 0));
				paintStroke.setStyle(Style.STROKE);
				paintStroke.setAntiAlias(true);
				paintStroke.setStrokeWidth(PhotoUtils.scaleByMinSide(bounds, 0.002f));
				
				// Stars as in case 4, but on the unexpanded bounds and with different size
				// arguments.
				PhotoUtils.drawScatteredShapes(progress, canvas, bounds, scale, 1.0f, 0.1f, paint, paintStroke, PhotoUtils.createStarPath(new FloatRect(10.0f, 10.0f, 20.0f, 20.0f)), 360, 4);
				break;
		}
		this.borderDone = true;
		return true;
	}
	
	/**
	 * Flags are cleared first, so a failed decode leaves the layer unloaded; the exception is
	 * printed and rethrown.
	 */
	public final void decodeBitmap(Context context) throws IOException
	{
		this.loaded = false;
		this.borderDone = false;
		this.effectDone = false;
		try
		{
			// Turns the bounds' width and height back by settings.degrees and takes absolute
			// values, because a rotated component can be negative; the result is the decode target
			// size.
			PointF p = PhotoUtils.rotatePoint(this.bounds.getWidth(), this.bounds.getHeight(), 0.0f, 0.0f, (float) -this.settings.degrees);
			this.bitmap = PhotoUtils.decodeScaledUri(this.sampleSize, this.sourceUri, context, new FloatRect(Math.abs(p.x), Math.abs(p.y)), this.bitmapConfig);
			this.bitmap = PhotoUtils.applyExifRotation(this.bitmap, this.settings, context);
			// Bounds are rebuilt from the final bitmap, so draw does not rescale until bounds
			// change.
			this.bounds = new FloatRect(this.bitmap.getWidth(), this.bitmap.getHeight());
			this.loaded = true;
		}
		catch (Exception ex)
		{
			
			this.loaded = false;
			ex.printStackTrace();
			throw ex;
		}
	}
}
