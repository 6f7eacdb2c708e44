/*
 * Renders a string as a styled QR code bitmap on Android. The create methods encode the content
 * with ZXing into a pixel-level BitMatrix and ask detectModuleSize for the code's bounding box and
 * module size. They then visit the centre of every module and draw a shape for each dark one on a
 * white ARGB_8888 canvas: decoration bitmaps picked at random, stars, circles, regular polygons,
 * randomly sized circles, or squares whose corners round depending on their neighbours. The
 * random-image, star, polygon and random-dot variants test whether a module lies in one of the
 * three finder corners and draw it in a plainer form there. detectModuleSize must run before
 * drawing, because every coordinate comes from the rectangle it fills and the size it returns;
 * addLogo can then paint a centred image over a result.
 */
package com.example.project2.personalqr.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * Has only static methods and no fields, so calls are independent; each create method returns a
 * new bitmap of the matrix's pixel size, or null when encoding or drawing throws.
 */
public class QrBitmapFactory {

    /**
     * Draws each dark data module as one of decorationBitmaps, chosen at random per module, and
     * each dark finder-zone module as positioningBitmap, both scaled into the module's cell.
     */
    public static Bitmap createRandomImageQrCode(String content, int size,
                                                  Bitmap[] decorationBitmaps,
                                                  Bitmap positioningBitmap) {
        // An empty array leaves nothing to draw data modules with and no valid range for the
        // random index, so the method returns null before any encoding.
        if (decorationBitmaps == null || decorationBitmaps.length == 0) {
            return null;
        }

        int imgCount = decorationBitmaps.length;

        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            // Level H is ZXing's strongest error correction, which leaves the most room for
            // modules drawn smaller than their cells or covered by a logo from addLogo.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // With no quiet zone the code fills as much of the size-by-size matrix as ZXing
            // allows; any border that remains is located by detectModuleSize rather than assumed.
            hints.put(EncodeHintType.MARGIN, 0);

            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE,
                    size, size, hints);

            Rect qrRect = new Rect();
            // qrRect receives the inclusive pixel bounds of the code, and every grid step below
            // uses the returned module size.
            int fittedModuleSize = detectModuleSize(bitMatrix, qrRect);

            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            int rw, startX, rh, startY;
            // rw and rh are half a module, so startX and startY are the centre of the first
            // module. Example: left 10 and module size 8 give centres at 14, 22, 30 and so on.
            rw = fittedModuleSize / 2;
            startX = qrRect.left + rw;
            rh = fittedModuleSize / 2;
            startY = qrRect.top + rh;
            // The output has the matrix's dimensions, not the code's bounds, so any border around
            // qrRect stays in the image.
            Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            // Only dark modules are drawn, so light modules and the border keep this fill.
            canvas.drawColor(Color.WHITE);

            // finder patterns span 7 modules
            int finderSize = 7 * fittedModuleSize;

            // i walks x and j walks y over module centres; the bounds are inclusive last pixels.
            // Example: left 10, module 8 and 21 modules give right 177, a last centre of 174, and
            // 182 ends the loop.
            for (int i = startX; i <= qrRect.right; i += fittedModuleSize) {
                for (int j = startY; j <= qrRect.bottom; j += fittedModuleSize) {
                    // Sampling the centre pixel reads one module, since every pixel of a module
                    // holds the same value in the matrix.
                    if (bitMatrix.get(i, j)) {
                        // A module counts as finder when its centre lies within 7 modules of the
                        // matching edges. With left 10 and module 8 the limit is 66, so columns 0
                        // to 6 (centres 14 to 62) qualify and column 7 (centre 70) does not.
                        boolean inTopLeft = i <= qrRect.left + finderSize
                                && j <= qrRect.top + finderSize;
                        boolean inTopRight = i >= qrRect.right - finderSize
                                && j <= qrRect.top + finderSize;
                        boolean inBottomLeft = i <= qrRect.left + finderSize
                                && j >= qrRect.bottom - finderSize;

                        if (inTopLeft || inTopRight || inBottomLeft) {
                            // The whole positioningBitmap is scaled into the cell; a null
                            // positioningBitmap throws here at the first finder module, and the
                            // catch turns that into a null result.
                            Rect srcRect = new Rect(0, 0, positioningBitmap.getWidth(),
                                    positioningBitmap.getHeight());

                            // The cell is 2*rw wide, which equals the module size when it is even;
                            // with module 9, rw is 4 and the cell is 8 pixels.
                            RectF dstRect = new RectF(
                                    i - rw, j - rh, i + rw, j + rh);

                            canvas.drawBitmap(positioningBitmap, srcRect, dstRect, paint);
                            continue;
                        }

                        // A single decoration skips the random draw and always uses index 0.
                        int index = 0;
                        if (imgCount > 1) {
                            // Math.random() is in [0, 1), so the product truncates to
                            // 0..imgCount-1; with 3 images, 0.999 gives 2.997 and index 2.
                            index = (int) (Math.random() * imgCount);
                            if (index >= imgCount) {
                                index = imgCount - 1;
                            }
                        }

                        Bitmap drawBitmap = decorationBitmaps[index];

                        Rect srcRect = new Rect(0, 0, drawBitmap.getWidth(),
                                drawBitmap.getHeight());

                        RectF dstRect = new RectF(
                                i - rw, j - rh, i + rw, j + rh);

                        canvas.drawBitmap(drawBitmap, srcRect, dstRect, paint);
                    }
                }
            }
            return resultBitmap;

        } catch (Exception e) {
            // Encoding failures from ZXing land here too, so callers must handle a null result.
            return null;
        }
    }

    /**
     * Draws each dark data module as a black star with cornerCount points, and each dark
     * finder-zone module as a filled square.
     */
    public static Bitmap createPolygonQrCode(String content, int size, int cornerCount) {
        // Any count below three, zero and negative included, is raised to three.
        if (cornerCount < 3) {
            cornerCount = 3;
        }

        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 0);

            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE,
                    size, size, hints);

            Rect qrRect = new Rect();
            int fittedModuleSize = detectModuleSize(bitMatrix, qrRect);

            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            int rw, startX, rh, startY, r;
            double angleStep;
            rw = fittedModuleSize / 2;
            startX = qrRect.left + rw;
            rh = fittedModuleSize / 2;
            startY = qrRect.top + rh;
            // Integer division: module 8 gives outer radius 4 and inner radius 2; modules smaller
            // than 4 give an inner radius of 0, so the inner points sit on the centre.
            r = fittedModuleSize / 4;
            int finderSize = 7 * fittedModuleSize;

            // Angle between successive outer points: 5 corners give 72 degrees, 3 give 120.
            angleStep = 2 * Math.PI / cornerCount;
            Bitmap resultBitmap = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawColor(Color.WHITE);

            for (int i = startX; i <= qrRect.right; i += fittedModuleSize) {
                for (int j = startY; j <= qrRect.bottom; j += fittedModuleSize) {
                    if (bitMatrix.get(i, j)) {
                        boolean inTopLeft = i <= qrRect.left + finderSize
                                && j <= qrRect.top + finderSize;
                        boolean inTopRight = i >= qrRect.right - finderSize
                                && j <= qrRect.top + finderSize;
                        boolean inBottomLeft = i <= qrRect.left + finderSize
                                && j >= qrRect.bottom - finderSize;

                        if (inTopLeft || inTopRight || inBottomLeft) {
                            // Finder modules are filled as squares 2*rw on a side, so adjacent
                            // ones form a near-solid block instead of separate stars.
                            canvas.drawRect(i - rw, j - rh, i + rw, j + rh, paint);
                            continue;
                        }

                        // star: outer points at radius rw, inner points at radius r
                        Path path = new Path();
                        // The first outer point is straight above the centre; Android's y axis
                        // points down, so -90 degrees is up.
                        path.moveTo(i, j - rw);
                        // Each inner point sits half a corner angle past its outer point. With 5
                        // corners the outer points fall at -90, -18, 54, 126 and 198 degrees and
                        // the inner ones at -54, 18, 90, 162 and 234.
                        path.lineTo((int) (i + r * Math.cos(angleStep / 2 - Math.PI / 2)),
                                (int) (j + r * Math.sin(angleStep / 2 - Math.PI / 2)));

                        // Each pass adds outer point ii and the inner point after it, so with the
                        // first pair the path holds cornerCount outer and cornerCount inner
                        // points; coordinates are truncated to whole pixels.
                        for (int ii = 1; ii < cornerCount; ii++) {
                            path.lineTo((int) (i + rw * Math.cos(angleStep * ii - Math.PI / 2)),
                                    (int) (j + rw * Math.sin(angleStep * ii - Math.PI / 2)));
                            path.lineTo((int) (i + r * Math.cos(angleStep * ii + angleStep / 2 - Math.PI / 2)),
                                    (int) (j + r * Math.sin(angleStep * ii + angleStep / 2 - Math.PI / 2)));
                        }

                        // Closing runs from the last inner point back to the top outer point.
                        path.close();
                        canvas.drawPath(path, paint);
                    }
                }
            }
            return resultBitmap;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws every dark module, finder zones included, as a black circle; with module 8 the circle
     * is 8 pixels across and centres are 8 apart, so orthogonal neighbours touch.
     */
    public static Bitmap createDotQrCode(String content, int size) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 0);

            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE,
                    size, size, hints);

            Rect qrRect = new Rect();
            int fittedModuleSize = detectModuleSize(bitMatrix, qrRect);

            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            int rw, startX, rh, startY, radius;
            rw = fittedModuleSize / 2;
            startX = qrRect.left + rw;
            rh = fittedModuleSize / 2;
            startY = qrRect.top + rh;
            // Odd module sizes round down: module 9 gives radius 4, a one-pixel gap between
            // neighbours.
            radius = fittedModuleSize / 2;

            Bitmap resultBitmap = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawColor(Color.WHITE);

            for (int i = startX; i <= qrRect.right; i += fittedModuleSize) {
                for (int j = startY; j <= qrRect.bottom; j += fittedModuleSize) {
                    if (bitMatrix.get(i, j)) {
                        canvas.drawCircle(i, j, radius, paint);
                    }
                }
            }
            return resultBitmap;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws each dark data module as a black regular polygon with cornerCount vertices, and each
     * dark finder-zone module as a filled square.
     */
    public static Bitmap createPolygonDotQrCode(String content, int size, int cornerCount) {
        // Values below three are raised to three, since fewer vertices would not enclose an area.
        if (cornerCount < 3) {
            cornerCount = 3;
        }

        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 0);

            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE,
                    size, size, hints);

            Rect qrRect = new Rect();
            int fittedModuleSize = detectModuleSize(bitMatrix, qrRect);

            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            int rw, startX, rh, startY, r;
            double angleStep;
            rw = fittedModuleSize / 2;
            startX = qrRect.left + rw;
            rh = fittedModuleSize / 2;
            startY = qrRect.top + rh;
            // Vertices lie on the cell's inscribed circle, so the polygon stays inside the cell
            // for any corner count.
            r = fittedModuleSize / 2;
            int finderSize = 7 * fittedModuleSize;

            angleStep = 2 * Math.PI / cornerCount;
            Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawColor(Color.WHITE);

            for (int i = startX; i <= qrRect.right; i += fittedModuleSize) {
                for (int j = startY; j <= qrRect.bottom; j += fittedModuleSize) {
                    if (bitMatrix.get(i, j)) {
                        boolean inTopLeft = i <= qrRect.left + finderSize
                                && j <= qrRect.top + finderSize;
                        boolean inTopRight = i >= qrRect.right - finderSize
                                && j <= qrRect.top + finderSize;
                        boolean inBottomLeft = i <= qrRect.left + finderSize
                                && j >= qrRect.bottom - finderSize;

                        if (inTopLeft || inTopRight || inBottomLeft) {
                            canvas.drawRect(i - rw, j - rh, i + rw, j + rh, paint);
                            continue;
                        }

                        Path path = new Path();
                        // The first vertex is straight above the centre.
                        path.moveTo(i, j - r);

                        // The loop adds the other cornerCount-1 vertices. With 4 corners the step
                        // is 90 degrees and vertices fall at -90, 0, 90 and 180 degrees, a diamond
                        // with its tips at the cell's edge midpoints.
                        for (int ii = 1; ii < cornerCount; ii++) {
                            path.lineTo((int) (i + r * Math.cos(angleStep * ii - Math.PI / 2)),
                                    (int) (j + r * Math.sin(angleStep * ii - Math.PI / 2)));
                        }

                        path.close();
                        canvas.drawPath(path, paint);
                    }
                }
            }
            return resultBitmap;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws every dark module as a black circle: a fixed radius of half a module in finder zones,
     * a random radius elsewhere.
     */
    public static Bitmap createRandomDotQrCode(String content, int size) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 0);

            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE,
                    size, size, hints);

            Rect qrRect = new Rect();
            int fittedModuleSize = detectModuleSize(bitMatrix, qrRect);

            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            int rw, startX, rh, startY, radius;
            rw = fittedModuleSize / 2;
            startX = qrRect.left + rw;
            rh = fittedModuleSize / 2;
            startY = qrRect.top + rh;
            radius = fittedModuleSize / 2;
            int finderSize = 7 * fittedModuleSize;

            Bitmap resultBitmap = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawColor(Color.WHITE);

            for (int i = startX; i <= qrRect.right; i += fittedModuleSize) {
                for (int j = startY; j <= qrRect.bottom; j += fittedModuleSize) {
                    if (bitMatrix.get(i, j)) {
                        boolean inTopLeft = i <= qrRect.left + finderSize
                                && j <= qrRect.top + finderSize;
                        boolean inTopRight = i >= qrRect.right - finderSize
                                && j <= qrRect.top + finderSize;
                        boolean inBottomLeft = i <= qrRect.left + finderSize
                                && j >= qrRect.bottom - finderSize;

                        if (inTopLeft || inTopRight || inBottomLeft) {
                            // Finder-zone circles keep the fixed radius, so only data modules
                            // vary.
                            canvas.drawCircle(i, j, radius, paint);
                            continue;
                        }

                        // radius varies randomly between 0.75x and 1.25x
                        int rr = (int) (radius * (0.75 + 0.5 * Math.random()));
                        // The cast truncates: radius 4 scales to 3.0 up to just under 5.0, so rr
                        // is 3 or 4; radius 8 gives 6 to 9, and any rr above half a module
                        // overlaps the neighbours.
                        canvas.drawCircle(i, j, rr, paint);
                    }
                }
            }
            return resultBitmap;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws dark modules as squares that join their dark neighbours and round only exposed
     * corners, and fills corners of light modules that lie between two dark neighbours so joins
     * turn smoothly; cornerRadiusRatio scales the corner radius against half a module.
     */
    public static Bitmap createRoundedQrCode(String content, int size, float cornerRadiusRatio) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 0);

            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE,
                    size, size, hints);

            Rect qrRect = new Rect();
            int fittedModuleSize = detectModuleSize(bitMatrix, qrRect);

            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setStyle(Paint.Style.FILL);
            whitePaint.setAntiAlias(true);

            int rw, startX, rh, startY, radius, cornerRadius;
            rw = fittedModuleSize / 2;
            startX = qrRect.left + rw;
            rh = fittedModuleSize / 2;
            startY = qrRect.top + rh;
            radius = fittedModuleSize / 2;
            // Example: module 10 gives radius 5, and a ratio of 0.6 gives cornerRadius 3 and arc
            // boxes 6 pixels square.
            cornerRadius = (int) (radius * cornerRadiusRatio);

            Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawColor(Color.WHITE);

            for (int i = startX; i <= qrRect.right; i += fittedModuleSize) {
                for (int j = startY; j <= qrRect.bottom; j += fittedModuleSize) {
                    // Every module is visited, light or dark, because light modules may need
                    // inner-corner fills.
                    int left = i - radius;
                    int top = j - radius;
                    // A whole module wide, so an odd module size leaves no seam between modules.
                    int right = left + fittedModuleSize;
                    int bottom = top + fittedModuleSize;
                    int centerX = i;
                    int centerY = j;

                    // The four side neighbours are read for every module, since both branches
                    // below depend on them; neighbours outside qrRect count as light.
                    boolean leftSet = false;
                    boolean topSet = false;
                    boolean rightSet = false;
                    boolean bottomSet = false;

                    // One step left of the first column falls outside qrRect, so this check keeps
                    // reads inside the code and leaves the flag false there.
                    if (i - fittedModuleSize >= qrRect.left) {
                        leftSet = bitMatrix.get(i - fittedModuleSize, centerY);
                    }

                    if (j - fittedModuleSize >= qrRect.top) {
                        topSet = bitMatrix.get(centerX, j - fittedModuleSize);
                    }

                    if (i + fittedModuleSize <= qrRect.right) {
                        rightSet = bitMatrix.get(i + fittedModuleSize, centerY);
                    }

                    if (j + fittedModuleSize <= qrRect.bottom) {
                        bottomSet = bitMatrix.get(centerX, j + fittedModuleSize);
                    }

                    // In the dark case a dark diagonal neighbour keeps the shared corner square,
                    // so two modules touching only at a corner still meet at that point.
                    if (bitMatrix.get(i, j)) {
                        boolean tl = false;
                        boolean tr = false;
                        boolean br = false;
                        boolean bl = false;

                        if (i - fittedModuleSize >= qrRect.left && j - fittedModuleSize >= qrRect.top) {
                            tl = bitMatrix.get(i - fittedModuleSize, j - fittedModuleSize);
                        }
                        if (i + fittedModuleSize <= qrRect.right && j - fittedModuleSize >= qrRect.top) {
                            tr = bitMatrix.get(i + fittedModuleSize, j - fittedModuleSize);
                        }
                        if (i + fittedModuleSize <= qrRect.right && j + fittedModuleSize <= qrRect.bottom) {
                            br = bitMatrix.get(i + fittedModuleSize, j + fittedModuleSize);
                        }
                        if (i - fittedModuleSize >= qrRect.left && j + fittedModuleSize <= qrRect.bottom) {
                            bl = bitMatrix.get(i - fittedModuleSize, j + fittedModuleSize);
                        }

                        // round a corner only when no neighbour touches it
                        Path path = new Path();
                        // The outline runs clockwise from the top-left; each corner is either a
                        // plain vertex or a quarter arc of radius cornerRadius inside that
                        // corner's box.
                        if (tl || topSet || leftSet) {
                            path.moveTo(left, top);
                        } else {
                            path.moveTo(left, top + cornerRadius);
                            // Android measures angles clockwise from the positive x axis, so
                            // starting at -180 (left side of the oval) and sweeping 90 ends at its
                            // top, where the top edge begins.
                            path.arcTo(new RectF(left, top, left + cornerRadius * 2, top + cornerRadius * 2),
                                    -180, 90, false);
                        }

                        if (tr || topSet || rightSet) {
                            path.lineTo(right, top);
                        } else {
                            path.lineTo(right - cornerRadius, top);
                            // Each later arc starts 90 degrees further on, -90 here, 0 at
                            // bottom-right and 90 at bottom-left, keeping the outline clockwise.
                            path.arcTo(new RectF(right - cornerRadius * 2, top, right, top + cornerRadius * 2),
                                    -90, 90, false);
                        }

                        if (br || bottomSet || rightSet) {
                            path.lineTo(right, bottom);
                        } else {
                            path.lineTo(right, bottom - cornerRadius);
                            path.arcTo(new RectF(right - cornerRadius * 2, bottom - cornerRadius * 2, right, bottom),
                                    0, 90, false);
                        }

                        if (bl || bottomSet || leftSet) {
                            path.lineTo(left, bottom);
                        } else {
                            path.lineTo(left + cornerRadius, bottom);
                            path.arcTo(new RectF(left, bottom - cornerRadius * 2, left + cornerRadius * 2, bottom),
                                    90, 90, false);
                        }

                        path.close();
                        canvas.drawPath(path, paint);
                    } else {
                        // fill the inner corner between two set neighbours
                        if (topSet && leftSet) {
                            // All four corners are checked independently, so a light module with
                            // dark neighbours on every side gets four fills.
                            Path path = new Path();
                            path.moveTo(left, top + cornerRadius);
                            path.lineTo(left, top);
                            path.lineTo(left + cornerRadius, top);
                            // The fill is the sliver between the cell corner and a quarter arc:
                            // lines run along both edges to the corner, then the arc sweeps back
                            // counter-clockwise (a negative angle) to the start.
                            path.arcTo(new RectF(left, top, left + cornerRadius * 2, top + cornerRadius * 2),
                                    -90, -90, false);
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                        if (topSet && rightSet) {
                            Path path = new Path();
                            path.moveTo(right - cornerRadius, top);
                            path.lineTo(right, top);
                            path.lineTo(right, top + cornerRadius);
                            path.arcTo(new RectF(right - cornerRadius * 2, top, right, top + cornerRadius * 2),
                                    0, -90, false);
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                        if (bottomSet && rightSet) {
                            Path path = new Path();
                            path.moveTo(right, bottom - cornerRadius);
                            path.lineTo(right, bottom);
                            path.lineTo(right - cornerRadius, bottom);
                            path.arcTo(new RectF(right - cornerRadius * 2, bottom - cornerRadius * 2, right, bottom),
                                    90, -90, false);
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                        if (bottomSet && leftSet) {
                            Path path = new Path();
                            path.moveTo(left + cornerRadius, bottom);
                            path.lineTo(left, bottom);
                            path.lineTo(left, bottom - cornerRadius);
                            path.arcTo(new RectF(left, bottom - cornerRadius * 2, left + cornerRadius * 2, bottom),
                                    180, -90, false);
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                    }
                }
            }
            return resultBitmap;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Paints logoBm into bitmap itself, stretched to a box scaleFactor times the bitmap's width
     * and height and centred, then returns that same bitmap object.
     */
    public static Bitmap addLogo(Bitmap bitmap, Bitmap logoBm, float scaleFactor) {
        try {
            // Canvas needs a mutable bitmap; the create methods here build theirs with
            // Bitmap.createBitmap(width, height, config), which is mutable, while an immutable
            // input throws and is caught.
            Canvas canvas = new Canvas(bitmap);
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int logoWidth = logoBm.getWidth();
            int logoHeight = logoBm.getHeight();

            // The source rectangle covers the whole logo.
            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = logoWidth;
            rect.bottom = logoHeight;

            // Example: a 400 by 400 bitmap and factor 0.2 give an 80 by 80 box from 160 to 240 on
            // both axes, whatever the logo's own aspect ratio.
            float scaledWidth = bitmapWidth * scaleFactor;
            float scaledHeight = bitmapHeight * scaleFactor;

            RectF rectF = new RectF();
            rectF.left = (bitmapWidth - scaledWidth) / 2;
            rectF.top = (bitmapHeight - scaledHeight) / 2;
            rectF.right = rectF.left + scaledWidth;
            rectF.bottom = rectF.top + scaledHeight;

            Paint paint = new Paint();
            canvas.drawBitmap(logoBm, rect, rectF, paint);
        } catch (Exception e) {
        }
        // Returned whether or not the draw succeeded, so a failure leaves the input unchanged.
        return bitmap;
    }

    // Finds the QR code's bounds and returns the module size in pixels,
    // measured along the diagonal of the top-left finder pattern.
    private static int detectModuleSize(BitMatrix bitMatrix, Rect resultRect) {
        // With an all-light matrix the scans find nothing, the bounds stay 0 and the diagonal test
        // fails at once, giving module size 1.
        int minTop = 0;
        int minX = 0;
        int maxX = 0;
        int maxY = 0;
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();

        // Row-major scan: the first dark pixel is the top-left corner of the top-left finder
        // pattern, giving the top and left edges together.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y)) {
                    minTop = y;
                    minX = x;
                    // Setting both indices to their limits ends both loops after the first hit.
                    y = height;
                    x = width;
                }
            }
        }

        // The last dark pixel in the top row is the right edge of the top-right finder pattern.
        for (int x = width - 1; x >= 0; x--) {
            if (bitMatrix.get(x, minTop)) {
                maxX = x;
                break;
            }
        }

        // The last dark pixel in the left column is the bottom edge of the bottom-left finder
        // pattern.
        for (int y = height - 1; y >= 0; y--) {
            if (bitMatrix.get(minX, y)) {
                maxY = y;
                break;
            }
        }

        // Counts dark pixels along the diagonal from the corner until the light ring. Example:
        // corner (10, 10) with 8-pixel modules has (11, 11) to (17, 17) dark and (18, 18) light,
        // so the loop stops at 8.
        int moduleSize = 1;
        while ((minX + moduleSize) <= maxX && (minTop + moduleSize) <= maxY
                && bitMatrix.get(minX + moduleSize, minTop + moduleSize)) {
            moduleSize++;
        }

        // right and bottom are inclusive last pixels, not one past the end, which is why the
        // drawing loops compare with <=.
        resultRect.left = minX;
        resultRect.top = minTop;
        resultRect.right = maxX;
        resultRect.bottom = maxY;

        return moduleSize;
    }
}
