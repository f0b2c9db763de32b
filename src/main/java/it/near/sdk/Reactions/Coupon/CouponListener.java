package it.near.sdk.Reactions.Coupon;

import java.util.List;

/**
 * Outcome of downloading the profile's coupons, on the main thread.
 */
public interface CouponListener {
    void onCouponsDownloaded(List<Coupon> coupons);

    void onCouponDownloadError(String error);
}
