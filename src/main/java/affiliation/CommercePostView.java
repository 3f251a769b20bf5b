/*
 * Renders a product card from its post JSON. It reads the quantity rules, fills in the name,
 * discount, prices and poster, and fills purchaseHolder according to the item's shopping-cart
 * count. An item not in the cart gets a click target. An item in the cart gets a NumberPicker
 * built by createCounter, which writes each change to the cart. The picker's
 * DelayedPurchaseCallback later swaps it back for a purchase button. In readOnly mode only a count
 * label is shown.
 */
package affiliation;

import android.graphics.Paint;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.json.JsonUtils;

import app.config.RaldaLiaApp;
import app.config.DownloadItemBase;
import app.galveren.MessagePostView;
import app.messenger.NumberPicker;
import app.paths.BaseApplication;
import app.sida.ui.ItemDatabase;
import app.sida.ui.UiHelper;
import app.storage.StringUtils;

import androidx.fragment.app.FragmentActivity;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public final class CommercePostView extends MessagePostView {

	public LinearLayout purchaseHolder;
	public boolean readOnly = false;
	public float step;
	public float minCount;
	public float maxCount;
	public float productCount;

	public final NumberPicker createCounter(float suggestedCount) {

		NumberPicker numberPicker = new NumberPicker(getContext());

		// The stock count from uCount caps the maximum. With uMax absent (-1) and uCount 5, max
		// becomes 5. With uMax 10 and uCount 5, max becomes 5. With uMax 3, max stays 3. A uCount
		// below 1 adds no cap.
		if (productCount >= 1 && maxCount == -1)
			maxCount = productCount;

		if(productCount >= 1 && maxCount >= 1 && maxCount > productCount)
			maxCount = productCount;

		// A maxCount of 0 or less leaves the picker without a maximum. The suggested count is
		// clamped to max first and then raised to min, so min wins if min exceeds max.
		if (maxCount > 0) {
			numberPicker.setMaxCount(maxCount);
			if (suggestedCount > maxCount)
				suggestedCount = maxCount;
		}

		if (minCount > 0) {
			numberPicker.setMinCount(minCount);

			if (suggestedCount < minCount)
				suggestedCount = minCount;
		}

		numberPicker.setStep(this.step);
		numberPicker.setNumber(suggestedCount);

		numberPicker.setOnChangedRunnable(new NumberPicker.ValueChangedListener() {
			@Override
			public void onValueChanged(NumberPicker picker) {

				final ShoppingCartSync socialModel = RaldaLiaApp.socialModel;

				final String postCode1 = postCode;
				JSONObject cartCounts = socialModel.readShoppingCart();
				// -1 stands for "no cart". The cart is written only when the picked count differs
				// from the stored one.
				float storedCount = cartCounts == null ? -1 : JsonUtils.getFloat(postCode1, cartCounts);
				final float newCount = picker.getNumber();
				if (storedCount == newCount)
					return;

				socialModel.updateCartItem(postCode, newCount);

			}
		});

		final DelayedPurchaseCallback purchaseCallback = new DelayedPurchaseCallback(this);
		// When the picker reaches "0.0", the DelayedPurchaseCallback posts a
		// PurchaseButtonInflater 200 ms later, which puts the purchase button back.
		numberPicker.targetValue = "0.0";
		numberPicker.targetListener = purchaseCallback;

		return numberPicker;
	}

	@Override
	public final void renderPost() {
		JSONObject data = post;

		step = data.has("uStep") ?
				JsonUtils.getFloat("uStep", data)
				: 1;

		// Virtual items are fixed to a min and max of 1. Otherwise a missing uMax gives -1, which
		// means no maximum.
		maxCount = ShoppingCartSync.isVirtualItem(data) ?
				1 :
				(data.has("uMax") ?
						JsonUtils.getFloat("uMax", data)
						: -1);

		minCount = ShoppingCartSync.isVirtualItem(data) ?
				1 :
				data.has("uMin") ?
						JsonUtils.getFloat("uMin", data)
						: 1;

		// A negative uMin falls back to 1, but a uMin of 0 is kept.
		if (minCount < 0)
			minCount = 1;

		// The minimum is lowered to the step when the step is smaller. For example, step 0.5 and
		// min 1 give min 0.5, while step 2 and min 1 keep min 1.
		minCount = step < minCount ? step : minCount;

		productCount = DownloadItemBase.getInt("uCount", data);

		// Copy the template's poster when the post has none of its own
		if (data != null && data.has("template")) {
			String postCode = DownloadItemBase.getString2("template", data);
			final ShoppingCartSync socialModel = RaldaLiaApp.socialModel;
			JSONObject mainData = socialModel.getItem(postCode);
			if (mainData != null) {
				String[] posterfields = {"poster"};
				for (String posterfield : posterfields) {

					String exposter;
					// The poster is copied when it is missing or an empty string.
					if (!data.has(posterfield) || ((exposter = DownloadItemBase.getString2(posterfield, data)) == null || exposter.length() < 1))
						if (mainData.has(posterfield)) {

							String posters = DownloadItemBase.getString2(posterfield, mainData);
							JsonUtils.putValue(data, posterfield, posters);
						}
				}
			}
		}


		// A null tag means the view has not been filled yet. The tag is set to postCode below, so
		// later renders only refresh the extra-info block.
		if (getTag() == null) {

			postCode = DownloadItemBase.getCode(data);

			// A post without a code gets a new generated one, so the tag and the cart key are
			// never null.
			if (postCode == null)
				postCode = ItemDatabase.newCode("cod");

			this.setTag(postCode);
			setContentDescription(DownloadItemBase.getString2("edit", data));

			TextView proName = findViewById(R.id.TxtProductName);
			String title = DownloadItemBase.getTitle(data);
			proName.setText(title == null ? "UnNamed Product" : title);

			long off = getPostData().getOffCent(data);
			if (off > 0) {
				final TextView TxtProductOff = findViewById(R.id.TxtProductOff);
				TxtProductOff.setText(off + BaseApplication.getStringOrEmpty(R.string.sign_prsentage));
			}

			String toman_sign = " " + BaseApplication.getStringOrEmpty(R.string.sign_toman);


			TextView TxtProductPrice = findViewById(R.id.TxtProductPrice);
			String inOff = getPostData().getPrice(data) + "";
			// The list price is struck through only when there is a discount and a non-zero price.
			if (off > 0 && !inOff.equals("0"))
				TxtProductPrice.setPaintFlags(TxtProductPrice.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
			TxtProductPrice.setText(StringUtils.formatNumber(inOff) + toman_sign);

			TextView TxtProductRealPrice = findViewById(R.id.TxtProductRealPrice);

			DownloadItemBase apiClient = getPostData();
			long price = apiClient.getPrice(data);
			long offCent = apiClient.getOffCent(data);

			// The final price is price minus offCent percent, using integer division. For example,
			// 20000 at 15% gives 17000, and 999 at 10% gives 999 - 99 = 900.
			long realPriceFinal = price - (price > 0 ? (int) (offCent * price / 100L) : 0L);

			TxtProductRealPrice.setText(StringUtils.formatNumber(realPriceFinal + "") + toman_sign);

			ImageView ImgProductThumb = findViewById(R.id.ImgProductThumb);

			getPostData().showPoster(data, ImgProductThumb);

			purchaseHolder = findViewById(R.id.LinPurchaseHolder);
			purchaseHolder.setTag(postCode);
			JSONObject cartCounts = RaldaLiaApp.socialModel.readShoppingCart();
			// An item not in the cart reads -1, so it gets a purchase click listener instead of a
			// counter.
			float currentCount = cartCounts == null ? -1 : JsonUtils.getFloat(postCode, cartCounts);
			if (!readOnly) {
				if (!(currentCount > 0)) {
					purchaseHolder.setOnClickListener(new CartItemClickListener(this));
				} else {
					purchaseHolder.removeAllViews();
					purchaseHolder.addView(createCounter(currentCount));
				}
			}

			if (readOnly) {
				purchaseHolder.removeAllViews();
				// Read-only cards show the cart count, or 1 when the item is not in the cart.
				float rOnlyCount = currentCount > 0 ? currentCount : 1;
				TextView txtCounter = UiHelper.createTextView(getActivity(), null);
				txtCounter.setText(BaseApplication.getStringOrEmpty(R.string.str_count) + " : "
						+ rOnlyCount);
				purchaseHolder.addView(txtCounter);
			}

			if (!readOnly) {
				this.setOnClickListener(new ItemNavigationClickListener(this));
			}

		}

		// This block runs on every render, not just the first.
		LinearLayout LinExtraProductIntel = findViewById(R.id.LinExtraProductIntel);
		if (LinExtraProductIntel != null) {
			LinExtraProductIntel.removeAllViews();
			// Any non-null isToBeWeight value counts as true.
			boolean isToBeWeight = DownloadItemBase.getString2("isToBeWeight", data) != null;
			if (isToBeWeight) {
				String message = BaseApplication.getStringOrEmpty(R.string.str_this_product_is_to_be_weighted);
				TextView textView = UiHelper.createTextView(getContext(), message);
				textView.setTextColor(BaseApplication.getAppColor(R.color.red_bright));
				textView.setGravity(Gravity.CENTER);
				LinExtraProductIntel.addView(textView);
			}

		}
	}

	@Override
	public int getDefaultPostLayout() {
		return R.layout.fallon_com_commerce_pattern_post_view;
	}


	public CommercePostView(final FragmentActivity context, JSONObject correspondingPost) {
		super(context, correspondingPost);
	}

	public CommercePostView(FragmentActivity context) {
		super(context);
	}

}
