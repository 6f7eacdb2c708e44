// Stand-in for the AwesomeQR renderer's result callback (com.github.sumimakito.awesomeqr), which
// no registry serves; the QR screens call it by this name. Called on the render thread.
package com.github.sumimakito.awesomeqr.a;

import android.graphics.Bitmap;

public interface a_2 {
    void a(b options, Bitmap bitmap);

    void a(b options, Exception e);
}
