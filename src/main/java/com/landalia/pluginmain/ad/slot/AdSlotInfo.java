package com.landalia.pluginmain.ad.slot;

public class AdSlotInfo {
    /**
     *
     * @param containerId 广告容器-view id
     */
    public AdSlotInfo(String lableName, String packageName, int containerId){

    }
}
