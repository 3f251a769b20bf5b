/*
 * Robolectric tests that run the app against the in-process server reached through server.store().
 * Each test seeds server data, syncs it into the app, opens a commerce router and drives it by
 * clicking views. It then checks both the screens and the server's user maps. settle pumps the
 * main looper until a condition holds, and every wait goes through it. logIn sets user, and
 * openShop sets router; later helpers read both, so logIn comes first, then sell, then openShop,
 * checkout or shown.
 */
package affiliation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.config.RaldaLiaApp;
import app.messenger.NumberPicker;
import app.storage.StorageHelper;
import app.storage.StringUtils;
import app.ui.LauncherActivity;
import bravitra.routers.BraviTraCommerceRouter;
import ir.apgol.sidaassistant.R;
import raldalia.SyncService;
import raldalia.activities.Addresses;
import raldalia.activities.AffiliationSubmit;
import raldalia.activities.Registeration;
import server.Json;
import server.Request;
import telvorix.routers.TelvoRixRouterCommerce;
import testing.AppTest;

/**
 * The server store hands out untyped maps, and these are cast to String-keyed maps throughout.
 */
@SuppressWarnings("unchecked")
public class ShopTest extends AppTest {
    /**
     * Set by logIn. Tests that never log in leave it null and do not read it.
     */
    private String user;

    /**
     * Seeds the mall and shop subject lists once for the class. computeIfAbsent reuses an existing
     * "commerce" map, so other items already in it stay.
     */
    @BeforeClass
    public static void openTheShop() {
        Map<String, Object> shop = (Map<String, Object>) server.store().global("items")
                .computeIfAbsent("commerce", k -> new LinkedHashMap<String, Object>());
        shop.put("mall_subjects", Request.object("m1", Request.object("title", "Bazaar")));
        shop.put("shop_subjects", Request.object("s1", Request.object("title", "Books")));
    }

    @Before
    public void startApp() {
        // Runs before each test. This matters because routerBeforeTheAppStartsGoesToTheLauncher
        // clears RaldaLiaApp.initialized.
        RaldaLiaApp.getApp().initApp();
    }

    /** Logs a new user with this credit in, as a registration leaves the app. */
    private void logIn(long gold) {
        // The name is "912" plus 1000000 + (int)(random × 8999999), which ranges from 1000000 to
        // 9999998 and so always has seven digits. A random of 0.5 gives "9125499999".
        user = server.store().newUser("912" + (1000000 + (int) (Math.random() * 8999999)));
        server.store().user(user, "account").put("gold", gold);
        // The cookie is the server's cookie name joined to a new session id for this user, so the
        // app's requests act as this user.
        RaldaLiaApp.defaultModel.cookie = Request.COOKIE + "=" + server.store().newSession(user, new LinkedHashMap<>());
        StorageHelper.writeFilesDirText("log.dat", "1");
        RaldaLiaApp.storage.writeXmuFile(Json.write(server.store().user(user, "account")));
        // loadIntel runs after the marker file and the account file are both written, so the
        // profile is read from the account just stored.
        RaldaLiaApp.profileModel.loadIntel();
    }

    /** Puts a product in the server's shop, then syncs it to the app. */
    private static JSONObject sell(String code, long price, Object... fields) {
        Map<String, Object> shop = (Map<String, Object>) server.store().global("items")
                .computeIfAbsent("commerce", k -> new LinkedHashMap<String, Object>());
        // These are the default fields. Extra pairs are put afterwards, so a pair with the same
        // key, such as "title", replaces the default.
        Map<String, Object> product = Request.object("code", code, "discussion", "shop", "category", "section",
                "title", "Product " + code, "price", price);
        // Reads name–value pairs. The i + 1 < length test drops a trailing key that has no value;
        // ("off_cent", 10) gives one pair.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            product.put((String) fields[i], fields[i + 1]);
        }
        ((Map<String, Object>) shop.computeIfAbsent("products", k -> new LinkedHashMap<String, Object>())).put(code, product);
        // A sync with a null argument is requested, and the method waits until socialModel holds
        // the code. The JSON returned is the app's synced copy, not the server's map.
        SyncService.requestSync(null);
        settle(() -> RaldaLiaApp.socialModel.getItem(code) != null);
        return RaldaLiaApp.socialModel.getItem(code);
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    private static void settle(BooleanSupplier condition) {
        // The deadline is 10 s of wall time (10,000,000,000 ns).
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            // The condition is tested before any idling, so one that already holds returns at
            // once. A condition still false after the deadline fails with "timed out".
            assertTrue("timed out", System.nanoTime() < end);
            // The looper's clock moves on 100 ms per round, running the tasks that fall due. The
            // short sleep gives other threads time to deliver their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The router last opened by openShop; shown, checkout and the tests read it.
     */
    private ActivityController<? extends CommerceActivity> router;

    private CartFragment openShop(Class<? extends CommerceActivity> routerClass) {
        // setup() takes the activity through create, start and resume. The wait then lasts until
        // its current fragment is the cart list.
        router = Robolectric.buildActivity(routerClass).setup();
        settle(() -> router.get().getCurrentFragment() instanceof CartFragment);
        return (CartFragment) router.get().getCurrentFragment();
    }

    private CartFragment openShop() {
        return openShop(TelvoRixRouterCommerce.class);
    }

    /** A screen the shop shows over its list, by its tag. */
    private <T> T shown(String tag) {
        // Waits until a fragment with the tag is present. The unchecked cast means a wrong
        // expected type fails only at the caller's assignment.
        settle(() -> router.get().getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) router.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Puts the product in the cart from its card, opens the cart and goes to the checkout. */
    private PurchaseFragment checkout(CartFragment shop, String code) {
        settle(() -> shop.findPostView(code) != null);
        ((CommercePostView) shop.findPostView(code)).purchaseHolder.performClick();
        // The first child of the shop's input bar opens the cart screen, tagged "cart_view".
        shop.inputContainer.getChildAt(0).performClick();
        CartViewerFragment cart = shown("cart_view");
        // Waits both for the cart row and for the server's "Default" cart to name the code.
        // String.valueOf turns a missing cart into "null", so the check stays false instead of
        // throwing.
        settle(() -> cart.productHolder.findViewWithTag(code) != null
                && String.valueOf(server.store().user(user, "carts").get("Default")).contains(code));
        cart.purchaseButton.performClick();
        PurchaseFragment purchaser = shown("purchaser_view");
        // The payable amount's tag is set once the checkout has its figures, and callers read
        // their amounts after that.
        settle(() -> purchaser.payableAmountText.getTag() != null);
        return purchaser;
    }

    @Test
    public void shopListsProductsWithTheirPrices() {
        logIn(0);
        sell("p1", 20000, "off_cent", 10);
        CartFragment shop = openShop();
        settle(() -> shop.findPostView("p1") != null);
        View card = shop.findPostView("p1");
        assertEquals("Product p1", ((TextView) card.findViewById(R.id.TxtProductName)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.TxtProductRealPrice)).getText().toString().startsWith("18,000"));
    }

    @Test
    public void cardPutsProductInCartAndCounterStepsBack() {
        logIn(0);
        sell("p2", 1000, "uStep", 0.5);
        CartFragment shop = openShop();
        settle(() -> shop.findPostView("p2") != null);
        CommercePostView card = (CommercePostView) shop.findPostView("p2");
        card.purchaseHolder.performClick();
        NumberPicker counter = (NumberPicker) card.purchaseHolder.getChildAt(0);
        assertEquals(0.5f, counter.getNumber(), 0);
        counter.addButton.performClick();
        assertEquals(1.0, cartCount("p2"), 0);
        counter.subtractButton.performClick();
        counter.subtractButton.performClick();
        assertEquals(0.0, cartCount("p2"), 0);
        settle(() -> !(card.purchaseHolder.getChildAt(0) instanceof NumberPicker));
        card.purchaseHolder.performClick();
        assertTrue(card.purchaseHolder.getChildAt(0) instanceof NumberPicker);
    }

    @Test
    public void cartSyncsItsChangesAndOpensTheCheckout() {
        logIn(0);
        sell("c1", 3000);
        CartFragment shop = openShop();
        settle(() -> shop.findPostView("c1") != null);
        ((CommercePostView) shop.findPostView("c1")).purchaseHolder.performClick();
        shop.inputContainer.getChildAt(0).performClick();
        CartViewerFragment cart = shown("cart_view");
        settle(() -> Map.of("c1", 1.0).equals(server.store().user(user, "carts").get("Default")));
        CommercePostView row = (CommercePostView) cart.productHolder.findViewWithTag("c1");
        ((NumberPicker) row.purchaseHolder.getChildAt(0)).addButton.performClick();
        settle(() -> Map.of("c1", 2.0).equals(server.store().user(user, "carts").get("Default")));
        cart.purchaseButton.performClick();
        assertTrue(shown("purchaser_view") instanceof TelvoRixRouterCommerce.CommerceTextFragment);
    }

    @Test
    public void backOnTheListTheCardsShowTheCartsCounts() {
        logIn(0);
        sell("c2", 3000);
        CartFragment shop = openShop();
        settle(() -> shop.findPostView("c2") != null);
        ((CommercePostView) shop.findPostView("c2")).purchaseHolder.performClick();
        shop.inputContainer.getChildAt(0).performClick();
        CartViewerFragment cart = shown("cart_view");
        settle(() -> cart.productHolder.findViewWithTag("c2") != null);
        CommercePostView row = (CommercePostView) cart.productHolder.findViewWithTag("c2");
        ((NumberPicker) row.purchaseHolder.getChildAt(0)).subtractButton.performClick();
        settle(() -> Map.of().equals(server.store().user(user, "carts").get("Default")));
        router.get().onBackPressed();
        settle(() -> !(((CommercePostView) shop.findPostView("c2")).purchaseHolder.getChildAt(0) instanceof NumberPicker));
    }

    @Test
    public void routerBeforeTheAppStartsGoesToTheLauncher() {
        RaldaLiaApp.initialized = false;
        CommerceActivity early = Robolectric.buildActivity(TelvoRixRouterCommerce.class).create().get();
        assertTrue(early.isFinishing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(early).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkoutChargesTheCreditThenPurchasesWithIt() {
        logIn(0);
        sell("v1", 5000, "iVirtual", true);
        assertFalse(RaldaLiaApp.socialModel.isValid(RaldaLiaApp.socialModel.getItem("v1")));
        PurchaseFragment purchaser = checkout(openShop(), "v1");
        assertEquals("5000", purchaser.chargeAmountText.getTag());
        assertEquals(View.GONE, purchaser.purchaseButton.getVisibility());
        purchaser.chargeButton.performClick();
        Intent page = shadowOf(router.get()).getNextStartedActivity();
        assertTrue(page.getDataString().contains("/user/credit/charge/remote/amount:5000/"));
        // the payment page is an outside host: the test tops the credit up in its place
        server.store().user(user, "account").put("gold", 8000);
        // Pausing and resuming makes the checkout fetch the credit again.
        router.pause().resume();
        settle(() -> purchaser.purchaseButton.getVisibility() == View.VISIBLE);
        assertEquals("8000", purchaser.creditAmountText.getTag());
        purchaser.purchaseButton.performClick();
        settle(() -> !purchaser.purchasing);
        assertEquals(RaldaLiaApp.getApp().getString(R.string.str_purchase_exec_successful),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(3000L, server.store().user(user, "account").get("gold"));
        assertNull(RaldaLiaApp.socialModel.readShoppingCart());
        settle(() -> RaldaLiaApp.socialModel.isValid(RaldaLiaApp.socialModel.getItem("v1")));
    }

    @Test
    public void purchaseTheCreditNoLongerCoversIsRefused() {
        logIn(5000);
        sell("v2", 4000, "iVirtual", true);
        PurchaseFragment purchaser = checkout(openShop(), "v2");
        settle(() -> purchaser.purchaseButton.isEnabled());
        server.store().user(user, "account").put("gold", 1000);
        purchaser.purchaseButton.performClick();
        settle(() -> !purchaser.purchasing);
        assertEquals("The credit does not cover the purchase", ShadowToast.getTextOfLatestToast());
        assertTrue(purchaser.purchaseButton.isEnabled());
        assertTrue(server.store().user(user, "orders").isEmpty());
        assertEquals(1000, server.store().user(user, "account").get("gold"));
    }

    @Test
    public void shopSubjectsAreFetchedAndCached() {
        settle(() -> String.valueOf(RaldaLiaApp.storage.readEncrypted("commerce/malls_subjects.xml")).contains("Bazaar")
                && String.valueOf(RaldaLiaApp.storage.readEncrypted("commerce/shops_subjects.xml")).contains("Books"));
    }

    @Test
    public void addressPickedInTheAddressBookGoesWithThePurchase() {
        logIn(10000);
        sell("g1", 2000);
        PurchaseFragment purchaser = checkout(openShop(), "g1");
        settle(() -> purchaser.purchaseButton.isEnabled());
        purchaser.purchaseButton.performClick();
        assertEquals(RaldaLiaApp.getApp().getString(R.string.str_address_required), ShadowToast.getTextOfLatestToast());
        purchaser.selectAddressButton.performClick();
        Intent pick = shadowOf(router.get()).getNextStartedActivity();
        Addresses book = Robolectric.buildActivity(Addresses.class, pick).setup().get();
        ((EditText) book.findViewById(R.id.ETxtAddressTitle)).setText("Home");
        ((EditText) book.findViewById(R.id.ETxtAddressText)).setText("12 Garden Street");
        book.findViewById(R.id.BtnAddAddress).performClick();
        // A row's tag is set once the saved address comes back, and only then can the row be
        // picked.
        settle(() -> book.addressesHolder.getChildAt(0).getTag() != null);
        book.addressesHolder.getChildAt(0).performClick();
        assertTrue(book.isFinishing());
        router.pause().resume();
        settle(() -> purchaser.addressHolder.getChildCount() == 1);
        Object address = purchaser.addressHolder.getChildAt(0).getTag();
        purchaser.purchaseButton.performClick();
        settle(() -> purchaser.executedPurchaseView.getVisibility() == View.VISIBLE);
        Map<String, Object> orders = server.store().user(user, "orders");
        String tracking = purchaser.trackingCodeInput.getText().toString();
        assertEquals(address, ((Map<?, ?>) orders.get(tracking)).get("address"));
        // The copy button puts the tracking code on the clipboard.
        router.get().findViewById(R.id.BtnCopyFactureTrackingCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) router.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(tracking, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theAddressBookOpenedFromTheCheckoutDeletesAnAddress() {
        logIn(10000);
        sell("g2", 2000);
        checkout(openShop(), "g2").selectAddressButton.performClick();
        Addresses book = Robolectric.buildActivity(Addresses.class, shadowOf(router.get()).getNextStartedActivity()).setup().get();
        for (String text : new String[]{"1 Oak Road", "2 Elm Road"}) {
            ((EditText) book.findViewById(R.id.ETxtAddressText)).setText(text);
            book.findViewById(R.id.BtnAddAddress).performClick();
            settle(() -> server.store().user(user, "addresses").toString().contains(text));
        }
        settle(() -> book.addressesHolder.getChildCount() == 2 && book.addressesHolder.getChildAt(1).getTag() != null);
        View remove = book.addressesHolder.getChildAt(0).findViewById(R.id.BtnRemoveAddress);
        assertTrue(remove.isShown());
        remove.performClick();
        settle(() -> book.addressesHolder.getChildCount() == 1);
        Map<String, Object> kept = server.store().user(user, "addresses");
        assertEquals(1, kept.size());
        assertEquals(kept.keySet().iterator().next(), book.addressesHolder.getChildAt(0).getTag());
    }

    @Test
    public void acceptedInviteCodeIsTheCheckoutsCoupon() {
        String affiliate = server.store().newUser("9129999999");
        server.store().global("affiliations").put("af1", Request.object("code", "af1", "coupon_cent", 10, "purchase_cut", 500));
        server.store().global("coupons").put("AFCODE", Request.object("user", affiliate, "affiliation", "af1"));
        logIn(10000);
        sell("k1", 3000, "iVirtual", true);
        AffiliationSubmit submit = Robolectric.buildActivity(AffiliationSubmit.class).setup().get();
        ((EditText) submit.findViewById(R.id.ETxtAffiliationCode)).setText("AFCODE");
        submit.findViewById(R.id.BtnAffiliationSubmit).performClick();
        settle(submit::isFinishing);
        assertEquals("AFCODE", StorageHelper.readFilesDirText("affic.dat"));
        PurchaseFragment purchaser = checkout(openShop(BraviTraCommerceRouter.class), "k1");
        assertEquals("AFCODE", purchaser.couponInput.getText().toString());
        assertEquals("300", purchaser.couponOffText.getText().toString());
        assertEquals("2700", purchaser.payableAmountText.getTag());
        purchaser.purchaseButton.performClick();
        settle(() -> !server.store().user(user, "orders").isEmpty());
        assertEquals(500L, ((Map<?, ?>) server.store().user(affiliate, "affiliations").get("af1")).get("purchase_income"));
    }

    @Test
    public void affiliateJoinsCopiesItsCouponAndWithdrawsItsIncome() {
        server.store().global("affiliations").put("af2", Request.object("code", "af2", "title", "Partners",
                "visible", 1, "published", 1, "active", 1));
        logIn(0);
        CartFragment shop = openShop();
        shop.inputContainer.getChildAt(1).performClick();
        AffiliationsFragment affiliations = shown("affiliations_view");
        settle(() -> row(affiliations, "af2") != null);
        row(affiliations, "af2").performClick();
        settle(() -> shows(affiliations, R.id.BtnAffiliationRegister));
        affiliations.contentView.findViewById(R.id.BtnAffiliationRegister).performClick();
        settle(() -> shows(affiliations, R.id.LinIncomeHolder));
        Map<?, ?> income = (Map<?, ?>) server.store().user(user, "affiliations").get("af2");
        TextView coupon = affiliations.contentView.findViewById(R.id.TxtAffiliationCoupon);
        assertEquals(income.get("coupon"), coupon.getText().toString());
        coupon.performClick();
        ClipboardManager clipboard = (ClipboardManager) router.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(income.get("coupon"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        affiliations.contentView.findViewById(R.id.BtnAffiliationWithdraw).performClick();
        assertEquals("0 Income !", ShadowToast.getTextOfLatestToast());
        // a purchase with the coupon has paid the affiliate
        ((Map<String, Object>) income).put("total_income", 700L);
        AffiliationsFragment.loadAffiliation(affiliations, router.get(), "af2", affiliations.affiliation);
        settle(() -> "700".equals(affiliations.contentView.findViewById(R.id.TxtAffiliationTotalIncome).getTag()));
        affiliations.contentView.findViewById(R.id.BtnAffiliationWithdraw).performClick();
        settle(() -> "0".equals(affiliations.contentView.findViewById(R.id.TxtAffiliationTotalIncome).getTag()));
        assertTrue(server.store().user(user, "withdrawals").containsValue(700L));
    }

    private static boolean shows(AffiliationsFragment affiliations, int id) {
        View view = affiliations.contentView.findViewById(id);
        // isShown also needs every ancestor to be visible, so a view inside a hidden section
        // counts as not shown.
        return view != null && view.isShown();
    }

    private static View row(AffiliationsFragment affiliations, String code) {
        for (int i = 0; i < affiliations.container.getChildCount(); i++) {
            Object tag = affiliations.container.getChildAt(i).getTag();
            // optString gives an empty string for a row without a code, so such rows never match.
            // Without a match the method returns null.
            if (tag instanceof JSONObject && code.equals(((JSONObject) tag).optString("code"))) {
                return affiliations.container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void cartAsksALoggedOutUserToRegister() {
        CartFragment shop = openShop();
        shop.inputContainer.getChildAt(0).performClick();
        shown("cart_view");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RaldaLiaApp.getApp().getString(R.string.str_login_required), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> router.get().isFinishing());
        assertEquals(Registeration.class.getName(), shadowOf(router.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boughtAccessEndsAfterItsSharedDays() {
        logIn(0);
        JSONObject course = sell("d1", 1000, "shared_days", 30);
        assertFalse(RaldaLiaApp.socialModel.isValid(course));
        Map<String, Object> access = new LinkedHashMap<>();
        ((Map<String, Object>) server.store().user(user, "items").computeIfAbsent("commerce", k -> new LinkedHashMap<>())).put("access", access);
        // The same server access map is changed in place, so the next sync sees the new time.
        access.put("d1", StringUtils.currentTime() - 29 * 86400L);
        SyncService.requestSync(null);
        settle(() -> RaldaLiaApp.socialModel.isValid(course));
        access.put("d1", StringUtils.currentTime() - 31 * 86400L);
        SyncService.requestSync(null);
        settle(() -> !RaldaLiaApp.socialModel.isValid(course));
    }

    @Test
    public void counterWithoutAMinimumCountsUpFromZero() {
        NumberPicker counter = new NumberPicker((Context) RaldaLiaApp.getApp());
        counter.addButton.performClick();
        assertEquals(1.0f, counter.getNumber(), 0);
    }

    @Test
    public void titlingAPlainCounterKeepsOneRowOfWorkingButtons() {
        NumberPicker counter = new NumberPicker((Context) RaldaLiaApp.getApp());
        counter.setNumber(2);
        counter.setTitle("Easy");
        assertEquals(1, counter.getChildCount());
        counter.addButton.performClick();
        assertEquals(3.0f, counter.getNumber(), 0);
    }

    @Test
    public void halfStepsCountDownOnAPersianPhone() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("fa", "IR"));
        try {
            NumberPicker counter = new NumberPicker((Context) RaldaLiaApp.getApp());
            counter.setStep(0.5f);
            counter.setNumber(1.5f);
            counter.subtractButton.performClick();
            assertEquals(1.0f, counter.getNumber(), 0);
        } finally {
            Locale.setDefault(before);
        }
    }

    private static double cartCount(String code) {
        // optDouble gives NaN when the code is not in the cart.
        return RaldaLiaApp.socialModel.readShoppingCart().optDouble(code);
    }
}
