// Stand-in for the GDT ad SDK's native express ad view (com.qq.e): the stand-in never loads an
// ad, so no such view is made; it is a plain view for the callers' types.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }
}
