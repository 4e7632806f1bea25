package stubs.server;

/** Paths of api/CouponApi.kt (c3/v1/coupon/...). */
final class CouponHandlers {
    private CouponHandlers() {}

    static void register(Routes r) {
    }
}
