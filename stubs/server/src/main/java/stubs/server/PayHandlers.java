package stubs.server;

/** Paths of the pay component (pay/..., under R.string.pay_base_url). */
final class PayHandlers {
    private PayHandlers() {}

    static void register(Routes r) {
    }
}
