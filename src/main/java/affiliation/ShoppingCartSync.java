/*
 * Keeps the commerce data on top of DownloadItemBase. applyItem writes the mall and shop subject
 * lists to their own encrypted files and passes the remaining listed keys to saveItemsFromKeys,
 * and the load methods request a subject list from the server when its file is missing. isValid
 * decides whether an item may be opened: root users, writers and items without a positive price
 * pass, while priced items must match a purchased code in jsonData, refreshed by loadJson,
 * sometimes within a stamp window or a number of days. The cart maps item codes to counts in
 * Default_Shopping_Cart.json; updateCartItem rewrites it and broadcasts the change.
 */
package affiliation;

import android.content.Intent;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.DownloadItemBase;
import app.config.ShopSubjectsCallback;
import app.json.JsonUtils;
import app.profile.UserSession;
import app.sida.ui.RequestTask;
import app.storage.StringUtils;
import app.paths.BaseApplication;

import org.json.JSONObject;

public final class ShoppingCartSync extends DownloadItemBase {

    @Override
    public final String getBroadcastAction() {
        // Action of this store's sync broadcast; cart edits use the separate
        // "ir.raldaLia.commerce.cart.changed" action in updateCartItem.
        return "ir.fallon.Commerce.synced";
    }

    @Override
    public final void onDataReady() {
        // Each subject list is loaded from its encrypted file or, when that is missing, requested
        // from the server, before openDatabase runs.
        loadMallSubjects();
        loadShopSubjects();
        openDatabase();
    }

    public final JSONObject readShoppingCart() {
        // Always reads the Default cart, the same file saveCart writes for a null or "Default"
        // name.
        String logFilePath = readFile("Default".concat("_Shopping_Cart.json"));
        return JsonUtils.parse(logFilePath);
    }

    public final void loadMallSubjects() {
        String filePath = RaldaLiaApp.storage.commerceDir + ("/malls_subjects".concat(".xml"));
        String dataContent = RaldaLiaApp.storage.readEncrypted(filePath);

        // A missing encrypted file triggers a server request for the subject list, handled by
        // FileUtils; loadShopSubjects does the same through ShopSubjectsCallback.
        if (dataContent == null) {
            FileUtils fileLoader = new FileUtils(
                    BaseApplication.getAppContext()
            );
            RequestTask apiCaller = ApiClientBase
                    .createTaskWithCallback(fileLoader);
            apiCaller.execute(new String[]{ApiUrls.padKey("mall_subjects")});
        } else {
            JsonUtils.parse(dataContent);
        }

    }

    public final void loadShopSubjects() {
        String filePath = RaldaLiaApp.storage.commerceDir + ("/shops_subjects".concat(".xml"));
        String dataContent = RaldaLiaApp.storage.readEncrypted(filePath);

        if (dataContent == null) {
            ShopSubjectsCallback listener = new ShopSubjectsCallback(BaseApplication.getAppContext());
            RequestTask apiCaller = ApiClientBase.createTaskWithCallback(listener);
            apiCaller.execute(new String[]{ApiUrls.padKey("shop_subjects")});
        } else {
            JsonUtils.parse(dataContent);
        }
    }

    @Override
    public final boolean applyItem(JSONObject jsonData) {
        applySettings(jsonData);
        JSONObject mallSubjects = JsonUtils.getObject("mall_subjects", jsonData);
        // Each subject list is written to its own encrypted file, reloaded, then removed from
        // jsonData before the remaining keys are saved.
        if (mallSubjects != null) {
            String content = mallSubjects.toString();
            String filePath = RaldaLiaApp.storage.commerceDir + ("/malls_subjects".concat(".xml"));
            RaldaLiaApp.storage.writeEncrypted(content, filePath);
            loadMallSubjects();
            jsonData.remove("mall_subjects");
        }
        JSONObject shopSubjects = JsonUtils.getObject("shop_subjects", jsonData);
        if (shopSubjects != null) {
            String content = shopSubjects.toString();
            String filePath = RaldaLiaApp.storage.commerceDir + ("/shops_subjects".concat(".xml"));
            RaldaLiaApp.storage.writeEncrypted(content, filePath);
            loadShopSubjects();
            jsonData.remove("shop_subjects");
        }
        // Only these six keys are stored by saveItemsFromKeys, and its result becomes this
        // method's result.
        return saveItemsFromKeys(jsonData, new String[]{"malls",
                "shops", "secs", "sections", "products",
                "com_data"}, null);
    }

    @Override
    public final boolean isValid(JSONObject jsonObj) {
        if (jsonObj == null)
            return false;

        UserSession profileModel = RaldaLiaApp.profileModel;

        // Root users and writers of the item pass before any price check.
        if (profileModel.isRoot() || isWriter(null, jsonObj)) {
            return true;
        }

        // items without a positive price are free
        String codeRef, priceRef = getString2("price", jsonObj);
        // For example a missing price, "0" or "-5" passes here, while "1200" goes on to the
        // purchase checks.
        if (priceRef == null) {
            return true;
        }
        else if (StringUtils.toLong(priceRef) <= 0) {
            return true;
        }

        codeRef = getCode(jsonObj);

        if (jsonObj.has("isSharedFrom")) {
            // Window start defaults to the stored period_stamp and is replaced by the item's
            // shared_from when that is at least 1; a purchase stamp of 1500 passes for shared_from
            // 1000, and 900 fails.
            long sharedFromStamp = RaldaLiaApp.dataModel.getLongValue("period_stamp");
            String codeKey = getCode(jsonObj);
            if (codeKey == null)
                return false;
            if (jsonObj.has("isSharedFrom")) {
                long itemStamp = JsonUtils.getLong("shared_from", jsonObj);
                if (itemStamp >= 1) {
                    sharedFromStamp = itemStamp;
                }
            }

            if (jsonData == null)
                return false;
            else if (profileModel.isRoot())
                return true;

            loadJson();
            // Keys of jsonData are compared with the item code, and their values are read as
            // purchase stamps.
            String[] purchasedCodes = JsonUtils.getKeys(jsonData);
            if (purchasedCodes == null)
                return false;

            // accessible when bought at or after the shared-from stamp
            for (String purchasedCode : purchasedCodes) {
                if (purchasedCode.equals(codeKey)
                        && StringUtils.toLong(JsonUtils.getString(purchasedCode, jsonData)) >= sharedFromStamp) {
                    return true;
                }
            }
            return false;
        } else if (jsonObj.has("isSharedTill")) {
            // Window end defaults to period_stamp, replaced by shared_till when at least 1; with
            // shared_till 2000 a purchase stamp of 1500 passes and 2500 fails.
            long sharedTillStamp = RaldaLiaApp.dataModel.getLongValue("period_stamp");
            String codeKey = getCode(jsonObj);
            if (codeKey == null)
                return false;
            if (jsonObj.has("isSharedTill")) {
                long itemStamp = JsonUtils.getLong("shared_till", jsonObj);
                if (itemStamp >= 1) {
                    sharedTillStamp = itemStamp;
                }
            }

            if (jsonData == null)
                return false;
            else if (profileModel.isRoot())
                return true;

            loadJson();
            String[] purchasedCodes = JsonUtils.getKeys(jsonData);
            if (purchasedCodes == null)
                return false;

            // accessible when bought at or before the shared-till stamp
            for (String purchasedCode : purchasedCodes) {
                if (purchasedCode.equals(codeKey)
                        && StringUtils.toLong(JsonUtils.getString(purchasedCode, jsonData)) <= sharedTillStamp) {
                    return true;
                }
            }
            return false;
        } else if (jsonObj.has("shared_days")) {
            String codeKey;
            if (jsonObj.has("shared_days")) {
                int daysOfPurchase = JsonUtils.getInt("shared_days", jsonObj);
                codeKey = getCode(jsonObj);
                if (codeKey == null || jsonData == null)
                    return false;
                else if (profileModel.isRoot())
                    return true;

                // The day count becomes seconds, with 24L keeping the product in long arithmetic;
                // 3 days gives 259200, so a purchase at stamp 1000000 stays open while currentTime
                // is at most 1259200.
                long sharedDaysStamp = daysOfPurchase * 24L * 3600L;
                long todayStamp = StringUtils.currentTime();

                loadJson();
                String[] purchasedCodes = JsonUtils.getKeys(jsonData);
                if (purchasedCodes == null)
                    return false;

                // accessible for the given number of days after purchase
                for (String purchasedCode : purchasedCodes) {
                    if (purchasedCode.equals(codeKey)) {
                        long purchasedStamp = StringUtils.toLong(JsonUtils.getString(purchasedCode, jsonData));

                        if (todayStamp <= (purchasedStamp + sharedDaysStamp)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } else {
            // Plain priced item: accessible only when its code is one of the purchased keys; a
            // null code never matches.
            loadJson();
            String[] productCodes = JsonUtils.getKeys(jsonData);
            if (codeRef != null) {
                if (productCodes != null) {
                    for (String productCode : productCodes) {
                        if (productCode.equals(codeRef))
                            return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public final boolean canAccess(JSONObject userData, JSONObject param) {
        return true;
    }

    @Override
    public final String getStoragePrefix() {
        String appKey = RaldaLiaApp.appKey;
        return "commerce";
    }

    /**
     * A missing iVirtual means false and a boolean true means true; otherwise the raw text
     * decides: null or "false" in any letter case means false, any other text true.
     */
    public static boolean isVirtualItem(JSONObject jsonObj) {
        boolean verticalIt;

        if (!jsonObj.has("iVirtual"))
            return false;
        verticalIt = JsonUtils.getBoolean("iVirtual", jsonObj);

        if (verticalIt == true) {
            return verticalIt;
        } else {
            String tmpStr = JsonUtils.getString("iVirtual", jsonObj);
            if (tmpStr == null)
                return false;
            else if (tmpStr.toLowerCase().equals("false"))
                return false;
            else
                return true;
        }
    }

    /**
     * Sets, not adds, the count for the code, creating an empty cart when none is stored, saves it
     * as the Default cart and broadcasts the change to this package.
     */
    public final void updateCartItem(String itemCode, float itemCount) {
        JSONObject shoppingCart = readShoppingCart();
        if (shoppingCart == null) shoppingCart = new JSONObject();
        shoppingCart = JsonUtils.put(shoppingCart, itemCode, itemCount);
        saveCart("Default", shoppingCart.toString());

        Intent broadcastIntent = new Intent("ir.raldaLia.commerce.cart.changed");
        BaseApplication.sendToOwnPackage(null, broadcastIntent);
    }

    public final void saveCart(String cartName, String content) {
        // Null means Default; the name gets the "_Shopping_Cart.json" suffix, e.g.
        // "Default_Shopping_Cart.json", the file readShoppingCart reads.
        if (cartName == null) cartName = "Default";
        cartName = cartName.concat("_Shopping_Cart.json");
        writeFile(content, cartName);
    }
}
