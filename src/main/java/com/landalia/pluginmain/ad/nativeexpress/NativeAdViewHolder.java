/*
 * RecyclerView holder for an ad row; it looks up the express_ad_container view once so callers can
 * place ad views into it.
 */
package com.landalia.pluginmain.ad.nativeexpress;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landalia.pluginmain.R;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    public ViewGroup adContainer;

    public NativeAdViewHolder(@NonNull View itemView) {
        super(itemView);

        adContainer = itemView.findViewById(R.id.express_ad_container);
    }
}
