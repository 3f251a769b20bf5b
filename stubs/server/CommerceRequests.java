package server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The commerce requests (affiliation.ApiUrls puts them under "commerce/"): the subjects files,
 * the cart sync, the facture (the purchase check), the purchase with the user's credit, the
 * addresses and the affiliations. What they read and keep:
 * <pre>
 * Store.global("items").commerce     the shop as the sync sends it: "products" (and "malls",
 *                                    "shops", "secs", "sections") by code, "mall_subjects",
 *                                    "shop_subjects"
 * Store.global("affiliations")       {code: {code, title, visible, published, active, about,
 *                                    invite, purchase_cut, interaction_cut, interaction_per,
 *                                    coupon_cent}}; coupon_cent is the buyer's percent off
 * Store.global("coupons")            {coupon: {user, affiliation}}
 * Store.user(u, "account").gold      the credit a purchase spends; only a test's call adds to it
 * Store.user(u, "carts")             {cart name: {product code: count}}
 * Store.user(u, "orders")            {tracking code: {cart, price, coupon, address, onsite, time}}
 * Store.user(u, "items").commerce.access  {product code: purchase time}, sent by the sync
 * Store.user(u, "addresses")         {code: {code, title, text, phone}}
 * Store.user(u, "affiliations")      {affiliation code: {coupon, purchase_count, purchase_income,
 *                                    interactions_count, interactions_income, total_income}}
 * Store.user(u, "withdrawals")       {time: amount}
 * </pre>
 * A refusal is {"message": ...}: the app reads a reply whose "exec" is false as no reply.
 */
final class CommerceRequests {
    private final Store store;

    CommerceRequests(Store store) {
        this.store = store;
    }

    void register(StandInServer server) {
        server.route("Commerce", this::subjects);
        server.route("commerce/User/Cart/Sync", this::syncCart);
        server.route("commerce/user/cart/facture", this::facture);
        server.route("commerce/user/cart/execute", this::execute);
        server.route("commerce/user/addresses", this::addresses);
        server.route("commerce/list", this::listAffiliations);
        server.route("commerce/view", this::viewAffiliation);
        server.route("commerce/join", this::joinAffiliation);
        server.route("commerce/checkout", this::withdraw);
        server.route("commerce/invite", this::invite);
    }

    private Map<String, Object> shop() {
        return Store.child(store.global("items"), "commerce");
    }

    /** Commerce/NAME.json: the subjects the shop keeps under NAME, e.g. shop_subjects. */
    private void subjects(Request request) throws IOException {
        String name = String.valueOf(request.word(1)).replace(".json", "");
        request.json(new LinkedHashMap<>(Store.child(shop(), name)));
    }

    /** Replaces the cart (CartName) with the items[code]=count sent; counts of 0 or less drop. */
    private void syncCart(Request request) throws IOException {
        String user = request.user();
        if (user == null) {
            refuse(request, "Login required");
            return;
        }
        Map<String, Object> cart = new LinkedHashMap<>();
        Object items = request.form.get("items");
        if (items instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) items).entrySet()) {
                if (number(entry.getValue()) > 0) {
                    cart.put(entry.getKey().toString(), number(entry.getValue()));
                }
            }
        }
        store.user(user, "carts").put(cartName(request), cart);
        request.json(Request.object("exec", true, "cart", cart));
    }

    private void facture(Request request) throws IOException {
        String user = request.user();
        if (user == null) {
            refuse(request, "Login required");
            return;
        }
        request.json(price(user, cartName(request), request.field("facture_coupon")));
    }

    /**
     * Prices the cart again and spends the credit on it. A cart the credit does not cover is
     * refused, unless it is paid on site; goods that are not virtual need one of the user's
     * addresses. The bought products become accessible, the coupon's affiliate earns its cut and
     * the cart is emptied.
     */
    private void execute(Request request) throws IOException {
        String user = request.user();
        if (user == null) {
            refuse(request, "Login required");
            return;
        }
        String name = cartName(request);
        String coupon = request.field("facture_coupon");
        Map<String, Object> facture = price(user, name, coupon);
        if (!facture.containsKey("cart")) {
            refuse(request, facture.containsKey("Purchased") ? "Already purchased" : (String) facture.get("message"));
            return;
        }
        Map<?, ?> cart = (Map<?, ?>) facture.get("cart");
        String address = request.field("facture_address");
        if ((Integer) facture.get("virtual") < cart.size() && !store.user(user, "addresses").containsKey(address)) {
            refuse(request, "An address is required");
            return;
        }
        boolean onsite = "1".equals(request.field("facture_onsite")) && Boolean.TRUE.equals(facture.get("onsite"));
        Map<String, Object> account = store.user(user, "account");
        long price = (Long) facture.get("price");
        if (!onsite) {
            long gold = (long) number(account.get("gold"));
            if (price > gold) {
                refuse(request, "The credit does not cover the purchase");
                return;
            }
            account.put("gold", gold - price);
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> access = Store.child(Store.child(store.user(user, "items"), "commerce"), "access");
        for (Object code : cart.keySet()) {
            access.put(code.toString(), now);
        }
        Map<String, Object> owner = couponOwner(coupon, user);
        if (owner != null) {
            Map<String, Object> income = Store.child(store.user((String) owner.get("user"), "affiliations"),
                    (String) owner.get("affiliation"));
            long cut = (long) number(affiliation(owner.get("affiliation")).get("purchase_cut"));
            add(income, "purchase_count", 1);
            add(income, "purchase_income", cut);
            add(income, "total_income", cut);
        }
        String tracking = Request.randomHex(5).toUpperCase();
        store.user(user, "orders").put(tracking, Request.object("cart", cart, "price", price, "coupon", coupon,
                "address", address, "onsite", onsite, "time", now));
        store.user(user, "carts").remove(name);
        request.json(Request.object("exec", true, "execute", tracking));
    }

    /**
     * The facture of a cart: actual (list prices), discount (the products' off_cent), coupon (the
     * coupon's percent of the rest), price (what is paid), charge (what the credit lacks, only when
     * it lacks), virtual (the virtual products), onsite (paying on site is allowed: no virtual
     * product and every product allows it) and cart (each product with purchase_count and
     * pay_price). A cart of virtual products all bought already gives Purchased.
     */
    private Map<String, Object> price(String user, String name, String coupon) {
        Map<String, Object> saved = Store.child(store.user(user, "carts"), name);
        Map<String, Object> products = Store.child(shop(), "products");
        Map<String, Object> access = Store.child(Store.child(store.user(user, "items"), "commerce"), "access");
        Map<String, Object> cart = new LinkedHashMap<>();
        long actual = 0;
        long discount = 0;
        long rest = 0;
        int virtual = 0;
        int owned = 0;
        boolean onsite = true;
        for (Map.Entry<String, Object> entry : saved.entrySet()) {
            Object product = products.get(entry.getKey());
            double count = number(entry.getValue());
            if (!(product instanceof Map) || count <= 0) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>(Store.child(products, entry.getKey()));
            long unit = number(row.get("uprice")) > 0 ? (long) number(row.get("uprice")) : (long) number(row.get("price"));
            long pay = unit - unit * offCent(row) / 100;
            actual += Math.round(unit * count);
            discount += Math.round((unit - pay) * count);
            rest += Math.round(pay * count);
            if (isVirtual(row)) {
                virtual++;
                owned += access.containsKey(entry.getKey()) ? 1 : 0;
            }
            onsite &= Boolean.TRUE.equals(row.get("onsite")) || "1".equals(String.valueOf(row.get("onsite")));
            row.put("purchase_count", count);
            row.put("pay_price", pay);
            cart.put(entry.getKey(), row);
        }
        if (cart.isEmpty()) {
            return Request.object("actual", 0, "message", "The cart is empty");
        }
        if (virtual == cart.size() && owned == virtual) {
            return Request.object("Purchased", true);
        }
        long couponOff = 0;
        if (coupon != null && !coupon.isEmpty()) {
            Map<String, Object> owner = couponOwner(coupon, user);
            if (owner == null) {
                return Request.object("message", "The coupon is not valid");
            }
            couponOff = rest * (long) number(affiliation(owner.get("affiliation")).get("coupon_cent")) / 100;
        }
        long price = rest - couponOff;
        long gold = (long) number(store.user(user, "account").get("gold"));
        Map<String, Object> reply = Request.object("exec", true, "actual", actual, "discount", discount,
                "coupon", couponOff, "price", price, "virtual", virtual, "onsite", onsite && virtual == 0, "cart", cart);
        if (price > gold) {
            reply.put("charge", price - gold);
        }
        return reply;
    }

    /** The product's off_cent (at most 100), else its parent's or category's, as the app reads it. */
    private long offCent(Map<?, ?> item) {
        for (int depth = 0; item != null && depth < 10; depth++) {
            long off = Math.min((long) number(item.get("off_cent")), 100);
            if (off != 0) {
                return off;
            }
            Object parent = item.containsKey("parent") ? item.get("parent") : item.get("category");
            item = null;
            for (String kind : new String[]{"malls", "shops", "secs", "sections", "products"}) {
                Object found = Store.child(shop(), kind).get(String.valueOf(parent));
                if (found instanceof Map) {
                    item = (Map<?, ?>) found;
                }
            }
        }
        return 0;
    }

    /** user/addresses lists them; .../add stores address_title, _text and _phone; .../remove/code:X. */
    private void addresses(Request request) throws IOException {
        String user = request.user();
        if (user == null) {
            refuse(request, "Login required");
            return;
        }
        Map<String, Object> addresses = store.user(user, "addresses");
        if ("add".equals(request.word(3))) {
            String text = request.field("address_text");
            if (text == null || text.trim().isEmpty()) {
                refuse(request, "An address is required");
                return;
            }
            String code = "adr" + Request.randomHex(4);
            addresses.put(code, Request.object("code", code, "title", request.field("address_title"),
                    "text", text, "phone", request.field("address_phone")));
        } else if ("remove".equals(request.word(3))) {
            addresses.remove(request.params.get("code"));
        }
        request.json(Request.object("exec", true, "Addresses", addresses));
    }

    private void listAffiliations(Request request) throws IOException {
        request.json(Request.object("exec", true, "Affiliations", store.global("affiliations")));
    }

    /** view/affid:X: the user's coupon and income in X, "failed" before joining it. */
    private void viewAffiliation(Request request) throws IOException {
        String user = request.user();
        String code = request.params.get("affid");
        if (user == null || affiliation(code).isEmpty()) {
            refuse(request, user == null ? "Login required" : "No such affiliation");
        } else if (store.user(user, "affiliations").get(code) instanceof Map) {
            Map<String, Object> reply = Request.object("exec", true);
            reply.putAll(Store.child(store.user(user, "affiliations"), code));
            request.json(reply);
        } else {
            request.json(Request.object("exec", true, "failed", true));
        }
    }

    /** join/confirm_join:1/affid_join:X gives the user a coupon of a published, active X. */
    private void joinAffiliation(Request request) throws IOException {
        String user = request.user();
        String code = request.params.get("affid_join");
        Map<?, ?> affiliation = affiliation(code);
        if (user == null) {
            refuse(request, "Login required");
        } else if (!"1".equals(request.params.get("confirm_join")) || !affiliation.containsKey("published")
                || !affiliation.containsKey("active")) {
            refuse(request, "This affiliation takes no members");
        } else {
            Map<String, Object> income = store.user(user, "affiliations");
            if (!(income.get(code) instanceof Map)) {
                String coupon = "AF" + Request.randomHex(4).toUpperCase();
                store.global("coupons").put(coupon, Request.object("user", user, "affiliation", code));
                income.put(code, Request.object("coupon", coupon, "purchase_count", 0, "purchase_income", 0,
                        "interactions_count", 0, "interactions_income", 0, "total_income", 0));
            }
            request.json(Request.object("exec", true, "success", true));
        }
    }

    /** checkout/checkout_confirm:1/checkout_affid:X pays the income of X out (not into the credit). */
    private void withdraw(Request request) throws IOException {
        String user = request.user();
        Object income = user == null ? null : store.user(user, "affiliations").get(request.params.get("checkout_affid"));
        long total = income instanceof Map ? (long) number(((Map<?, ?>) income).get("total_income")) : 0;
        if (!"1".equals(request.params.get("checkout_confirm")) || total <= 0) {
            refuse(request, "No income to withdraw");
            return;
        }
        store.user(user, "withdrawals").put(String.valueOf(System.nanoTime()), total);
        Map<String, Object> record = Store.child(store.user(user, "affiliations"), request.params.get("checkout_affid"));
        record.put("purchase_income", 0);
        record.put("interactions_income", 0);
        record.put("total_income", 0);
        request.json(Request.object("exec", true, "success", true));
    }

    /** invite/affiliation_code:C: another user's coupon is accepted and earns its affiliate one interaction. */
    private void invite(Request request) throws IOException {
        String user = request.user();
        Map<String, Object> owner = couponOwner(request.params.get("affiliation_code"), user);
        if (user == null || owner == null) {
            refuse(request, user == null ? "Login required" : "The code is not valid");
            return;
        }
        long cut = (long) number(affiliation(owner.get("affiliation")).get("interaction_cut"));
        Map<String, Object> income = Store.child(store.user((String) owner.get("user"), "affiliations"),
                (String) owner.get("affiliation"));
        add(income, "interactions_count", 1);
        add(income, "interactions_income", cut);
        add(income, "total_income", cut);
        request.json(Request.object("exec", true, "success", true));
    }

    /** The owner {user, affiliation} of a coupon, or null; a user's own coupon counts for nothing. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> couponOwner(String coupon, String user) {
        Object owner = coupon == null ? null : store.global("coupons").get(coupon);
        if (!(owner instanceof Map) || ((Map<?, ?>) owner).get("user").equals(user)) {
            return null;
        }
        return (Map<String, Object>) owner;
    }

    private Map<?, ?> affiliation(Object code) {
        Object affiliation = store.global("affiliations").get(code);
        return affiliation instanceof Map ? (Map<?, ?>) affiliation : new LinkedHashMap<>();
    }

    /** A refusal the app shows: its replies with "exec" false read as no reply at all. */
    private static void refuse(Request request, String message) throws IOException {
        request.json(Request.object("message", message));
    }

    private static String cartName(Request request) {
        String name = request.params.get("CartName");
        return name == null ? "Default" : name;
    }

    private static boolean isVirtual(Map<?, ?> product) {
        Object value = product.get("iVirtual");
        return value != null && !"false".equalsIgnoreCase(value.toString());
    }

    private static void add(Map<String, Object> record, String key, long amount) {
        record.put(key, (long) number(record.get(key)) + amount);
    }

    private static double number(Object value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
