/*
 * Parses a small SVG subset as SAX reads it and records shapes to replay later. startElement turns
 * each ellipse, rect or polygon into a Path and a PaintHolder copied from the top of paintStack,
 * then applies the element's fill, stroke and stroke-width and appends the command byte 1. The two
 * lists stay index-aligned with those bytes. Before parsing, the caller must set namespacePrefix,
 * paths, paintHolders, paintStack and byteList, and before render it must build byteArray.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import app.style.GroupStyle;
import app.style.ShaderRef;
import app.style.ShapeStyle;

/**
 * SAX handler that reads an SVG picture and then draws it (the picture behind SvgDrawable).
 * PhotoUtils.loadSvgDrawable sets up the fields, parses, and turns byteList into byteArray.
 * It reads the svg size and the shapes ellipse, rect (with rx/ry) and polygon with the
 * attributes fill, stroke and stroke-width; other elements are skipped. Each shape adds a Path to
 * paths, a PaintHolder to paintHolders and the draw command 1 to byteList; 0 ends the commands.
 */
public final class SvgHandler extends DefaultHandler {
    /**
     * Must be non-null before parsing, because startsWith throws on null. A name beginning with it
     * loses the prefix, e.g. "svg:rect" with prefix "svg:" becomes "rect".
     */
    public String namespacePrefix;
    public float width;
    public float height;
    public ArrayList groups, gradients, images, ids, uses;
    /**
     * Index-aligned with paintHolders: entry n of each is the n-th shape and matches the n-th 1
     * byte of the commands.
     */
    public ArrayList<Path> paths;
    public ArrayList<PaintHolder> paintHolders;
    public HashMap refsById, symbolsById;
    public HashMap<String, ShaderRef> gradientsById;
    public ShapeStyle shapeStyle;
    public Stack groupStack;
    /**
     * startElement only peeks at it, so it must hold at least one holder before parsing, or peek
     * throws EmptyStackException.
     */
    public Stack<PaintHolder> paintStack;
    public boolean[] flags;
    public float cursorX, cursorY;
    public Paint fillPaint, strokePaint;
    public Matrix matrix;
    public float[] matrixValues;
    public Context context;
    /**
     * depth rises in startElement and falls in endElement for every element; count is the number
     * of shapes recorded.
     */
    public int depth, count;
    public GroupStyle currentGroup;
    public ArrayList<Byte> byteList;
    public byte[] byteArray;
    /**
     * One tokenizer serves every attribute; the polygon loop calls it with null to read the
     * following numbers of the same points string.
     */
    private final PathCharTokenizer tokenizer = new PathCharTokenizer();

    public final void pushByte(byte b) {
        byteList.add(b);
    }

    // A number at the start of the attribute (units such as "px" are ignored), or def.
    private float number(Attributes attributes, String name, float def) {
        String value = attributes.getValue(name);
        // A missing attribute, or a token type other than 1, gives def; e.g. an absent
        // stroke-width keeps the parent's width.
        return value != null && tokenizer.nextToken(value) == 1 ? tokenizer.value : def;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        depth++;
        String name = qName.startsWith(namespacePrefix) ? qName.substring(namespacePrefix.length()) : qName;
        // Created before the name test, so elements that return early simply discard it.
        Path path = new Path();
        if (name.equals("svg")) {
            width = number(attributes, "width", width);
            height = number(attributes, "height", height);
            // svg only sets the size; it adds no shape and no command.
            return;
        } else if (name.equals("ellipse")) {
            float cx = number(attributes, "cx", 0), cy = number(attributes, "cy", 0);
            float rx = number(attributes, "rx", 0), ry = number(attributes, "ry", 0);
            // The box is the centre minus and plus the radii, e.g. cx 10 and rx 5 give left 5 and
            // right 15. Missing radii give an empty oval that is still recorded.
            path.addOval(cx - rx, cy - ry, cx + rx, cy + ry, Path.Direction.CW);
        } else if (name.equals("rect")) {
            float x = number(attributes, "x", 0), y = number(attributes, "y", 0);
            float rx = number(attributes, "rx", 0);
            // ry falls back to rx, so rx="4" alone rounds the corners by 4 both ways. A missing
            // width or height gives a zero-size box.
            path.addRoundRect(x, y, x + number(attributes, "width", 0), y + number(attributes, "height", 0),
                    rx, number(attributes, "ry", rx), Path.Direction.CW);
        } else if (name.equals("polygon")) {
            String points = attributes.getValue("points");
            // A missing points attribute scans an empty string, which leaves an empty path that is
            // still closed and recorded as a shape.
            int type = tokenizer.nextToken(points == null ? "" : points);
            while (type == 1) {
                cursorX = tokenizer.value;
                // Coordinates come in x,y pairs. An odd count stops here, so the last lone x only
                // moves cursorX and adds no vertex.
                if (tokenizer.nextToken(null) != 1) break;
                cursorY = tokenizer.value;
                // The first pair starts the outline and every later pair draws a line to it; close
                // then joins the last point back to the first.
                if (path.isEmpty()) path.moveTo(cursorX, cursorY); else path.lineTo(cursorX, cursorY);
                type = tokenizer.nextToken(null);
            }
            path.close();
        } else {
            return;
        }
        // Paints start from the enclosing ones (the bottom of paintStack holds the defaults).
        PaintHolder parent = paintStack.peek(), holder = new PaintHolder();
        // These are copies, not shared Paint objects, so setting this shape's colour or width
        // leaves the parent and earlier shapes unchanged.
        holder.fillPaint = new Paint(parent.fillPaint);
        holder.strokePaint = new Paint(parent.strokePaint);
        holder.hasFill = parent.hasFill;
        holder.hasStroke = parent.hasStroke;
        holder.opacity = parent.opacity;
        holder.miterLimit = parent.miterLimit;
        holder.strokeWidth = number(attributes, "stroke-width", parent.strokeWidth);
        holder.strokePaint.setStrokeWidth(holder.strokeWidth);
        String fill = attributes.getValue("fill"), stroke = attributes.getValue("stroke");
        if (fill != null) {
            // "none" turns the paint off. Any other value must be a colour that Color.parseColor
            // accepts, such as "#ff0000"; otherwise it throws IllegalArgumentException and the
            // shape is not recorded.
            holder.hasFill = !fill.equals("none");
            if (holder.hasFill) holder.fillPaint.setColor(Color.parseColor(fill));
        }
        if (stroke != null) {
            holder.hasStroke = !stroke.equals("none");
            if (holder.hasStroke) holder.strokePaint.setColor(Color.parseColor(stroke));
        }
        paths.add(path);
        paintHolders.add(holder);
        pushByte((byte) 1);
        count++;
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        depth--;
    }

    /**
     * Plays the recorded commands in picture units; a transform, when given, is applied first,
     * and fillOnly leaves out the strokes.
     */
    public final void render(Canvas canvas, Matrix transform, boolean fillOnly) {
        // save and restore bracket the transform, so the canvas matrix is back as before once
        // drawing ends.
        canvas.save();
        if (transform != null) canvas.concat(transform);
        int shape = 0;
        // i walks the command bytes while shape walks the lists in step. Drawing stops at a 0 byte
        // or at the end of byteArray, so byteArray must hold no more 1 bytes than there are
        // recorded shapes.
        for (int i = 0; i < byteArray.length && byteArray[i] != 0; i++, shape++) {
            PaintHolder holder = paintHolders.get(shape);
            // Fill is drawn before stroke, so the outline lies on top of the fill.
            if (holder.hasFill) canvas.drawPath(paths.get(shape), holder.fillPaint);
            if (holder.hasStroke && !fillOnly) canvas.drawPath(paths.get(shape), holder.strokePaint);
        }
        canvas.restore();
    }
}
