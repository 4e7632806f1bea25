package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import stubs.server.Data.Account;
import stubs.server.Data.Order;

/**
 * Paths of the pay component (pay/..., under R.string.pay_base_url): the pay config, orders, and
 * the Google Play purchases reported for them. A purchase is credited once, and only when the
 * billing stand-in signed it.
 */
final class PayHandlers {
    private PayHandlers() {}

    /** The key the billing stand-in signs its purchases with. */
    private static final String STORE_KEY = "ereader-stand-in-play-store";

    static void register(Routes r) {
        r.on("pay/getPayConfig", PayHandlers::payConfig);
        r.on("pay/createOrder", PayHandlers::createOrder);
        r.on("pay/googleCallback", PayHandlers::googleCallback);
        r.on("pay/googlePurchaseHistory", c -> Routes.text("1|Success"));
    }

    /** The ways to pay, as Base64 of the pay config's XML. */
    static Object payConfig(Call c) {
        String xml = "<PayConfig HistoryUrl=\"" + c.state.url("/pay/googlePurchaseHistory") + "\">"
                + "<Channel PayCode=\"" + RechargeHandlers.GOOGLE_PLAY + "\" PayType=\"12\" PayId=\"1201\" Name=\"Google Play\"/>"
                + "<Channel PayCode=\"" + RechargeHandlers.WEB_PAY + "\" PayType=\"15\" PayId=\"1501\" Name=\"Web\"/>"
                + "</PayConfig>";
        return Routes.text(Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** An unpaid order of a coin pack (form fields ItemId, TicketId ...); its id goes to Play with the purchase. */
    static JsonObject createOrder(Call c) {
        Account a = c.user();
        RechargeHandlers.CoinItem item = RechargeHandlers.coinItem(c.str("ItemId"));
        if (item == null) throw new ApiError(10002, "No such item");
        Order o = new Order();
        o.orderId = "CD" + a.userId + "-" + (c.state.orders.size() + 1);
        o.userId = a.userId;
        o.itemId = item.itemId();
        o.coins = item.coins() + item.bonus();
        if (!c.str("TicketId").isEmpty() && !c.str("TicketId").equals("0")) o.coins += RechargeHandlers.OFFER_EXTRA_COINS;
        o.time = System.currentTimeMillis();
        c.state.orders.add(o);
        return obj("JumpUrl", c.state.url("/pay/googleCallback"), "Parameter", o.orderId, "UserID", a.userId,
                "ExecType", 1, "PackageName", "", "ErrorMessage", "");
    }

    /**
     * A Google Play purchase reported: as a GET (OrderId, GoogleData and Signature in URL-safe
     * Base64; "success") or a form POST (orderId, receipt in Base64, signature; "1").
     */
    static Object googleCallback(Call c) {
        boolean get = c.query.containsKey("GoogleData");
        String json, signature;
        try {
            if (get) {
                json = new String(Base64.getUrlDecoder().decode(c.query.get("GoogleData")), StandardCharsets.UTF_8);
                signature = new String(Base64.getUrlDecoder().decode(c.query.get("Signature")), StandardCharsets.UTF_8);
            } else {
                json = new String(Base64.getMimeDecoder().decode(c.str("receipt")), StandardCharsets.UTF_8);
                signature = c.str("signature");
            }
        } catch (IllegalArgumentException e) {
            return Routes.text(get ? "fail" : "0");
        }
        boolean ok = credit(c.state, json, signature);
        return Routes.text(ok ? (get ? "success" : "1") : (get ? "fail" : "0"));
    }

    /** Marks the purchase's order paid and gives its coins, once; false for a purchase not signed by the store. */
    static boolean credit(State s, String json, String signature) {
        if (!signed(json, signature)) return false;
        JsonObject p = JsonParser.parseString(json).getAsJsonObject();
        String orderId = p.has("obfuscatedAccountId") ? p.get("obfuscatedAccountId").getAsString() : "";
        for (Order o : s.orders) {
            if (!o.orderId.equals(orderId)) continue;
            if (!p.getAsJsonArray("productIds").toString().contains("\"" + o.itemId + "\"")) return false;
            if (!o.paid) {
                o.paid = true;
                Account a = s.users.get(o.userId);
                if (a != null) a.coins += o.coins;
            }
            return true;
        }
        return false;
    }

    private static boolean signed(String json, String signature) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(STORE_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal(json.getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }
}
