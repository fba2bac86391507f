// Stand-in for the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt): only getBidInfo and getPricePoint of a bid.
package com.amazon.device.ads;

public class SDKUtilities {
    public static String getBidInfo(DTBAdResponse response) {
        return "slot=" + response.slotUUID + ";bid=" + response.bidId + ";pp=" + response.pricePoint;
    }

    public static String getPricePoint(DTBAdResponse response) {
        return response.pricePoint;
    }

    static String slotFromBidInfo(String bidInfo) {
        if (bidInfo == null || !bidInfo.startsWith("slot=")) return null;
        int end = bidInfo.indexOf(';');
        return bidInfo.substring(5, end < 0 ? bidInfo.length() : end);
    }
}
