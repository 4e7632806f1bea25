package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;
import stubs.server.Data.Account;

/** Paths of api/RechargeApi.kt (coin items, charge info, retention offers, third-pay reports). */
final class RechargeHandlers {
    private RechargeHandlers() {}

    /** A coin pack of the shop: Google Play sells it as itemId, the web pay page as "web_" + itemId. */
    record CoinItem(int id, int shopItemId, String itemId, double price, int coins, int bonus) {}

    static final List<CoinItem> COIN_ITEMS = List.of(
            new CoinItem(1, 101, "coins_100", 0.99, 100, 0),
            new CoinItem(2, 102, "coins_550", 4.99, 500, 50),
            new CoinItem(3, 103, "coins_1200", 9.99, 1000, 200));

    /** Pay codes of the pay config (PayHandlers): Google Play, and the web pay page. */
    static final int GOOGLE_PLAY = 12, WEB_PAY = 15;

    /** Extra coins of the retention offer made when a payment is given up. */
    static final int OFFER_EXTRA_COINS = 30;

    static CoinItem coinItem(String itemId) {
        for (CoinItem i : COIN_ITEMS) {
            if (i.itemId.equals(itemId) || ("web_" + i.itemId).equals(itemId)) return i;
        }
        return null;
    }

    static void register(Routes r) {
        r.on("c3/v1/pay/getNewCoinList", RechargeHandlers::coinShopPage);
        r.on("c3/v1/pay/getCoinList", RechargeHandlers::coinList);
        // The stand-in sells no sign or VIP cards.
        r.on("c3/v1/pay/getSignCardList", c -> obj("Items", List.of()));
        r.on("c3/v1/pay/getVipsCardList", c -> obj("Items", List.of()));
        r.on("c3/v1/pay/getChargeReturn", RechargeHandlers::chargeReturn);
        // Exposure is only counted by the real server.
        r.on("c3/v1/pay/productExposure", c -> new JsonObject());
        // Payments made outside Google Play that the app has not reported: the stand-in takes none.
        r.on("c3/v1/order/unreportedthirdpay", c -> obj("LastSendOrderTime", 0, "Items", List.of()));
        r.on("c3/v1/order/thirdpayreported", c -> new JsonObject());
    }

    /** The coin shop (CoinShopPage): the packs, each sold through both ways to pay, and those ways. */
    static JsonObject coinShopPage(Call c) {
        c.user();
        JsonArray items = new JsonArray();
        for (CoinItem i : COIN_ITEMS) {
            JsonArray skus = new JsonArray();
            skus.add(obj("Id", i.id, "Code", GOOGLE_PLAY, "ItemId", i.itemId));
            skus.add(obj("Id", i.id, "Code", WEB_PAY, "ItemId", "web_" + i.itemId));
            JsonObject item = obj("Id", i.id, "Title", i.coins + " Coins", "ShopItemId", i.shopItemId,
                    "ItemId", i.itemId, "Price", i.price, "Code", GOOGLE_PLAY, "IsDfault", i.id == 1,
                    "Detail", i.bonus > 0 ? "+" + i.bonus + " bonus" : "", "CostKey", "coin_" + i.id);
            item.add("AllItemIdList", skus);
            items.add(item);
        }
        JsonObject page = obj("PaySource", "coinShop", "PayInfoList", List.of(
                obj("Name", "Google Play", "Code", GOOGLE_PLAY),
                obj("Name", "Card", "Code", WEB_PAY, "ThirdPaymentUrl", c.state.url("/h5/pay.html"))));
        page.add("Items", items);
        return page;
    }

    /** The coin packs of the recharge screen (RechargeCoinItemListPage). */
    static JsonObject coinList(Call c) {
        c.user();
        JsonArray items = new JsonArray();
        for (CoinItem i : COIN_ITEMS) {
            items.add(obj("Id", i.id, "Title", i.coins + " Coins", "Detail", i.bonus > 0 ? "+" + i.bonus + " bonus" : "",
                    "ShopItemId", i.shopItemId, "ItemId", i.itemId, "Price", i.price));
        }
        JsonObject page = obj("PaySource", "recharge");
        page.add("Items", items);
        return page;
    }

    /**
     * A payment given up: the first time for the item, an offer of extra coins on it (Type 2, whose
     * ticket a new order may carry); after that, no offer.
     */
    static Object chargeReturn(Call c) {
        Account a = c.user();
        String shopItemId = c.str("shopItemId");
        if (!c.state.retentionOffers.add(a.userId + "/" + shopItemId)) return null;
        long ticketId = a.userId * 1000 + c.state.retentionOffers.size();
        return obj("Type", 2, "TicketId", ticketId, "Title", "Wait! Extra coins for you",
                "SubTitle", "Pay now and get " + OFFER_EXTRA_COINS + " extra coins", "PaySource", "retention",
                "LeftTicketReturn", obj("Title", "Coins", "BaseNum", "", "ExtTitle", "Extra", "ExtNum", "+" + OFFER_EXTRA_COINS));
    }
}
