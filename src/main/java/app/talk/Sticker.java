/*
 * Builds and paints a balloon outline whose tail reaches toward an anchor point, with decorative
 * paint effects on top. createPath picks one of five outlines from shapeType, sizes it from the
 * item's bounds, turns it by rotationX, and returns the path together with an inner rectangle.
 * draw rebuilds that path on every call, sets up fill, stroke and halo paints for the chosen
 * effectType, and paints halo, fill and stroke in that order. clampToBounds and rescale keep the
 * anchor inside and in step with the page. hitTest and getWidth read only the anchor and the value
 * methods, not the outline.
 */
package app.talk;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import paths.PathResult;

/**
 * Both shapeType and effectType are 1-based: each switch subtracts one first, so the value 1 picks
 * case 0.
 */
public abstract class Sticker extends OverlayItem
{
    /**
     * The tail tip, in page coordinates; it is the only point hitTest looks at.
     */
    public float anchorX;
    public float anchorY;
    /**
     * Stroke thickness in page pixels; 0 hides the stroke entirely (see draw).
     */
    public float strokeWidth;
    public int fillMode;
    public int fillColor;
    public int strokeColor;
    /**
     * 1-based; draw maps 2 to glossy, 3 soft, 4 shadow, 5 dilate, 6 erode, 7 jagged, 8 zigzag and
     * 9 rounded jagged, and any other value to no effect.
     */
    public int effectType;
    /**
     * 1-based; createPath maps 1 to 5 onto its outlines and returns null for any other value.
     */
    public int shapeType;


	/**
	 * Defaults are an opaque white fill, an opaque black stroke and effectType 1, which falls
	 * through to the plain default branch of draw.
	 */
	public Sticker(ShapeHost page, int shapeType, float x, float y, FloatRect bounds){
		super(page, bounds);
		this.shapeType = shapeType;
        this.anchorX = x;
        this.anchorY = y;
        // Reads this.page, so it must come after the super call; the stroke is sized from the page
        // bounds with factor 0.002.
        this.strokeWidth = PhotoUtils.scaleByMinSide(this.page.bounds, 0.002f);
        this.effectType = 1;
        this.strokeColor = Color.argb(255, 0, 0, 0);
        this.fillMode = 1;
        this.fillColor = Color.argb(255, 255, 255, 255);
	}

    /**
     * Nothing is drawn when createPath returns null, for example for a shapeType of 0 or 6. Paint
     * order is the halo (dilate and erode only), then the fill, then the stroke, so the stroke
     * always lands on top.
     */
    @Override
	public void draw(Canvas canvas, Context context){
        PathResult result = this.createPath();
        FloatRect bounds = this.page.bounds;
        if (result != null) {

            Path path = result.path;

            Paint fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(fillColor);
            fillPaint.setStrokeWidth(1f);
            fillPaint.setAntiAlias(true);
            // The item's alpha is applied separately to each paint, because setColor above resets
            // alpha to the colour's own opaque value.
            fillPaint.setAlpha(this.alpha);


            Paint shadowPaint = new Paint();
            shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            shadowPaint.setAntiAlias(true);

            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setAlpha(this.alpha);

            // On Android a stroke width of 0 means a one-pixel hairline, not no stroke, so the
            // stroke is made transparent instead.
            if(this.strokeWidth == 0){
                strokePaint.setAlpha(0);
            }


            // Example: effectType 3 gives 2 and lands on the soft branch; effectType 1 gives 0,
            // which has no case and hits default.
            switch ((this.effectType - 1)) {
                // soft
                case 2:

                    // The 0.01 keeps the blur radius above zero, which BlurMaskFilter needs, even
                    // when the scaled term is 0.
                    fillPaint.setMaskFilter(new BlurMaskFilter(  0.01f + PhotoUtils.scaleByMinSide(bounds, 0.05f), BlurMaskFilter.Blur.NORMAL));

                    // Strokes of 1.5 px or less stay sharp; blurring them would mostly wash them
                    // out.
                    if(strokeWidth > 1.5f) {
                        strokePaint.setMaskFilter(new BlurMaskFilter( 0.01f + strokeWidth * 1.2f, BlurMaskFilter.Blur.NORMAL));
                    }

                    break;


                // shadow
                case 3:

                    // Unlike soft, this blur is a fixed 8 px and does not follow the page size.
                    fillPaint.setMaskFilter(new BlurMaskFilter(8f, BlurMaskFilter.Blur.NORMAL));

                    if(strokeWidth > 1.5f) {
                        strokePaint.setMaskFilter(new BlurMaskFilter(strokeWidth + 0.01f, BlurMaskFilter.Blur.NORMAL));
                    }

                    break;

                // glossy
                case 1:

                    // Emboss with light from (1,1,1), 0.4 ambient and specular 10; the blur radius
                    // follows the stroke width plus 0.01 so it stays positive with a zero stroke.
                    // The stroke is then hidden.
                    fillPaint.setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 10, strokeWidth + 0.01f));
                    strokePaint.setAlpha(0);

                    break;

                // dilate
                case 4:
                    // Fill is forced fully opaque here, ignoring the item's alpha, while the halo
                    // below keeps it.
                    fillPaint.setMaskFilter(new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 10, strokeWidth + 0.01f));
                    fillPaint.setAlpha(255);
                    strokePaint.setAlpha(0);
                    // FILL_AND_STROKE makes the halo cover the shape plus half this width outside
                    // the outline, and the blur softens that rim.
                    shadowPaint.setStrokeWidth( PhotoUtils.scaleByMinSide(bounds, 0.02f));
                    shadowPaint.setColor(Color.BLACK);
                    shadowPaint.setMaskFilter(new BlurMaskFilter( 0.01f + PhotoUtils.scaleByMinSide(bounds, 0.02f), BlurMaskFilter.Blur.NORMAL));
                    shadowPaint.setAlpha(alpha);
                    // Drawn right away, before the fill, so the fill covers the halo's inside and
                    // only the blurred black rim shows.
                    canvas.drawPath(path, shadowPaint);
                    break;

                // erode
                case 5:
                    fillPaint.setMaskFilter(new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 10, strokeWidth + 0.01f));
                    fillPaint.setAlpha(255);
                    strokePaint.setAlpha(0);
                    // Same as dilate, but the rim uses the fill colour and is wider (0.05) with a
                    // 0.03 blur, so the shape seems to bleed outward.
                    shadowPaint.setStrokeWidth( PhotoUtils.scaleByMinSide(bounds, 0.05f));
                    shadowPaint.setColor(fillColor);
                    shadowPaint.setMaskFilter(new BlurMaskFilter( 0.01f + PhotoUtils.scaleByMinSide(bounds, 0.03f), BlurMaskFilter.Blur.NORMAL));
                    shadowPaint.setAlpha(alpha);
                    canvas.drawPath(path, shadowPaint);
                    break;

                // jagged
                case 6:
                {
                    // Sized from this item's own bounds, not the page bounds, so the jaggies scale
                    // with the sticker. DiscretePathEffect cuts the outline into segments of
                    // length a and shifts each by up to b.
                    float a = PhotoUtils.scaleByMinSide(this.bounds, 0.04f);
                    float b = PhotoUtils.scaleByMinSide(this.bounds, 0.02f);
                    DiscretePathEffect dpe = new DiscretePathEffect(a, b);
                    fillPaint.setPathEffect(dpe);
                    strokePaint.setPathEffect(dpe);

                    break;
                }
                // zigzag
                case 7:
                {
                    // First paints a solid stroke in the fill colour at double width, so the
                    // dashed outline set up below sits on a continuous band; colour and width are
                    // restored afterwards for the final stroke.
                    int tc = strokePaint.getColor();
                    float sw  = strokePaint.getStrokeWidth();
                    strokePaint.setColor(fillColor);
                    strokePaint.setStrokeWidth(sw * 2);
                    canvas.drawPath(path, strokePaint);
                    strokePaint.setColor(tc);
                    strokePaint.setStrokeWidth(sw);


                    float dash1 = PhotoUtils.scaleByMinSide(this.bounds, 0.2f);
                    float dash2 = PhotoUtils.scaleByMinSide(this.bounds, 0.05f);
                    // Dash pattern: dash1 drawn, dash2 skipped, repeating from phase 0.
                    DashPathEffect dpe = new DashPathEffect(new float[] { dash1, dash2 }, 0);
                    fillPaint.setPathEffect(dpe);
                    strokePaint.setPathEffect(dpe);

                    break;
                }
                // jagged with rounded corners
                case 8:
                {
                    float a = PhotoUtils.scaleByMinSide(this.bounds, 0.07f);
                    float b = PhotoUtils.scaleByMinSide(this.bounds, 0.015f);
                    DiscretePathEffect dpe1 = new DiscretePathEffect(a, b);

                    float c = PhotoUtils.scaleByMinSide(this.bounds, 0.1f);
                    CornerPathEffect cpe = new CornerPathEffect(c);
                    // ComposePathEffect applies the inner effect first, so the corners are rounded
                    // with radius c before the outline is made jagged.
                    ComposePathEffect cp = new ComposePathEffect(dpe1, cpe);

                    fillPaint.setPathEffect(cp);
                    strokePaint.setPathEffect(cp);

                    break;
                }

                default:
                    break;
            }

            // Both paints run over the same path, so any path effect set above changes fill and
            // stroke alike.
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }
	}

    /**
     * Computes (max(getValue(), 0) / shorter page side − getDepth()) / (getHeight() − getDepth()).
     * Example: page 1000 by 2000, getValue 30, getDepth 0.01 and getHeight 0.05 give (0.03 − 0.01)
     * / 0.04 = 0.5.
     */
    @Override
	public final float getWidth(){
        FloatRect bounds = this.page.bounds;
        float max = getValue();
        float min = getDepth();
        float range = getHeight();

        float divider = Math.min( bounds.getWidth(), bounds.getHeight());
        //convert to a percent
        max = Math.max(max, 0);
        float percent = 0;
        // With an empty page the ratio stays 0 and the result is −min / (range − min). When
        // getHeight equals getDepth, the float division gives an infinite or NaN value instead of
        // throwing.
        if(divider > 0)
            percent = (max / divider);
        percent  -= min;
        percent /= (range - min);
        return percent;
	}

    /**
     * The superclass clamps the item; this also pins the anchor inside the page bounds.
     * paddingFactor is not applied to the anchor. Example: anchorX −20 with bounds.left 0 becomes
     * 0.
     */
    @Override
    public void clampToBounds(float paddingFactor){
        FloatRect bounds = this.page.bounds;
        super.clampToBounds(paddingFactor);

        float newX = anchorX;
        float newY = anchorY;

        if(newX < bounds.left)
            newX = bounds.left;

        // The right test runs after the left one, so with inverted bounds the value ends on
        // bounds.right.
        if(newX > bounds.right)
            newX = bounds.right;

        if(newY < bounds.top)
            newY = bounds.top;

        if(newY > bounds.bottom)
            newY = bounds.bottom;


        this.anchorX = newX;
        this.anchorY = newY;
    }

    /**
     * No editing action for stickers; the body is empty.
     */
    @Override
	public void edit(Context context) {
	}

    @Override
    public void rescale(float rscale){
        super.rescale(rscale);
        // The anchor is rounded to whole pixels after scaling, but the stroke width is not.
        // Example: anchorX 101.4 × 1.5 = 152.1 becomes 152.
        this.anchorX = Math.round(this.anchorX * rscale);
        this.anchorY = Math.round(this.anchorY * rscale);
        this.strokeWidth = this.strokeWidth * rscale;
    }

    
    
    /**
     * Builds the outline fresh from the current bounds, anchor and rotation; nothing is cached.
     * Each case returns the closed outline and an unrotated inner rectangle taken as fractions of
     * the bounds.
     */
    public final PathResult createPath(){
        PathResult result = null;

        switch((this.shapeType - 1)){
            // oval with a straight tail to the anchor
            case 0: {
                float ballX = anchorX;
                float ballY = anchorY;
                float rotationDegrees = rotationX;
                FloatRect balloonBounds = bounds;

                Path ellipsePath = new Path();
                RectF ballOval = new RectF();

                float ballLeft = balloonBounds.left;
                float ballTop = balloonBounds.top;

                float ballRight = balloonBounds.right;
                float ballBottom = balloonBounds.bottom;


                float ballWidth = balloonBounds.getWidth();
                float ballHeight = balloonBounds.getHeight();
                float ballCenterX = balloonBounds.getCenterX();
                float ballCenterY = balloonBounds.getCenterY();

                ballOval.set(ballLeft, ballTop, ballRight, ballBottom);

                // u is the anchor's direction from the centre, measured in the unrotated frame of
                // the oval. Java's % keeps the sign of the dividend, so the next step lifts
                // negatives into [0, 360). Example: angle 30 with rotation 90 gives −60, then 300.
                float u = (PhotoUtils.getAngle(ballCenterX, ballCenterY, ballX, ballY) - rotationDegrees) % 360;

                if (u < 0)
                    u = u + 360;

                float anchorDist = PhotoUtils.distance(ballCenterX, ballCenterY, ballX, ballY);
                double area = ballWidth * ballHeight;
                // Example: bounds 200 by 100 give sqrt(area) ≈ 141.4 and a base width of 19.8. An
                // anchor 300 away adds 141.4 × 300 × 0.0003 ≈ 12.7, for 32.5, which is capped at
                // 0.2 × 141.4 ≈ 28.3.
                float baseTailWidth = (float) Math.sqrt(area) * 0.14f;
                // the tail widens with the distance to the anchor, up to a limit
                float tailWidth = (float) Math.sqrt(area) * anchorDist * 0.0003f + baseTailWidth;
                float maxTailWidth = (float) Math.sqrt(area) * 0.2f;
                // The capped tail width goes to computeArcScale along with the half axes and the
                // direction u; the result is used as the angle left open in the oval.
                float gapAngle = PhotoUtils.computeArcScale(ballHeight / 2, ballWidth / 2, u,
                        tailWidth > maxTailWidth ? maxTailWidth : tailWidth);

                // The arc starts half the gap past u and sweeps the rest of the circle, so the
                // opening is centred on direction u.
                ellipsePath.addArc(ballOval, gapAngle / 2 + u, 360 - gapAngle);
                // Rotating before lineTo means only the oval turns; the anchor is already in page
                // coordinates. Subtracting the rotation from u made the opening face the anchor
                // after this turn.
                PhotoUtils.rotatePath(ellipsePath, rotationDegrees, balloonBounds.toRectF());
                // Runs from the arc's end to the anchor, and close returns to the arc's start,
                // which forms a triangular tail.
                ellipsePath.lineTo(ballX, ballY);
                ellipsePath.close();

                result = new PathResult(
                        ellipsePath,
                        new RectF(ballWidth * 0.15f + ballLeft, ballHeight * 0.15f + ballTop, ballWidth * 0.85f + ballLeft, ballHeight * 0.85f + ballTop),
                        false
                );

                break;
            }

            // cloud with a trail of shrinking circles towards the anchor
            case 1: {
                double ballX = anchorX;
                double ballY = anchorY;
                double rotationDegrees = rotationX;
                FloatRect balloonBounds = bounds;

                float ballLeft = balloonBounds.left;
                double left = ballLeft;
                float ballTop = balloonBounds.top;
                double width = balloonBounds.getWidth();
                float ballHeight = balloonBounds.getHeight();
                double top = ballTop;
                double centerX = balloonBounds.getCenterX();
                double height = ballHeight;
                double centerY = balloonBounds.getCenterY();

                double u = (PhotoUtils.getAngle((float)centerX, (float)centerY, (float)ballX, (float)ballY) - rotationDegrees) % 360;
                double baseDist = 0;

                if (u < 0)
                    u = u + 360;

                // Mirrors u into the first quadrant so it measures the angle from the horizontal
                // axis. Example: 200 becomes 20, and 300 becomes 60.
                if (!(u >= 0) || !(u <= 90)) {
                    if (u > 90 && u <= 180) {
                        u = 180 - u;
                    } else if (u > 180 && u <= 270) {
                        u = u - 180;
                    } else if (u > 270 && u <= 360) {
                        u = 360 - u;
                    }
                }

                //radius of the ellipse in the direction of the anchor
                double v = height / 2 * (u / 90) + width / 2 * ((90 - u) / 90);

                double dx = ballX - centerX;
                double dy = ballY - centerY;
                double distToCircleCenter = Math.sqrt(Math.pow(dy, 2) + Math.pow(dx, 2));

                double area = width * height;
                // The first trail circle is drawn with radius sqrt(area)/10 and the last with
                // sqrt(area)/20.
                double diameterWidth = Math.sqrt(area) / 10.0;
                double diameterTop = Math.sqrt(area) / 20.0;

                float circleScale = 2.1f;

                //first circle just outside the ellipse, on the line to the anchor
                double circleRatio = (v + diameterWidth) / distToCircleCenter;
                double circleX = circleRatio * dx + centerX;
                double toAnchorX = ballX - circleX;
                double circleY = circleRatio * dy + centerY;
                double toAnchorY = ballY - circleY;

                double dist = Math.sqrt(Math.pow(toAnchorY, 2) + Math.pow(toAnchorX, 2));

                // This is the same centre-to-anchor distance as above; comparing it with
                // centerDist tells whether the anchor lies short of the first circle.
                double distToCircleTopCenter = Math.sqrt(Math.pow(dy, 2) + Math.pow(dx, 2));
                //distance between both circle centers
                double centerDist = Math.sqrt(Math.pow(circleY - centerY, 2) + Math.pow(circleX - centerX, 2));

                //number of circles to draw
                double steps = Math.round(dist / (circleScale * diameterWidth));

                //no trail when the anchor is inside the ellipse
                if (distToCircleTopCenter < centerDist)
                    steps = 0;

                Path ellipsePath = new Path();

                if (steps > 0) {

                    double distStepX = toAnchorX / steps;
                    double distStepY = toAnchorY / steps;

                    // The radius shrinks by this amount per circle. With the numbers above, (14.14
                    // − 7.07) / 5 ≈ 1.41.
                    double stepWidth = (diameterWidth - diameterTop) / steps;

                    double widthToDistRatio = (diameterWidth + diameterTop) / 2;
                    int i = 0;
                    // Runs steps + 1 times, from i = 0 to steps inclusive, so the last circle has
                    // exactly the smaller radius.
                    while (i <= (int) steps) {
                        ellipsePath.addCircle(
                                (float)(baseDist * distStepX + circleX),
                                (float)(baseDist * distStepY + circleY),
                                (float)(diameterWidth - i * stepWidth),
                                Path.Direction.CW
                        );

                        i++;
                        // Moves forward by the next radius divided by the average radius, in step
                        // units, so smaller circles sit closer together. With the example, i = 1
                        // moves 12.73 / 10.6 ≈ 1.2 steps. The five moves add up to about 4.67
                        // steps.
                        baseDist = (diameterWidth - i * stepWidth) / widthToDistRatio + baseDist;
                    }
                }

                Path path = new Path();
                RectF arcRect = new RectF();
                float wa = balloonBounds.getWidth();
                float ha = balloonBounds.getHeight();

                // The cloud is made of eight arcs whose rectangles are fractions of the bounds.
                // addArc starts the contour, and each arcTo joins the previous end to its arc with
                // a straight line.
                arcRect.set(wa * 0.0f + ballLeft, 0.30034056f * ha + ballTop, 0.32428932f * wa + ballLeft, 0.6805318f * ha + ballTop);
                path.addArc(arcRect, 108.2f, 134.0f);

                arcRect.set(0.081499234f * wa + ballLeft, 0.14739686f * ha + ballTop, 0.3377365f * wa + ballLeft, 0.6117867f * ha + ballTop);
                path.arcTo(arcRect, 191.4f, 103.2f);

                arcRect.set(0.25558746f * wa + ballLeft, ha * 0.0f + ballTop, 0.59585965f * wa + ballLeft, 0.43759805f * ha + ballTop);
                path.arcTo(arcRect, 193.9f, 135.6f);

                arcRect.set(0.51150775f * wa + ballLeft, 0.06733149f * ha + ballTop, 0.8444541f * wa + ballLeft, 0.53323036f * ha + ballTop);
                path.arcTo(arcRect, 239.2f, 123.8f);

                arcRect.set(0.7379663f * wa + ballLeft, 0.30323327f * ha + ballTop, wa * 1.0f + ballLeft, 0.6971902f * ha + ballTop);
                path.arcTo(arcRect, 262.6f, 187.1f);

                arcRect.set(0.54184115f * wa + ballLeft, 0.5324192f * ha + ballTop, 0.8689396f * wa + ballLeft, 0.9460823f * ha + ballTop);
                path.arcTo(arcRect, 352.4f, 138.9f);

                arcRect.set(0.36343035f * wa + ballLeft, 0.68983614f * ha + ballTop, 0.60384315f * wa + ballLeft, ha * 1.0f + ballTop);
                path.arcTo(arcRect, 13.4f, 143.6f);

                arcRect.set(0.119475424f * wa + ballLeft, 0.5116991f * ha + ballTop, wa * 0.441336f + ballLeft, ha * 0.9455575f + ballTop);
                path.arcTo(arcRect, 56.0f, 136.4f);

                path.close();

                Matrix mat = new Matrix();
                RectF pathBounds = new RectF();

                path.computeBounds(pathBounds, true);

                // The cloud turns about the centre of its own computed bounds. The trail circles
                // are placed in page coordinates and are not turned.
                mat.setRotate((float)rotationDegrees, pathBounds.centerX(), pathBounds.centerY());

                path.transform(mat);

                // The result holds several contours, the circles first and then the cloud.
                ellipsePath.addPath(path);

                result = new PathResult(
                        ellipsePath,
                        new RectF((float)(width * 0.17f + left), (float)(0.19f * height + top), (float)(width * 0.81f + left), (float)(0.84f * height + top)),
                        false
                );

                break;
            }

            // jagged polygon, the corner closest to the anchor is moved onto it
            case 2: {
                float ballX = anchorX;
                float ballY = anchorY;
                float rotationDegrees = rotationX;
                FloatRect balloonBounds = bounds;

                float ballLeft = balloonBounds.left;
                float ballTop = balloonBounds.top;
                float ballWidth = balloonBounds.getWidth();
                float ballHeight = balloonBounds.getHeight();

                // 34 vertices as x,y pairs in unit-square coordinates, walked in order around the
                // outline.
                float[] points = {0.05f, 0.273f, 0.116f, 0.231f, 0.1f, 0.095f, 0.221f, 0.125f, 0.258f, 0.034f, 0.386f, 0.1f,
                        0.465f, 0.0f, 0.576f, 0.092f, 0.669f, 0.023f, 0.737f, 0.107f, 0.842f, 0.055f, 0.846f, 0.198f,
                        0.946f, 0.177f, 0.922f, 0.324f, 1.0f, 0.393f, 0.918f, 0.496f, 0.998f, 0.611f, 0.912f, 0.691f,
                        0.96f, 0.84f, 0.857f, 0.853f, 0.837f, 0.971f, 0.737f, 0.938f, 0.634f, 1.0f, 0.542f, 0.951f,
                        0.45f, 1.0f, 0.358f, 0.952f, 0.262f, 1.0f, 0.188f, 0.868f, 0.091f, 0.897f, 0.099f, 0.759f,
                        0.022f, 0.702f, 0.11f, 0.585f, 0.0f, 0.502f, 0.081f, 0.378f};

                for (int i = 0; i < 68; i += 2) {
                    // Example: bounds left 100, top 50, size 200 by 100 map the first vertex
                    // (0.05, 0.273) to (110, 77.3).
                    points[i] = points[i] * ballWidth + ballLeft;
                    points[i + 1] = points[i + 1] * ballHeight + ballTop;
                }

                Matrix mat = new Matrix();
                // Vertices turn about the centre of the bounds before the nearest one is searched,
                // so the tail follows the rotated shape.
                mat.setRotate(rotationDegrees, ballWidth / 2 + ballLeft, ballHeight / 2 + ballTop);
                mat.mapPoints(points);

                Path ellipsePath = new Path();

                // closestIndex and pointIndex count vertices, not array slots; vertex k is at
                // points[2k].
                int closestIndex = 0;
                int pointIndex = 0;
                double closestDist = -1;
                for (int i = 0; i < 68; i += 2) {
                    float px = points[i];
                    float py = points[i + 1];
                    double dist = Math.sqrt(Math.pow(ballY - py, 2) + Math.pow(ballX - px, 2));
                    // The −1 sentinel makes the first vertex always accepted; the strict < keeps
                    // the earlier vertex on a tie.
                    if (dist < closestDist || closestDist == -1) {
                        closestDist = dist;
                        closestIndex = pointIndex;
                    }
                    pointIndex++;
                }

                // The nearest vertex is replaced by the anchor itself, which pulls one spike out
                // into a tail. Here that covers the case where it is vertex 0.
                if (closestIndex != 0) {
                    ellipsePath.moveTo(points[0], points[1]);
                } else {
                    ellipsePath.moveTo(ballX, ballY);
                }

                int index = 0;
                for (int i = 0; i < 68; i += 2) {
                    float px = points[i];
                    float py = points[i + 1];
                    // Vertex 0 was already placed by moveTo, so the walk skips it.
                    if (index != 0) {
                        if (index != closestIndex) {
                            ellipsePath.lineTo(px, py);
                        } else {
                            ellipsePath.lineTo(ballX, ballY);
                        }
                    }
                    index++;
                }

                // Closing joins the last vertex back to vertex 0, or to the anchor if that
                // replaced vertex 0.
                ellipsePath.close();

                result = new PathResult(
                        ellipsePath,
                        new RectF(ballWidth * 0.15f + ballLeft, ballHeight * 0.15f + ballTop, ballWidth * 0.85f + ballLeft, ballHeight * 0.85f + ballTop),
                        false
                );

                break;
            }

            // oval with a curved tail to the anchor
            case 3: {
                float ballX = anchorX;
                float ballY = anchorY;
                float rotationDegrees = rotationX;
                FloatRect balloonBounds = bounds;

                Path ellipsePath = new Path();
                RectF ballOval = new RectF();

                float ballLeft = balloonBounds.left;
                float ballTop = balloonBounds.top;

                float ballRight = balloonBounds.right;
                float ballBottom = balloonBounds.bottom;


                float ballWidth = balloonBounds.getWidth();
                float ballHeight = balloonBounds.getHeight();
                float ballCenterX = balloonBounds.getCenterX();
                float ballCenterY = balloonBounds.getCenterY();

                ballOval.set(ballLeft, ballTop, ballRight, ballBottom);

                // The opening in the oval is built exactly as in the straight-tail oval; only the
                // tail differs.
                float u = (PhotoUtils.getAngle(ballCenterX, ballCenterY, ballX, ballY) - rotationDegrees) % 360;

                if (u < 0)
                    u = u + 360;

                float anchorDist = PhotoUtils.distance(ballCenterX, ballCenterY, ballX, ballY);
                double area = ballWidth * ballHeight;
                float baseTailWidth = (float) Math.sqrt(area) * 0.14f;
                float tailWidth = (float) Math.sqrt(area) * anchorDist * 0.0003f + baseTailWidth;
                float maxTailWidth = (float) Math.sqrt(area) * 0.2f;
                float gapAngle = PhotoUtils.computeArcScale(ballHeight / 2, ballWidth / 2, u,
                        tailWidth > maxTailWidth ? maxTailWidth : tailWidth);

                ellipsePath.addArc(ballOval, gapAngle / 2 + u, 360 - gapAngle);
                PhotoUtils.rotatePath(ellipsePath, rotationDegrees, balloonBounds.toRectF());

                //ends of the arc, joined to the anchor with curves
                PathMeasure measure = new PathMeasure(ellipsePath, false);
                float[] endPos = new float[2];
                float[] startPos = new float[2];
                measure.getPosTan(0, startPos, null);
                measure.getPosTan(measure.getLength(), endPos, null);
                float startX = startPos[0];
                float startY = startPos[1];
                float endX = endPos[0];
                float endY = endPos[1];

                // Control points sit 33% of the way across in x but 66% in y, so the two sides
                // bend unevenly into a curved tail. Example: end (100, 100) and anchor (200, 300)
                // give a control point of (133, 232).
                ellipsePath.quadTo((ballX - endX) * 0.33f + endX, (ballY - endY) * 0.66f + endY, ballX, ballY);
                // The second curve returns to the arc's start, so close only joins points that
                // already coincide.
                ellipsePath.quadTo((ballX - startX) * 0.33f + startX, (ballY - startY) * 0.66f + startY, startX, startY);
                ellipsePath.close();

                result = new PathResult(
                        ellipsePath,
                        new RectF(ballWidth * 0.15f + ballLeft, ballHeight * 0.15f + ballTop, ballWidth * 0.85f + ballLeft, ballHeight * 0.85f + ballTop),
                        false
                );

                break;
            }

            // rounded rectangle with a tail to the anchor
            case 4: {
                float ballX = anchorX;
                float ballY = anchorY;
                float rotationDegrees = rotationX;
                FloatRect balloonBounds = bounds;

                float ballLeft = balloonBounds.left;
                float ballRight = balloonBounds.right;
                float ballTop = balloonBounds.top;
                float ballBottom = balloonBounds.bottom;

                float ballWidth = balloonBounds.getWidth();
                float ballHeight = balloonBounds.getHeight();
                float ballCenterX = balloonBounds.getCenterX();
                float ballCenterY = balloonBounds.getCenterY();

                float u = (PhotoUtils.getAngle(ballCenterX, ballCenterY, ballX, ballY) - rotationDegrees) % 360;

                if (u < 0)
                    u = u + 360;

                float anchorDist = PhotoUtils.distance(ballCenterX, ballCenterY, ballX, ballY);
                double area = ballWidth * ballHeight;
                float baseTailWidth = (float) Math.sqrt(area) * 0.14f;
                float grownTailWidth = (float) Math.sqrt(area) * anchorDist * 0.0003f + baseTailWidth;
                float maxTailWidth = (float) Math.sqrt(area) * 0.2f;
                // Same tail width rule and cap as the oval outlines.
                float tailWidth = grownTailWidth > maxTailWidth ? maxTailWidth : grownTailWidth;

                Path ellipsePath = new Path();

                float rectWidth = ballRight - ballLeft;
                float rectHeight = ballBottom - ballTop;
                float midX = rectWidth / 2 + ballLeft;
                float midY = rectHeight / 2 + ballTop;

                Path rectPath = new Path();

                //angles of the corners, to find the side the tail leaves from
                float topLeftAngle = PhotoUtils.getAngle(midX, midY, ballLeft, ballTop);
                float topRightAngle = PhotoUtils.getAngle(midX, midY, ballRight, ballTop);
                float bottomRightAngle = PhotoUtils.getAngle(midX, midY, ballRight, ballBottom);
                float bottomLeftAngle = PhotoUtils.getAngle(midX, midY, ballLeft, ballBottom);

                // Used as the size of each corner's arc rectangle, so the arcs have radius
                // cornerSize/2.
                float cornerSize = 0.2f * Math.min(rectWidth, rectHeight);

                //top side
                if (u > topLeftAngle && u <= topRightAngle) {
                    float halfCorner = cornerSize / 2;
                    float edgeStart = ballLeft + halfCorner;
                    float halfTail = tailWidth / 2;
                    // Moves the tail along the free part of the top edge as u turns. Example:
                    // width 200, height 100, corner 20 and tail 28 leave 152, half of that 76.
                    // With topLeftAngle 225, u = 225 gives left + 24, u = 270 gives left + 100
                    // (the middle), and u = 315 gives left + 176.
                    float tailCenter = (u - topLeftAngle) / (270 - topLeftAngle) * (rectWidth - cornerSize - tailWidth) / 2 + (edgeStart + halfTail);
                    // Starts at the gap's right end and goes around the other three sides, ending
                    // at the gap's left end. The gap stays open for the tail added after rotation.
                    rectPath.moveTo(tailCenter + halfTail, ballTop);
                    rectPath.lineTo(ballRight - halfCorner, ballTop);
                    float cornerRight = ballRight - cornerSize;
                    float cornerTop = ballTop + cornerSize;
                    rectPath.arcTo(new RectF(cornerRight, ballTop, ballRight, cornerTop), 270, 90);
                    rectPath.lineTo(ballRight, ballBottom - halfCorner);
                    float cornerBottom = ballBottom - cornerSize;
                    rectPath.arcTo(new RectF(cornerRight, cornerBottom, ballRight, ballBottom), 0, 90);
                    rectPath.lineTo(edgeStart, ballBottom);
                    float cornerLeft = ballLeft + cornerSize;
                    rectPath.arcTo(new RectF(ballLeft, cornerBottom, cornerLeft, ballBottom), 90, 90);
                    rectPath.lineTo(ballLeft, ballTop + halfCorner);
                    rectPath.arcTo(new RectF(ballLeft, ballTop, cornerLeft, cornerTop), 180, 90);
                    rectPath.lineTo(tailCenter - halfTail, ballTop);
                }

                //right side
                if (u > topRightAngle && u <= 360 || u >= 0 && u <= bottomRightAngle) {
                    // Both branches use the same start and length. Only the angle differs: u in
                    // [0, BR] gets 360 added so the offset keeps growing past 360.
                    float edgeStart;
                    float edgeLength;
                    float angleOffset;
                    if (u > topRightAngle) {
                        edgeStart = tailWidth / 2 + (cornerSize / 2 + ballTop);
                        edgeLength = rectHeight - cornerSize - tailWidth;
                        angleOffset = u - topRightAngle;
                    } else {
                        edgeStart = tailWidth / 2 + (cornerSize / 2 + ballTop);
                        edgeLength = rectHeight - cornerSize - tailWidth;
                        angleOffset = u + 360 - topRightAngle;
                    }
                    // Example: topRightAngle 315 gives offset 0 at the top end, 45 (fraction 1,
                    // the middle) at u = 0, and 90 (fraction 2, the bottom end) at u = 45.
                    float tailCenter = angleOffset / (360 - topRightAngle) * edgeLength / 2 + edgeStart;
                    float halfTail = tailWidth / 2;
                    rectPath.moveTo(ballRight, tailCenter + halfTail);
                    float halfCorner = cornerSize / 2;
                    rectPath.lineTo(ballRight, ballBottom - halfCorner);
                    float cornerRight = ballRight - cornerSize;
                    float cornerBottom = ballBottom - cornerSize;
                    rectPath.arcTo(new RectF(cornerRight, cornerBottom, ballRight, ballBottom), 0, 90);
                    rectPath.lineTo(ballLeft + halfCorner, ballBottom);
                    float cornerLeft = ballLeft + cornerSize;
                    rectPath.arcTo(new RectF(ballLeft, cornerBottom, cornerLeft, ballBottom), 90, 90);
                    rectPath.lineTo(ballLeft, ballTop + halfCorner);
                    float cornerTop = ballTop + cornerSize;
                    rectPath.arcTo(new RectF(ballLeft, ballTop, cornerLeft, cornerTop), 180, 90);
                    rectPath.lineTo(ballRight - halfCorner, ballTop);
                    rectPath.arcTo(new RectF(cornerRight, ballTop, ballRight, cornerTop), 270, 90);
                    rectPath.lineTo(ballRight, tailCenter - halfTail);
                }

                //bottom side
                if (u > bottomRightAngle && u <= bottomLeftAngle) {
                    float halfCorner = cornerSize / 2;
                    float edgeEnd = ballRight - halfCorner;
                    float halfTail = tailWidth / 2;
                    // On the bottom edge the tail moves from the right end toward the left as u
                    // grows from bottomRightAngle, reaching the middle at u = 90.
                    float tailCenter = edgeEnd - halfTail - (u - bottomRightAngle) / (90 - bottomRightAngle) * (rectWidth - cornerSize - tailWidth) / 2;
                    rectPath.moveTo(tailCenter - halfTail, ballBottom);
                    rectPath.lineTo(ballLeft + halfCorner, ballBottom);
                    float cornerBottom = ballBottom - cornerSize;
                    float cornerLeft = ballLeft + cornerSize;
                    rectPath.arcTo(new RectF(ballLeft, cornerBottom, cornerLeft, ballBottom), 90, 90);
                    rectPath.lineTo(ballLeft, ballTop + halfCorner);
                    float cornerTop = ballTop + cornerSize;
                    rectPath.arcTo(new RectF(ballLeft, ballTop, cornerLeft, cornerTop), 180, 90);
                    rectPath.lineTo(edgeEnd, ballTop);
                    float cornerRight = ballRight - cornerSize;
                    rectPath.arcTo(new RectF(cornerRight, ballTop, ballRight, cornerTop), 270, 90);
                    rectPath.lineTo(ballRight, ballBottom - halfCorner);
                    rectPath.arcTo(new RectF(cornerRight, cornerBottom, ballRight, ballBottom), 0, 90);
                    rectPath.lineTo(tailCenter + halfTail, ballBottom);
                }

                //left side
                if (u > bottomLeftAngle && u <= topLeftAngle) {
                    float halfCorner = cornerSize / 2;
                    float edgeEnd = ballBottom - halfCorner;
                    float halfTail = tailWidth / 2;
                    // On the left edge the tail moves from the bottom upward as u grows, reaching
                    // the middle at u = 180.
                    float tailCenter = edgeEnd - halfTail - (u - bottomLeftAngle) / (180 - bottomLeftAngle) * (rectHeight - cornerSize - tailWidth) / 2;
                    rectPath.moveTo(ballLeft, tailCenter - halfTail);
                    rectPath.lineTo(ballLeft, ballTop + halfCorner);
                    float cornerLeft = ballLeft + cornerSize;
                    float cornerTop = ballTop + cornerSize;
                    rectPath.arcTo(new RectF(ballLeft, ballTop, cornerLeft, cornerTop), 180, 90);
                    rectPath.lineTo(ballRight - halfCorner, ballTop);
                    float cornerRight = ballRight - cornerSize;
                    rectPath.arcTo(new RectF(cornerRight, ballTop, ballRight, cornerTop), 270, 90);
                    rectPath.lineTo(ballRight, edgeEnd);
                    float cornerBottom = ballBottom - cornerSize;
                    rectPath.arcTo(new RectF(cornerRight, cornerBottom, ballRight, ballBottom), 0, 90);
                    rectPath.lineTo(ballLeft + halfCorner, ballBottom);
                    rectPath.arcTo(new RectF(ballLeft, cornerBottom, cornerLeft, ballBottom), 90, 90);
                    rectPath.lineTo(ballLeft, tailCenter + halfTail);
                }

                // As with the ovals, only the rectangle turns; the line to the anchor is added
                // afterwards in page coordinates and closes the tail.
                ellipsePath.addPath(rectPath);
                PhotoUtils.rotatePath(ellipsePath, rotationDegrees, balloonBounds.toRectF());
                ellipsePath.lineTo(ballX, ballY);
                ellipsePath.close();

                result = new PathResult(
                        ellipsePath,
                        new RectF(ballWidth * 0.1f + ballLeft, ballHeight * 0.1f + ballTop, ballWidth * 0.9f + ballLeft, ballHeight * 0.9f + ballTop),
                        false
                );

                break;
            }

            default:
                // Any shapeType outside 1 to 5 gives null, which draw and getBounds treat as
                // nothing to show.
                result = null;
                break;
        }

        return result;
    }


	//Get the inner bounds of this shape
	public final RectF getBounds(){
		// Builds the whole outline only to read its inner rectangle. That rectangle is taken from
		// the unrotated bounds, so it ignores rotationX.
		PathResult path = createPath();
		if(path != null)
			return path.bounds;
		else
			return null;

	}

    /**
     * The raw amount getWidth normalizes; negative values count as 0 there.
     */
    public abstract float getValue();


    /**
     * Only a square around the anchor counts; the balloon body is not tested. The bounds are
     * strict, so anchor (100, 100) with radius 20 accepts x in (80, 120) but not 80 or 120.
     */
    @Override
    public final boolean hitTest(float x, float y, float touchRadius) {
        float _x = this.anchorX;
        float _y = this.anchorY;

        return  (_x - touchRadius < x) && (_x + touchRadius > x)
             && (_y - touchRadius < y) && (_y + touchRadius > y);
    }
}
