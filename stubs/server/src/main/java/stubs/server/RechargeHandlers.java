package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonObject;
import java.util.List;

/** Paths of api/RechargeApi.kt (coin items, charge info, third-pay reports). */
final class RechargeHandlers {
    private RechargeHandlers() {}

    static void register(Routes r) {
        // Payments made outside Google Play that the app has not reported: the stand-in takes none.
        r.on("c3/v1/order/unreportedthirdpay", c -> obj("LastSendOrderTime", 0, "Items", List.of()));
        r.on("c3/v1/order/thirdpayreported", c -> new JsonObject());
    }
}
