// Stand-in for the AwesomeQR renderer, its options and its result callback
// (com.github.sumimakito.awesomeqr), which no registry serves; the QR screens call it by these
// names. Own code: the Renderer's setters keep the options, and renderAsync encodes the content
// with zxing (error correction H, so a logo may cover the centre) and paints the modules,
// background and logo pixel by pixel on a worker thread.
package com.github.sumimakito.awesomeqr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class AwesomeQRCode {
    /** The result of renderAsync, called on the render thread. */
    public interface Callback {
        void onRendered(Renderer renderer, Bitmap bitmap);

        void onError(Renderer renderer, Exception e);
    }

    public static class Renderer {
        /** Side of a module's dot when a background image shows between the dots. */
        private static final float DOT_SCALE_ON_BACKGROUND = 0.6f;

        private String content = "";
        private int size = 800;
        private int margin = 20;
        private float logoScale = 0.2f;
        private int colorDark = Color.BLACK;
        private int colorLight = Color.WHITE;
        private Bitmap logo;
        private boolean whiteMargin = true;
        private boolean autoColor;
        private boolean binarize;
        private boolean roundedDots;
        private int binarizeThreshold = 128;
        private Bitmap background;
        private int logoMargin = 10;
        private int logoCornerRadius = 8;
        private float dotRoundness;

        /** The text to encode. */
        public void contents(String content) {
            this.content = content;
        }

        /** Side of the whole image, in pixels. */
        public void size(int size) {
            this.size = size;
        }

        /** Width of the border around the code, in pixels. */
        public void margin(int margin) {
            this.margin = margin;
        }

        /** Side of the logo as a part of the code's side. */
        public void logoScale(float logoScale) {
            this.logoScale = logoScale;
        }

        public void colorDark(int colorDark) {
            this.colorDark = colorDark;
        }

        public void colorLight(int colorLight) {
            this.colorLight = colorLight;
        }

        /** Drawn in the centre, on a light frame; null for none. */
        public void logo(Bitmap logo) {
            this.logo = logo;
        }

        /** True: the border is the light colour; false: the background image fills it too. */
        public void whiteMargin(boolean whiteMargin) {
            this.whiteMargin = whiteMargin;
        }

        /** With a background image, the dark colour is taken from the image's average, darkened. */
        public void autoColor(boolean autoColor) {
            this.autoColor = autoColor;
        }

        /** The background image is turned into the dark and light colours by the threshold. */
        public void binarize(boolean binarize) {
            this.binarize = binarize;
        }

        /** Data dots get rounded corners, by the roundness. */
        public void roundedDots(boolean roundedDots) {
            this.roundedDots = roundedDots;
        }

        /** Luminance, 0 to 255, under which a background pixel counts as dark. */
        public void binarizeThreshold(int binarizeThreshold) {
            this.binarizeThreshold = binarizeThreshold;
        }

        /** Drawn behind the code, dots on it; null for none. */
        public void background(Bitmap background) {
            this.background = background;
        }

        /** Width of the light frame around the logo, in pixels. */
        public void logoMargin(int logoMargin) {
            this.logoMargin = logoMargin;
        }

        /** Corner radius of the logo, in pixels. */
        public void logoRadius(int logoCornerRadius) {
            this.logoCornerRadius = logoCornerRadius;
        }

        /** Corner radius of the data dots, in percent of a dot's side (50 makes circles). */
        public void dotRoundness(float dotRoundness) {
            this.dotRoundness = dotRoundness;
        }

        /** Renders on a new thread, then calls back on that thread. */
        public void renderAsync(final Callback callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap;
                    try {
                        bitmap = render();
                    } catch (Exception e) {
                        callback.onError(Renderer.this, e);
                        return;
                    }
                    callback.onRendered(Renderer.this, bitmap);
                }
            }, "awesomeqr-render").start();
        }

        private Bitmap render() throws WriterException {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, hints);
            int modules = matrix.getWidth();
            int codeSize = size - 2 * margin;
            if (codeSize < modules) {
                throw new IllegalArgumentException("size " + size + " with margin " + margin + " has no room for " + modules + " modules");
            }

            int dark = colorDark;
            int light = colorLight;
            int[] bg = null;
            int bgSize = whiteMargin ? codeSize : size;
            if (background != null) {
                bg = pixels(background, bgSize);
                for (int i = 0; i < bg.length; i++) {
                    bg[i] = over(bg[i], light);
                }
                if (autoColor) {
                    dark = darkAverage(bg);
                }
                if (binarize) {
                    for (int i = 0; i < bg.length; i++) {
                        bg[i] = luminance(bg[i]) < binarizeThreshold ? dark : light;
                    }
                }
            }

            float cell = codeSize / (float) modules;
            float dot = bg == null ? 1f : DOT_SCALE_ON_BACKGROUND;
            float inset = (1f - dot) / 2f;
            float radius = roundedDots ? Math.max(0f, Math.min(dotRoundness, 50f)) / 100f * dot : 0f;
            int[] out = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int cx = x - margin;
                    int cy = y - margin;
                    boolean inCode = cx >= 0 && cy >= 0 && cx < codeSize && cy < codeSize;
                    int color = light;
                    if (bg != null && !whiteMargin) {
                        color = bg[y * size + x];
                    } else if (bg != null && inCode) {
                        color = bg[cy * codeSize + cx];
                    }
                    if (inCode) {
                        float fx = (cx + 0.5f) / cell;
                        float fy = (cy + 0.5f) / cell;
                        int mx = (int) fx;
                        int my = (int) fy;
                        boolean isDark = matrix.get(mx, my);
                        // Finder patterns stay whole squares so that readers find the code.
                        boolean finder = (mx < 7 || mx >= modules - 7) && (my < 7 || my >= modules - 7) && !(mx >= modules - 7 && my >= modules - 7);
                        if ((isDark || bg != null) && (finder || inRoundRect(fx - mx - inset, fy - my - inset, dot, dot, radius))) {
                            color = isDark ? dark : light;
                        }
                    }
                    out[y * size + x] = color;
                }
            }

            int side = Math.round(codeSize * logoScale);
            if (logo != null && side > 0) {
                int[] logoPixels = pixels(logo, side);
                int frame = side + 2 * logoMargin;
                int start = margin + (codeSize - frame) / 2;
                float frameRadius = Math.min(logoCornerRadius + logoMargin, frame / 2f);
                float logoRadius = Math.min(logoCornerRadius, side / 2f);
                for (int y = Math.max(0, -start); y < frame && start + y < size; y++) {
                    for (int x = Math.max(0, -start); x < frame && start + x < size; x++) {
                        if (!inRoundRect(x + 0.5f, y + 0.5f, frame, frame, frameRadius)) {
                            continue;
                        }
                        int lx = x - logoMargin;
                        int ly = y - logoMargin;
                        int color = light;
                        if (inRoundRect(lx + 0.5f, ly + 0.5f, side, side, logoRadius)) {
                            color = over(logoPixels[ly * side + lx], light);
                        }
                        out[(start + y) * size + start + x] = color;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(out, 0, size, 0, 0, size, size);
            return bitmap;
        }

        private static int[] pixels(Bitmap source, int side) {
            Bitmap scaled = Bitmap.createScaledBitmap(source, side, side, true);
            int[] pixels = new int[side * side];
            scaled.getPixels(pixels, 0, side, 0, 0, side, side);
            return pixels;
        }

        private static boolean inRoundRect(float x, float y, float w, float h, float r) {
            if (x < 0 || y < 0 || x >= w || y >= h) {
                return false;
            }
            float dx = Math.max(Math.max(r - x, x - (w - r)), 0f);
            float dy = Math.max(Math.max(r - y, y - (h - r)), 0f);
            return dx * dx + dy * dy <= r * r;
        }

        /** The colour laid over an opaque one by its alpha. */
        private static int over(int color, int under) {
            int a = Color.alpha(color);
            return Color.rgb((Color.red(color) * a + Color.red(under) * (255 - a)) / 255,
                    (Color.green(color) * a + Color.green(under) * (255 - a)) / 255,
                    (Color.blue(color) * a + Color.blue(under) * (255 - a)) / 255);
        }

        private static int luminance(int color) {
            return (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        }

        /** The average colour of the pixels, darkened to a luminance of 100 at most so dots stay dark. */
        private static int darkAverage(int[] pixels) {
            long r = 0, g = 0, bl = 0;
            for (int p : pixels) {
                r += Color.red(p);
                g += Color.green(p);
                bl += Color.blue(p);
            }
            int n = pixels.length;
            int average = Color.rgb((int) (r / n), (int) (g / n), (int) (bl / n));
            int lum = luminance(average);
            if (lum <= 100) {
                return average;
            }
            return Color.rgb(Color.red(average) * 100 / lum, Color.green(average) * 100 / lum, Color.blue(average) * 100 / lum);
        }
    }
}
