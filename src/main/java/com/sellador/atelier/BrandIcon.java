/*
 * Draws simple line icons as Android drawables, chosen by a name string and painted in one colour.
 * The constructor fixes the paint once: a "-filled" suffix on the name switches the paint to fill
 * instead of stroke, and the suffix is stripped before the shape is chosen. Each draw maps the
 * 24-by-24 grid onto the current bounds, then either draws shapes directly or builds one path that
 * is stroked or filled at the end.
 */
package com.sellador.atelier;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** Line icons drawn as paths on a 24-unit grid, scaled to the drawable bounds. */
public final class BrandIcon extends Drawable {
    private final String name;
    private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrandIcon(String name, int color) {
        // Only the stored name loses the suffix, so "heart-filled" picks the "heart" shape while
        // the next line still sees the original name and picks fill.
        this.name = name.replace("-filled", "");
        p.setColor(color);
        // The width is in grid units, so it scales with the bounds; on a 48-pixel icon it becomes
        // about 3.3 pixels.
        p.setStrokeWidth(1.65f);
        p.setStyle(name.endsWith("-filled") ? Paint.Style.FILL : Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas c) {
        // The save and restore pair keeps the translate and scale from leaking into whatever the
        // caller draws after this icon.
        c.save();
        c.translate(getBounds().left, getBounds().top);
        float s = getBounds().width() / 24f;
        // The axes are scaled separately, so bounds that are not square stretch the icon instead
        // of letting it keep its shape.
        c.scale(s, getBounds().height() / 24f);
        Path a = new Path();
        // Cases that draw straight onto the canvas leave the path empty, so the final drawPath
        // call adds nothing for them.
        switch (name) {
            case "home":
                a.moveTo(3, 10); a.lineTo(12, 3); a.lineTo(21, 10);
                a.moveTo(5, 9); a.lineTo(5, 21); a.lineTo(10, 21); a.lineTo(10, 15);
                a.lineTo(14, 15); a.lineTo(14, 21); a.lineTo(19, 21); a.lineTo(19, 9);
                break;
            case "shop":
                for (int x : new int[]{3, 14})
                    for (int y : new int[]{3, 14}) c.drawRoundRect(x, y, x + 7, y + 7, 1f, 1f, p);
                break;
            // The two cubic curves start and end at the bottom point and meet at the top centre,
            // giving mirror-image lobes.
            case "heart": a.moveTo(12, 21); a.cubicTo(-6, 10, 5, -3, 12, 6); a.cubicTo(19, -3, 30, 10, 12, 21); break;
            case "bag":
                c.drawRoundRect(4, 7, 20, 21, 2f, 2f, p);
                a.moveTo(8, 8); a.lineTo(8, 6); a.cubicTo(8, 1, 16, 1, 16, 6); a.lineTo(16, 8);
                break;
            case "profile": c.drawCircle(12, 7, 4, p); a.moveTo(4, 21); a.cubicTo(4, 12, 20, 12, 20, 21); break;
            case "back": a.moveTo(14, 5); a.lineTo(7, 12); a.lineTo(14, 19); break;
            case "arrow": a.moveTo(4, 12); a.lineTo(20, 12); a.moveTo(14, 6); a.lineTo(20, 12); a.lineTo(14, 18); break;
            case "check": a.moveTo(4, 12); a.lineTo(10, 18); a.lineTo(21, 5); break;
            case "search": c.drawCircle(10, 10, 6.5f, p); a.moveTo(15, 15); a.lineTo(21, 21); break;
            case "flower":
                // This changes the shared paint, so a "flower" icon always draws filled and stays
                // in fill style for later draws of the same instance.
                p.setStyle(Paint.Style.FILL);
                for (int[] d : new int[][]{{12, 5}, {5, 12}, {19, 12}, {12, 19}}) c.drawCircle(d[0], d[1], 4.3f, p);
                break;
            case "bell":
                a.moveTo(5, 17); a.lineTo(7, 14); a.lineTo(7, 9); a.cubicTo(7, 2, 17, 2, 17, 9);
                a.lineTo(17, 14); a.lineTo(19, 17); a.close();
                a.moveTo(10, 21); a.quadTo(12, 23, 14, 21);
                break;
            case "filter":
                for (int y : new int[]{5, 12, 19}) c.drawLine(3, y, 21, y, p);
                for (int[] d : new int[][]{{8, 5}, {16, 12}, {10, 19}}) c.drawCircle(d[0], d[1], 2.5f, p);
                break;
            case "down": a.moveTo(5, 9); a.lineTo(12, 16); a.lineTo(19, 9); break;
            // Unknown names fall back to a plain circle instead of drawing nothing.
            default: c.drawCircle(12, 12, 8, p); break;
        }
        c.drawPath(a, p);
        c.restore();
    }

    @Override public void setAlpha(int alpha) { p.setAlpha(alpha); }
    @Override public void setColorFilter(ColorFilter cf) { p.setColorFilter(cf); }
    /**
     * The drawable always reports itself as translucent because the strokes are anti-aliased and
     * the background around them is left clear.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
