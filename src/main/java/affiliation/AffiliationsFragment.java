/*
 * Lists the user's affiliations and shows the detail of one, using a single container that each
 * view clears and refills. onLayoutInflated sets that container and then calls refreshList(true),
 * which fetches the list, stores it in affiliations and renders it through showList and
 * AffiliationAdapter. Tapping a row calls loadAffiliation, whose AffiliationDetailCallback calls
 * showAffiliationDetail. That view's join and withdraw buttons send their own requests, and on
 * success they reload the same detail through loadAffiliation. The fields container, affiliations
 * and affiliation are shared by all these handlers, and the static pageMode records which view
 * last filled the container.
 */
package affiliation;

import android.content.ClipData;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.RaldaLiaApp;
import app.config.ApiClientBase;
import app.config.BaseFragment;
import app.config.DownloadItemBase;
import app.paths.BaseApplication;
import app.paths.DeviceUtils;
import app.sida.ui.AppStorage;
import app.sida.ui.RequestTask;
import app.sida.ui.UiHelper;
import app.sida.ui.ViewUtils;
import app.storage.ContextCallback;
import app.storage.LoadingDialog;
import app.storage.StringUtils;

import app.json.JsonUtils;

import ir.apgol.sidaassistant.R;

import org.json.JSONObject;

public class AffiliationsFragment extends BaseFragment {

    /**
     * Holds list rows, the retry button, error views and the detail view. It is assigned in
     * onLayoutInflated, so it must be set before refreshList or showAffiliationDetail runs.
     */
    public LinearLayout container;
    /**
     * affiliations caches the "Affiliations" object from the last good list reply, so a non-forced
     * refresh can redraw it without a request. affiliation is the entry whose detail is shown, and
     * the join and withdraw callbacks read it back when they reload.
     */
    public JSONObject affiliations, affiliation;
    /**
     * Set to "single" by showAffiliationDetail and to "list" by showList. It is static, so every
     * instance shares it.
     */
    public static String pageMode;
    
    
    /**
     * Click feedback for the green status dot drawn on active rows.
     */
    public final static class ActiveClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			BaseApplication.showResourceToast(R.string.str_affiliation_active);
		}
	}

	/**
	 * Click feedback for the red status dot drawn on inactive rows.
	 */
	public final static class InactiveClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			BaseApplication.showResourceToast(R.string.str_affiliation_not_active);
		}
	}

	/**
	 * Copies whatever the clicked TextView shows. On the invite field that is the combined invite
	 * letter and coupon built in showAffiliationDetail, not the bare invite.
	 */
	public final static class InviteCopyListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			DeviceUtils.copyToClipboard("Affiliation Invite", ((TextView) v).getText().toString());
    		BaseApplication.showResourceToast(R.string.str_invite_letter_copied);
		}
	}
    /**
     * Copies the coupon field's text, which is "-" when the reply had no coupon.
     */
    public final static class CouponCopyListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			DeviceUtils.copyToClipboard("Affiliation Coupon", ((TextView) v).getText().toString());
    		BaseApplication.showResourceToast(R.string.str_code_copyed);
		}
	}

	/**
	 * Handles the join reply. On success it reloads the detail, so the view moves from the
	 * register state to the income state; otherwise it reports the failure.
	 */
	public final static class JoinCallback extends ContextCallback{
		final AffiliationsFragment.ApplyClickListener applyListener;
		public JoinCallback(ApplyClickListener applyListener, Context context) {
			super(context);
			this.applyListener = applyListener;
		}
		@Override
		public void onText(String html) {
			JSONObject info = ApiClientBase.parseJsonObject(html);
    		if(info!=null && info.has("success")){
    			// The code comes from the fragment's current affiliation rather than the clicked
    			// button. It matches the button's tag, because showAffiliationDetail sets that tag
    			// from the same object.
    			String affID = DownloadItemBase.getCode(applyListener.fragment.affiliation);
    			loadAffiliation(applyListener.fragment, context , affID, applyListener.fragment.affiliation);
    			return;
    		}
			// A null or unparsable reply and a reply without "message" both fall back to the
			// generic failure text.
			String msg = null;
				if(info != null)
					msg = JsonUtils.getString("message", info);
			if(msg == null)
				msg = BaseApplication.getStringOrEmpty(R.string.str_request_faild);
			BaseApplication.showLongToast(msg);
		}
		@Override
		public void onBytes(byte[] bytes) {
		}
	}

    /**
     * Shared entry point to the detail view, used by row taps, the retry button and successful
     * join or withdraw. For affID "42" it requests the URL built from "view/affid:42" behind a
     * loading dialog, and AffiliationDetailCallback picks the state to show.
     */
    static public void loadAffiliation(AffiliationsFragment fragment, Context context, String affID, JSONObject affiliation) {
    	RequestTask task = ApiClientBase.createTaskWithCallback(new AffiliationDetailCallback(fragment, affiliation));
		task.progressDialog = new LoadingDialog(context);
		task.execute(ApiUrls.buildJsonUrl("view/affid:" + affID));
	}

    /**
     * The affiliation code is read from the button's tag, which showAffiliationDetail sets to the
     * code of the shown affiliation.
     */
    public final static class ApplyClickListener implements OnClickListener{
    	final AffiliationsFragment fragment;
    	public ApplyClickListener(AffiliationsFragment fragment) {
    		this.fragment = fragment;
		}
		@Override
		public void onClick(View v) {
			String affID = v.getTag().toString();
			RequestTask task = ApiClientBase.createTaskWithCallback(new JoinCallback(this, v.getContext()));
			task.progressDialog = new LoadingDialog(v.getContext());
			task.execute(ApiUrls.buildJsonUrl("join/confirm_join:1/affid_join:" + affID));
		}
    }
    
    /**
     * With force set, the list is fetched from the server; without it, the cached affiliations are
     * only re-rendered. Offline with force set, a toast and a retry button replace the content,
     * and the button calls refreshList(true) again.
     */
    public final void refreshList(boolean force) {
    	// Clearing first keeps the retry button or a new list from stacking on older content.
    	container.removeAllViews();
    	if(force && !DeviceUtils.isNetworkConnected() ){
        	BaseApplication.showResourceToast(R.string.str_please_turn_on_internet);
        	Button btn = new Button(getActivity());
        	btn.setText(R.string.str_retry);
        	btn.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
        	btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshList(true);
				}
			});
    	container.addView(btn);
    	return;
        }

    
    	// A null callback marks the non-forced case, which is checked below to skip the network.
    	ContextCallback callback = !force?null : new ContextCallback() {
            @Override
            public void onText(String html) {
        		JSONObject info = ApiClientBase.parseJsonObject(html);
				// On a failed reply with a cached list, the cache is kept and redrawn after a
				// toast. Without a cache, the no-affiliations error view is added instead.
				if(info==null || !info.has("Affiliations")) {
					if(affiliations!=null)
						BaseApplication.showResourceToast(R.string.str_request_faild);
					else {
						View v = UiHelper.createErrorView(getActivity() ,  R.string.str_no_affiliations);
						container.addView(v);
						affiliations = JsonUtils.getJsonObject("Affiliations", info);
					}
				}else
					affiliations = JsonUtils.getJsonObject("Affiliations", info);
					
				// Reached in every branch, so each reply ends with a list render.
				showList();
            }
            @Override
            public void onBytes(byte[] bytes) {
            }
        };
    	if(callback==null){
			showList();
			return;
		}
    	RequestTask task = ApiClientBase.createTaskWithCallback(callback);
        task.progressDialog = new LoadingDialog(getActivity()) ;
        task.execute(ApiUrls.buildJsonUrl("list"));
	}
    
    /**
     * Builds the detail from the state chosen by AffiliationDetailCallback. An empty object shows
     * the register button; a non-empty object shows the income panel with the coupon, totals and
     * withdraw; null turns the register button into a retry. The container is replaced only at the
     * end.
     */
    public final void showAffiliationDetail(JSONObject affiliation, JSONObject affiliationDetail ) {
        pageMode = "single";
        this.affiliation  = affiliation;
        // The code is stored as the tag of the register and withdraw buttons, and their handlers
        // read it back.
        String affID = DownloadItemBase.getCode(affiliation);
        String tomanStr = BaseApplication.getStringOrEmpty(R.string.sign_toman);
		JSONObject info = affiliationDetail;
        View v = getLayoutInflater().inflate(R.layout.fallon_com_commerce_view_affiliation, null);
        TextView TxtAffiliationTitle = (TextView) v.findViewById(R.id.TxtAffiliationTitle);
        TextView TxtAffiliationPurchaseCut = (TextView) v.findViewById(R.id.TxtAffiliationPurchaseCut);
        TextView TxtAffiliationInteractionCut = (TextView) v.findViewById(R.id.TxtAffiliationInteractionCut);
        TextView TxtAffiliationMinInteraction = (TextView) v.findViewById(R.id.TxtAffiliationMinInteraction);
        TextView TxtAffiliationAbout = (TextView) v.findViewById(R.id.TxtAffiliationAbout);

        String txt = JsonUtils.getString("title", this.affiliation);
        TxtAffiliationTitle.setText( txt != null? txt : "No Title" );
        txt = JsonUtils.getString("purchase_cut", this.affiliation);
        // For purchase_cut "5000" this shows "5000", a space and the toman sign; a missing field
        // shows "-".
        TxtAffiliationPurchaseCut.setText( txt != null? ViewUtils.concatThree(txt," ",tomanStr) : "-" );
        txt = JsonUtils.getString("interaction_cut", this.affiliation);
        TxtAffiliationInteractionCut.setText( txt != null? ViewUtils.concatThree(txt," ", tomanStr): "-" );
        txt = JsonUtils.getString("interaction_per", this.affiliation);
        TxtAffiliationMinInteraction.setText( txt != null? txt : "-" );
        txt = JsonUtils.getString("about", this.affiliation);
        TxtAffiliationAbout.setText( txt!= null? txt : "No Description" );

        Button BtnAffiliationRegister = (Button) v.findViewById(R.id.BtnAffiliationRegister);
        // The register button and the income panel both start hidden, and only the branch matching
        // the state reveals one.
        BtnAffiliationRegister.setVisibility(View.GONE);
        BtnAffiliationRegister.setTag(affID);

        LinearLayout LinIncomeHolder = (LinearLayout) v.findViewById(R.id.LinIncomeHolder);
        LinIncomeHolder.setVisibility(View.GONE);
        
        	if(info!=null && info.length() == 0 ){
        		BtnAffiliationRegister.setVisibility(View.VISIBLE);
				BtnAffiliationRegister.setOnClickListener(new ApplyClickListener(this)) ;
        	}else if(info!=null){
        		LinIncomeHolder.setVisibility(View.VISIBLE);

    			TextView TxtAffiliationInvite = (TextView) v.findViewById(R.id.TxtAffiliationInvite);
    			TextView TxtAffiliationCoupon = (TextView) v.findViewById(R.id.TxtAffiliationCoupon);
    			TextView TxtAffiliationPurchasesCount = (TextView) v.findViewById(R.id.TxtAffiliationPurchasesCount);
    			TextView TxtAffiliationPurchasesIncome = (TextView) v.findViewById(R.id.TxtAffiliationPurchasesIncome);
    			TextView TxtAffiliationInteractionsCount = (TextView) v.findViewById(R.id.TxtAffiliationInteractionsCount);
    			TextView TxtAffiliationYourInteractionsCut = (TextView) v.findViewById(R.id.TxtAffiliationYourInteractionsCut);
    			TextView TxtAffiliationInteractionsIncome = (TextView) v.findViewById(R.id.TxtAffiliationInteractionsIncome);
    			final TextView TxtAffiliationTotalIncome = (TextView) v.findViewById(R.id.TxtAffiliationTotalIncome);

    			// The invite text comes from the list entry, while the coupon and totals come from
    			// the detail reply.
    			txt = JsonUtils.getString("invite", this.affiliation);
    			TxtAffiliationInvite.setText(txt != null ? txt : "No Invite");
    			String coupon = JsonUtils.getString("coupon", info);
    			// The assignment keeps the defaulted coupon, so a missing coupon puts "-" at the
    			// end of the invite letter as well.
    			TxtAffiliationCoupon.setText(coupon = coupon != null ? coupon : "-" );
    			TxtAffiliationCoupon.setOnClickListener(new CouponCopyListener());
    			// For invite "Join us" and coupon "AB12" the letter reads "Join us", a blank line,
    			// the use-invite-code text, then "AB12" on its own line.
    			final String inviteStr = TxtAffiliationInvite.getText().toString() + "\n\n"
    					+ BaseApplication.getStringOrEmpty(R.string.str_use_invite_code) + "\n" + coupon;
    			TxtAffiliationInvite.setText(inviteStr);
    			TxtAffiliationInvite.setOnClickListener(new InviteCopyListener());
    			Button TxtAffiliationInviteHelp = (Button) v.findViewById(R.id.TxtAffiliationInviteHelp);
    			// The help button carries the same letter in its tag. Its click shares the letter,
    			// puts it on the clipboard and shows the copied toast.
    			TxtAffiliationInviteHelp.setTag(inviteStr);
    			TxtAffiliationInviteHelp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DeviceUtils.shareText(
								getActivity(),
								"Affiliation Invite" ,
						        v.getTag().toString());
						Object tag = v.getTag();
						if(tag != null) {
							ClipData data = ClipData.newPlainText("Affiliation Invite", tag.toString());
							DeviceUtils.clipboardManager.setPrimaryClip(data);
						}
						BaseApplication.showResourceToast(R.string.str_invite_letter_copied);
					}
				});

    			// Missing counts show "0", and missing money fields show "0" followed by a space
    			// and the toman sign.
    			txt = JsonUtils.getString("purchase_count", info);
    			TxtAffiliationPurchasesCount.setText(txt != null? txt:"0" );
    			txt = JsonUtils.getString("purchase_income", info);
    			TxtAffiliationPurchasesIncome.setText((txt != null? txt : "0") + " " + tomanStr);
    			txt = JsonUtils.getString("interactions_count", info);
    			TxtAffiliationInteractionsCount.setText(txt != null? txt : "0");
    			txt = JsonUtils.getString("interactions_forme", info);
    			TxtAffiliationYourInteractionsCut.setText((txt!= null? txt : "0") + " " + tomanStr);
    			txt = JsonUtils.getString("interactions_income", info);
    			TxtAffiliationInteractionsIncome.setText((txt!= null? txt : "0") + " " + tomanStr);
    			txt = JsonUtils.getString("total_income", info);
    	        TxtAffiliationTotalIncome.setText((txt!= null? txt : "0") + " " + tomanStr );
    	        // The tag keeps the bare number without the currency suffix, so the withdraw
    	        // handler can parse it.
    	        TxtAffiliationTotalIncome.setTag(txt != null ? txt : "0");

        		Button BtnAffiliationWithdraw = (Button) v.findViewById(R.id.BtnAffiliationWithdraw);
        		BtnAffiliationWithdraw.setTag(affID);
        		
        		BtnAffiliationWithdraw.setOnClickListener(new OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				final String affiliationCode = v.getTag().toString();
        				// A tag of "0", or any value that parses to zero or less, only shows the
        				// "0 Income !" toast. A positive value sends the checkout request for the
        				// code in the button's tag.
        				int incomeNow = StringUtils.parseNumber(TxtAffiliationTotalIncome.getTag().toString());
        				if(incomeNow <= 0)
        					BaseApplication.showLongToast("0 Income !");
        				else{
        					ContextCallback callback = new ContextCallback(v.getContext()) {
								@Override
								public void onText(String html) {
									JSONObject info = ApiClientBase.parseJsonObject(html);
    								// On success the detail is reloaded, so the totals shown
    								// reflect the withdrawal.
    								if(info!=null && info.has("success")){
    									BaseApplication.showResourceToast(R.string.str_action_successful);
    									loadAffiliation(AffiliationsFragment.this, context , affiliationCode, AffiliationsFragment.this.affiliation);
    									return;
    								}
									String msg = null;
									if(info != null)
										msg = JsonUtils.getString("message", info);
									if(msg == null)
										msg = BaseApplication.getStringOrEmpty(R.string.str_request_faild);
									BaseApplication.showLongToast(msg);
								}
								@Override
								public void onBytes(byte[] bytes) {
								}
        					};
        					RequestTask task = ApiClientBase.createTaskWithCallback(callback);
        					task.progressDialog = new LoadingDialog(v.getContext()) ;
        					task.execute(ApiUrls.buildJsonUrl("checkout/checkout_confirm:1/checkout_affid:" + affiliationCode));
        				}
        			}
        		});
        	}else{
        		// The retry reuses the register button, whose tag still holds the code set above,
        		// so the click reloads this affiliation.
        		BtnAffiliationRegister.setText(R.string.str_retry);
        		BtnAffiliationRegister.setVisibility(View.VISIBLE);
				BtnAffiliationRegister.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadAffiliation(AffiliationsFragment.this, v.getContext() , v.getTag().toString(), AffiliationsFragment.this.affiliation);
					}
				}) ;
        		//Error
        	}
        // The detail replaces the list or the previous detail only after the whole view is built.
        container.removeAllViews();
        container.addView(v);
        
    }
    
    /**
     * Renders the cached affiliations, converted to a list, one row per item through
     * AffiliationAdapter.
     */
    public final void showList() {
        pageMode = "list";
        UiHelper.ViewSequencer viewSequencer = new UiHelper.SimpleViewSequencer();
        viewSequencer.items = JsonUtils.toList(affiliations);
        viewSequencer.container = container;
        viewSequencer.renderer = new AffiliationAdapter();
        viewSequencer.start(100);
    }
    
    /**
     * Builds the list rows and adds the no-affiliations view when rendering ends with an empty
     * container.
     */
    public final class AffiliationAdapter extends UiHelper.ViewSequencer.ItemRenderer {
        @Override
        public final View createView(Object item) {

        	JSONObject affiliation = (JSONObject) item;
        	// Items without "visible" get no row; null is returned instead of a view.
        	if(!affiliation.has("visible"))
        		return null;
            
            View v = getLayoutInflater().inflate(R.layout.fallon_com_commerce_pattern_affiliation, null);
            TextView TxtAffiliationTitle = (TextView) v.findViewById(R.id.TxtAffiliationTitle);
            ImageView ImgAffiliationThumb = (ImageView) v.findViewById(R.id.ImgAffiliationThumb);
            ImageView ImgAffiliationActive = (ImageView) v.findViewById(R.id.ImgAffiliationActive);
            
            if (affiliation.has("title")){
            	TxtAffiliationTitle.setText(JsonUtils.getString("title", affiliation));
            }else{
            	TxtAffiliationTitle.setText(R.string.str_no_title);
            }
            
            String thumbPath = DownloadItemBase.getPosterPath(affiliation , false );
            // The thumbnail is loaded only when a poster path exists and is not the text "null".
            if (thumbPath != null && !thumbPath.equalsIgnoreCase("null")) {
            	RaldaLiaApp.socialModel.showFile(
            			DownloadItemBase.getPosterFileName(affiliation),
            			DownloadItemBase.getPosterUrl(affiliation), 
            			ImgAffiliationThumb, null);
			}
            
            // The row tag holds the affiliation object so the click handler can read it back.
            // Unpublished rows are dimmed but still clickable, and AffiliationDetailCallback then
            // shows the not-published toast unless the reply carries a coupon.
            v.setTag(affiliation);
            if(!affiliation.has("published"))
            	v.setAlpha(0.5f);
            
            v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject tag = (JSONObject) v.getTag();
					String affID = DownloadItemBase.getCode(tag);
					loadAffiliation(AffiliationsFragment.this, v.getContext(), affID , tag);
				}
			});
            
            // The "active" key chooses both the toast on click and the dot colour below.
            ImgAffiliationActive.setOnClickListener(
            		affiliation.has("active") ?
            				new ActiveClickListener()
                		: new InactiveClickListener()
            			);
            ImgAffiliationActive.setImageResource(
            		affiliation.has("active")?
            				R.drawable.img_shape_dot_green
            				: R.drawable.img_shape_dot_red);
            
        	return  v;
        }
		@Override
		public final boolean isStopped() {
			return false;
		}
		@Override
		public final void onComplete() {
			// If no row was added, because the list was empty or no item had "visible", the
			// no-affiliations error view is shown.
			if(container.getChildCount() == 0 ){
				View v = UiHelper.createErrorView(getActivity() , R.string.str_no_affiliations);
				container.addView(v);
			}
		}
    }

    @Override
	public final int getLayoutId() {
		return R.layout.fallon_com_commerce_fragment_affiliations;
	}
    

    @Override
    public final void onLayoutInflated() {
        // The title is set only when the activity has an action bar.
        if (getActivity().getActionBar()!=null)	getActivity().getActionBar().setTitle(R.string.str_affiliations_list);
        
        container = (LinearLayout) findViewByIdCompat(R.id.LinAffiliationsHolder);

        // The list is fetched only when AppStorage.logFilePath() is non-null. That is the same
        // check onCreate uses to show the login-required dialog.
        if(AppStorage.logFilePath() != null){
        	refreshList(true);
        }
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(AppStorage.logFilePath() == null){
        	UiHelper.createLoginRequiredDialog(getActivity()).create().show();
        }
    }

    
}
