/*
 * Builds and shows the library's modal dialogs: exit prompts with cross-promotion (a promo list or
 * a single app), an exit prompt with a native ad, an internet-settings prompt, a rating prompt, a
 * subscribe form, an HTML viewer, ad-info and privacy notices, and a contact form. Each public
 * method inflates a layout, wires buttons that dismiss the dialog and report the user's choice to
 * the caller's listener, then shows it. Promo data comes from the shared KPSingleton and
 * PromoItemEntity, and promo clicks turn into ACTION_VIEW intents. The ad-info and privacy dialogs
 * chain into the contact form, which validates fields in a fixed order before handing a
 * ContactInfo to KPApiManager and waiting for a Handler message with the result.
 */
package com.zalsator.libcommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.zalsator.libcommon.models.PromoItemEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Objects;

/**
 * Holds only static methods and no fields, so each call builds a fresh dialog and all state lives
 * in the listeners that capture its views.
 */
public class KPDialogHelper extends KPCommonDialogHelper {
    /**
     * Resolves the promo value to a URL through KPSingleton, then tries KPUtils' Play-store opener
     * first; only when that returns false does it fall back to a plain ACTION_VIEW intent for the
     * same URL.
     */
    private static void onOpenPromo(PromoItemEntity item,Dialog dialog) {
        String url = KPSingleton.getInstance().getCrossPromoUrl(dialog.getContext(),item.promo_value);
        if(!KPUtils.onOpenGoogelPlayWithoutChooser(dialog.getContext(),url)) {
            Uri linkUrl = Uri.parse(url);
            Intent mainIntent = new Intent(Intent.ACTION_VIEW, linkUrl);
            // NEW_TASK lets the intent start even when the dialog's context is not an Activity;
            // CLEAR_TOP is added with it.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            dialog.getContext().startActivity(mainIntent);
        }
    }
    /**
     * Shows the promo list exit prompt; the listener hears only "yes" from the exit button, while
     * cancel, back press and picking a promo give no callback.
     */
    public static void showExitCrossPromoListDialog(Context context, final KPActionCompletionListener<String> listener,String title,boolean showExit,boolean showCancel) {
        Context dialogContext =null;
        try {
            // prefer the activity currently on top, fall back to the given context
            if ((KPConstants.CURRENT_TOP_ACTIVITY != null)) {
                dialogContext = KPConstants.CURRENT_TOP_ACTIVITY;
            } else {
                dialogContext = context;
            }
            // A context that is not an Activity makes this cast throw, the exception is ignored
            // and the dialog is still built; a finishing Activity returns early because a dialog
            // shown on a dying window fails with BadTokenException.
            if(((Activity)dialogContext).isFinishing()){return;}
        }    catch (Exception e) {

        }
        final Dialog dialog = new Dialog(dialogContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater mInflater = LayoutInflater.from(dialogContext);

        LinearLayout layout = (LinearLayout) mInflater
                .inflate(R.layout.crosspromolist_exit,
                        null);
        TextView titleView = layout.findViewById(R.id.title);
        // A null or empty title keeps whatever title text the layout already has.
        if(title !=null && title.length()> 0){
            titleView.setText(title);
        }
        final TextView exitBtn = layout.findViewById(R.id.btn_exit);
        if(!showExit){
            exitBtn.setVisibility(View.GONE);
        }
        final TextView cancelBtn = layout.findViewById(R.id.btn_cancel);
        if(!showCancel){
            cancelBtn.setVisibility(View.GONE);
        }
        final ListView promo_list = layout.findViewById(R.id.promo_list);
        try {
            // The ad-label click uses the method's original context, not dialogContext, so the
            // info dialog can attach to a different window than this one.
            layout.findViewById(R.id.cross_ad_label).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { showAdInfoDialog(context);  }
            });
        } catch (Exception ex){}
        // When hasPromo() is not above zero the adapter gets null instead of a promo list.
        final KPCrossListAdapter adapter = new KPCrossListAdapter(dialogContext,KPSingleton.getInstance().hasPromo()>0?KPSingleton.getInstance().getPromoEntity().getPromos():null);
        promo_list.setAdapter(adapter);
        // Two click paths open a promo: the adapter's own callback and the ListView row click
        // below; both dismiss first, and the dialog's context stays usable after dismiss, so
        // onOpenPromo can still launch from it.
        adapter.setOnCrossListItemClickListener(new KPCrossListAdapter.OnCrossListItemClickListener() {
            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
                PromoItemEntity item = (PromoItemEntity) adapter.getItem(position);
                onOpenPromo(item,dialog);

            }
        });
        promo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                dialog.dismiss();
                PromoItemEntity item =(PromoItemEntity) parent.getAdapter().getItem(position);
                onOpenPromo(item,dialog);

            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This is the only place this dialog reports to the listener, always with "yes".
                if(listener !=null){listener.requestComplete("yes");}
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the listener is not told.
                dialog.dismiss();
            }
         });
        dialog.setContentView(layout);
        dialog.show();
    }
    /**
     * Shows a single-app promo as an exit prompt; the listener receives "yes" from exit, "no" from
     * cancel and an empty string when the promo is opened.
     */
    public static void showExitCrossPromoDialog(final Context context, final PromoItemEntity entity, final KPActionCompletionListener<String> listener) {
        try {
            // Same guard as the list dialog: a non-Activity context is swallowed and the dialog is
            // still built, a finishing Activity returns early.
            if(((Activity)context).isFinishing()){return;}
        }    catch (Exception e) {

        }
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.singlecross_appexit, null);
        ImageView app_icon = layout.findViewById(R.id.app_icon);
        TextView app_name = layout.findViewById(R.id.app_name);
        TextView download = layout.findViewById(R.id.download);
        TextView description = layout.findViewById(R.id.description);
        final ProgressBar progressBar = layout.findViewById(R.id.progress_bar);
        TextView btn_exit = layout.findViewById(R.id.btn_exit);
        TextView btn_cancel = layout.findViewById(R.id.btn_cancel);
        LinearLayout promo_layout = layout.findViewById(R.id.promote_layout);
        TextView btn_promote = layout.findViewById(R.id.btn_promote);
        try {
            layout.findViewById(R.id.cross_ad_label).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { showAdInfoDialog(context);  }
            });
        } catch (Exception ex){}
        // Everything from here to the catch shares one try, so any failure, such as a null entity
        // field, skips all the remaining setup, including the cancel and promo click listeners.
        try{
            if(entity.promo_title.length() > 0)app_name.setText(entity.promo_title);
            if(entity.promo_desc.length() > 0)description.setText(entity.promo_desc);
            if(entity.promo_download.length()> 0)download.setText(entity.promo_download);
            // The progress bar shows only when there is an image URL; each listener outcome
            // (complete, failed, cancelled) hides it again.
            if(entity.promo_img.length() > 0)  {
                progressBar.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(entity.promo_img, app_icon, KPUtils.options,new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (progressBar != null)  progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                    }
                });}
            // Label rule: a promo_value containing "http" sets "BUY NOW!!!", but a non-empty
            // promo_action overrides it, e.g. value with http and action "" gives "BUY NOW!!!",
            // while action "Install" gives "Install".
            if(entity.promo_value.contains("http")){
                btn_promote.setText("BUY NOW!!!");
            }
            if(entity.promo_action.length() > 0) btn_promote.setText(entity.promo_action);

            // Unlike onOpenPromo this path skips the Play-store opener and always fires
            // ACTION_VIEW, after telling the listener with an empty string.
            View.OnClickListener openPromoListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if(listener !=null){listener.requestComplete("");}
                    String url = KPSingleton.getInstance().getCrossPromoUrl(dialog.getContext(),entity.promo_value);
                    Uri linkUrl = Uri.parse(url);
                    Intent mainIntent = new Intent(Intent.ACTION_VIEW, linkUrl);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    dialog.getContext().startActivity(mainIntent);
                }
            };
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if(listener !=null){listener.requestComplete("no");}
                }
            });
            // The icon, name, download label, description and the whole promo area all open the
            // same promo.
            app_icon.setOnClickListener(openPromoListener);
            app_name.setOnClickListener(openPromoListener);
            download.setOnClickListener(openPromoListener);
            description.setOnClickListener(openPromoListener);
            promo_layout.setOnClickListener(openPromoListener);
        }catch(Exception ex){}

        // Set outside the try above, so the exit button works even when entity setup failed part
        // way.
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(listener !=null){listener.requestComplete("yes");}
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Shows the given HTML in a WebView inside an AlertDialog; links are handed to other apps
     * instead of being followed inside the view.
     */
    public static void showTextInWebViewDialog(final Context mContext,String html) {
        WebView webView = new WebView(mContext);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view,url);
            }



            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The String overload serves older WebView versions and the WebResourceRequest
                // overload newer ones; both route through handleUri so behaviour matches.
                return handleUri(view,url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUri(view,request.getUrl().toString());
            }

            private boolean handleUri(WebView view,String uri) {
                if (uri.contains("play.google.com")) {
                    try {
                        Uri linkUrl = Uri.parse(uri);
                        Intent mainIntent = new Intent(Intent.ACTION_VIEW, linkUrl);
                        mContext.startActivity(mainIntent);
                    } catch (ActivityNotFoundException anfe) {
                        // With no app able to handle the Play link, the page loads inside this
                        // WebView instead.
                        view.loadUrl(uri);
                    }
                    return true;
                }else if (uri != null && uri.startsWith("http://") && !uri.contains("play.google.com")) {

                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                    return true;
                }
                else if(uri.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                    mContext.startActivity(intent);
                    // Reloading after the dial intent keeps the WebView on the original content.
                    view.reload();
                    return true;
                }
                else{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    mContext.startActivity(intent);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

        webView.setWebChromeClient(new WebChromeClient());

        // JavaScript and window opening are on for the HTML, while file URLs are barred from
        // reaching other file or universal origins.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        // The HTML string is loaded directly as UTF-8 text/html rather than fetched from a URL.
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(webView);
        // The only button is labelled with the cancel string and just dismisses.
        builder.setPositiveButton(mContext.getString(R.string.cancel),
                (dialogInterface, i) -> dialogInterface.dismiss());
        final AlertDialog alertDialog = builder.create();
        // Buttons exist only once the dialog is shown, so the colour is applied in the show
        // listener rather than on the builder.
        alertDialog.setOnShowListener(dialogInterface -> {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(mContext, R.color.color_btn_neutral_text));
        });
        alertDialog.show();

    }

    /**
     * Shows the ad-backed exit prompt; exit reports "yes", cancel reports "no", and a back press
     * or outside tap closes it with no callback; unlike the other dialogs there is no
     * finishing-Activity check.
     */
    public static void showExitDialog(Context context, final KPActionCompletionListener<String> listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.appexit_dialog,
                null);

        // The ad progress bar is made visible before the native ad is requested into the holder.
        layout.findViewById(R.id.adProgress).setVisibility(View.VISIBLE);
        try {
            // The cast to Activity throws for other contexts; the exception is ignored and the
            // dialog still opens without an ad.
            onShowNativeAd_120((Activity)context,layout.findViewById(R.id.adFrameLayoutHolder),15);
        }catch (Exception ex){
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        View cancelBtn = layout.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if(listener !=null){listener.requestComplete("no");}
            }
        });
        View okayBtn = layout.findViewById(R.id.btn_exit);
        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if(listener !=null){listener.requestComplete("yes");}
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Reuses the exit layout to ask the user to turn on internet, showing the promo image in place
     * of the ad; only the settings button calls the listener, with true.
     */
    public static void showAskForInternetActivationDialog(Context context, PromoItemEntity entity, final KPRequestCompletionListener<Boolean> listener) {
        try {
            // The top activity replaces the context only when the caller passed null; a non-null
            // context is always kept.
            if((context == null) && (KPConstants.CURRENT_TOP_ACTIVITY !=null)){
                context =KPConstants.CURRENT_TOP_ACTIVITY;
            }
            if(((Activity)context).isFinishing()){return;}
        }    catch (Exception e) {

        }
        final Dialog dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.appexit_dialog, null);
        // The ad holder is cleared and filled with a centred, padded promo image; any failure here
        // leaves the layout as inflated.
        try {
            ((LinearLayout) layout.findViewById(R.id.adFrameLayoutHolder)).removeAllViews();
            ImageView promoIcon= new ImageView(context);
            promoIcon.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            promoIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // 15 dp is converted to pixels for the current screen density before being used as
            // padding on all four sides.
            int padding = KPUtils.dip2px(context,15.0f);
            promoIcon.setPadding(padding, padding, padding, padding);
            ImageLoader.getInstance().displayImage(entity.promo_img, promoIcon, KPUtils.options);
            ((LinearLayout) layout.findViewById(R.id.adFrameLayoutHolder)).addView(promoIcon);
            ((LinearLayout) layout.findViewById(R.id.adFrameLayoutHolder)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }catch (Exception ex){
        }
        TextView title_text = layout.findViewById(R.id.title_text);
        title_text.setText(context.getString(R.string.need_internet_forapp_txt));
        TextView btn_cancel = layout.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialog.dismiss();  }
        });
        TextView btn_exit = layout.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the system settings screen is launched and the
                // dialog closed; the cancel button above only dismisses.
                if(listener !=null){listener.requestComplete(true);}
                dialog.getContext().startActivity( new Intent(android.provider.Settings.ACTION_SETTINGS));
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();}
    /**
     * Shows a rating prompt and reports the star rating to the listener when the button is
     * pressed; dismissing any other way gives no callback.
     */
    public static void showRateDialog(Context context, final KPRequestCompletionListener<Integer> listener) {
        try {
            if(((Activity)context).isFinishing()){return;}
        }    catch (Exception e) {

        }
        final Dialog dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.rate_dialog, null);
        final RatingBar rb = layout.findViewById(R.id.mRating_bar);
        TextView btn_exit = layout.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The float rating is truncated by the int cast, e.g. 3.5 stars reports 3.
                if(listener !=null){listener.requestComplete((int)rb.getRating());}
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Shows a subscribe form that collects an optional phone number and a required email; submit
     * reports both, cancel reports null.
     */
    public static void showSubscribeDialog(Context context, String title, final KPActionCompletionListener<String> listener) {
        try {
            if(((Activity)context).isFinishing()){return;}
        }    catch (Exception e) {

        }
        final Dialog dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
         LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.subscribe_dialog, null);
        TextView subscribe_text = layout.findViewById(R.id.subscribe_textview);
        // The title must be non-null; an empty one keeps the layout's default text.
        if(title.length() > 0)subscribe_text.setText(title);
        final EditText mobEditText = layout.findViewById(R.id.mUserphone);
        final AutoCompleteTextView mailautoCompleteTextView = layout.findViewById(R.id.mUseremail);
        Button submitnow_btn = layout.findViewById(R.id.submitnow_btn);
        submitnow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the phone number is optional, but must be valid when given
                if(mobEditText.getText().toString().length() >0 && (!KPUtils.isPhoneNumberValid(mobEditText.getText().toString()) ||  mobEditText.getText().toString().length() <= 10)) {
                    // A non-empty phone is rejected when KPUtils finds it invalid or it has 10 or
                    // fewer characters, e.g. "9876543210" fails on length alone.
                    Toast.makeText(context, context.getString(R.string.notvalidphone_bntext), Toast.LENGTH_SHORT).show();
                }else if((mailautoCompleteTextView.getText().toString().length() >0) &&  KPUtils.isEmailValid(mailautoCompleteTextView.getText().toString())) {
                    // The phone is passed as typed, empty when the user left it blank, together
                    // with the email, and the dialog closes only after this call.
                    if (listener != null) {listener.requestComplete(mobEditText.getText().toString(), mailautoCompleteTextView.getText().toString());}
                    dialog.dismiss();
                }else {
                    Toast.makeText(context, context.getString(R.string.notvalidemail_bntext), Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button details_cancel = layout.findViewById(R.id.cancel);
        details_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {if (listener != null) {listener.requestComplete(null);}
                dialog.dismiss();
            }
        });
         dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Shows the ad-information text as HTML with an OK button and a contact button that opens the
     * contact form.
     */
    public static void showAdInfoDialog(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(Html.fromHtml(context.getString(R.string.ad_info_dialog_text)));
        builder.setPositiveButton(context.getString(R.string.ok),
                (dialogInterface, i) -> dialogInterface.dismiss());
        // The contact form opens before this dialog is dismissed, so it starts while the notice is
        // still up.
        builder.setNeutralButton(context.getString(R.string.contact_us),
                (dialogInterface, i) -> {
                    showContactDialog(context);
                    dialogInterface.dismiss();
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialogInterface -> {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.color_btn_neutral_text));
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(context, R.color.color_btn_positive_text));
        });
        alertDialog.show();

        //Make the textview clickable. Must be called after show()
        if (alertDialog.findViewById(android.R.id.message) instanceof  TextView)
            ((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the privacy policy string as HTML with a cancel button and a contact button, styled
     * and linked the same way as the ad-info dialog.
     */
    public static void showPrivacyPolicyDialog(Activity activity){
        String html = activity.getResources().getString(R.string.branding_priv_policy);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(Html.fromHtml(html));
        builder.setPositiveButton(activity.getString(R.string.cancel),
                (dialogInterface, i) -> dialogInterface.dismiss());
        builder.setNeutralButton(activity.getString(R.string.contact_us),
                (dialogInterface, i) -> {
                    showContactDialog(activity);
                    dialogInterface.dismiss();
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialogInterface -> {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.color_btn_neutral_text));
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(activity, R.color.color_btn_positive_text));

        });
        alertDialog.show();

        //Make the textview clickable. Must be called after show()
        if (alertDialog.findViewById(android.R.id.message) instanceof  TextView){
            ((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

   /**
    * Returns false for null or empty input; otherwise the whole sequence must match Android's
    * EMAIL_ADDRESS pattern.
    */
   public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    /**
     * Shows a full-size contact form, validates its fields in order, and uploads a ContactInfo
     * through KPApiManager, closing the dialog once a result message arrives.
     */
    public static void showContactDialog(final Context context) {
        final Animation shake = AnimationUtils.loadAnimation(context, R.anim.one_shake);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact);
        dialog.setCancelable(true);

        // A copy of the window's current attributes is widened to MATCH_PARENT both ways and
        // applied after show().
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        final AppCompatSpinner spinnerQueryType = dialog.findViewById(R.id.spinnerQueryType);
        final ProgressBar prBar = dialog.findViewById(R.id.contactProgress);
        final ScrollView scrollViewContactForm = dialog.findViewById(R.id.scrollViewContactForm);
        final AppCompatEditText editTextName = dialog.findViewById(R.id.editTextContactName);
        final AppCompatEditText editTextContactEmail = dialog.findViewById(R.id.editTextContactEmail);
        final AppCompatEditText editTextContactMsg = dialog.findViewById(R.id.editTextContactMsg);
        final AppCompatEditText editTextContactPhone = dialog.findViewById(R.id.editTextContactPhone);

        // The first entry of the query-type array acts as the "nothing chosen" item, since index 0
        // is rejected on submit.
        final String[] queryType = context.getResources().getStringArray(R.array.query_type);

        // setting query types into drop down spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, queryType);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerQueryType.setAdapter(dataAdapter);
        spinnerQueryType.setSelection(0);
        // submit query button click event
        dialog.findViewById(R.id.btnSubmit).setOnClickListener(v -> {

            // requireNonNull throws if any field returns null text, aborting the click before
            // validation.
            final String email = Objects.requireNonNull(editTextContactEmail.getText()).toString();
            final String name = Objects.requireNonNull(editTextName.getText()).toString();
            final String message = Objects.requireNonNull(editTextContactMsg.getText()).toString();
            final String phone = Objects.requireNonNull(editTextContactPhone.getText()).toString();

            // Fields are checked in order (query type, name, email, message) and only the first
            // failure is reported; phone is never validated.
            int spinnerIndex = spinnerQueryType.getSelectedItemPosition();
            if (spinnerIndex == 0) {
                spinnerQueryType.startAnimation(shake);
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.select_query_txt), Toast.LENGTH_SHORT).show();
            }
            else if (name.length() == 0) {
                editTextName.startAnimation(shake);
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.warning_name), Toast.LENGTH_SHORT).show();
                editTextName.setError(context.getResources().getString(R.string.warning_name));
            }
            else {
                // Each passed field has its earlier error cleared, so stale errors vanish as the
                // user fixes them.
                editTextName.setError(null);
                if (email.length() == 0 || (!isValidEmail(email))) {
                    editTextContactEmail.startAnimation(shake);
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.warning_email), Toast.LENGTH_SHORT).show();
                    editTextContactEmail.setError(context.getResources().getString(R.string.warning_email));
                }
                else {
                    editTextContactEmail.setError(null);
                    if (message.length() == 0) {
                        editTextContactMsg.startAnimation(shake);
                        Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.warning_msg), Toast.LENGTH_SHORT).show();
                        editTextContactMsg.setError(context.getResources().getString(R.string.warning_msg));
                    }
                    else {
                        editTextContactMsg.setError(null);
                        // when all validation is passed it will come here to send data
                        scrollViewContactForm.setVisibility(View.INVISIBLE);
                        prBar.setVisibility(View.VISIBLE);
                        // The chosen label is also turned into a key: each run of
                        // non-alphanumerics becomes "_" and the result is lowercased, e.g. "Bug
                        // Report!" becomes "bug_report_".
                        String queryTypeStr = queryType[spinnerQueryType.getSelectedItemPosition()];
                        ContactInfo info = new ContactInfo();
                        info.setQueryType(queryTypeStr.replaceAll("[^a-zA-Z0-9]+", "_").toLowerCase());
                        info.setUserQuery(queryTypeStr);
                        info.setUserName(name);
                        info.setUserEmail(email);
                        info.setUserMessage(message);
                        info.setUserPhone(phone);
                        info.setAppInfo(KPUtils.getAppAndDeviceDetailsNewLineCharacter(context));
                        info.setPackageName(context.getApplicationContext().getPackageName());

                        try{
                            // what == 1 means the message was sent, what == 0 that it failed
                            Handler mHandler = new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case 0:
                                            // The isShowing check skips the toast and dismiss when
                                            // the user has already closed the form; messages with
                                            // other what values are ignored.
                                            if (dialog != null && dialog.isShowing() ) {
                                                Toast.makeText(context.getApplicationContext(),context.getResources().getString(R.string.msg_failed_txt), Toast.LENGTH_SHORT).show();
                                                prBar.setVisibility(View.GONE);
                                                dialog.dismiss();
                                            }
                                            break;
                                        case 1:
                                            if (dialog != null && dialog.isShowing() ) {
                                                Toast.makeText(context.getApplicationContext(),context.getResources().getString(R.string.msg_sent_txt), Toast.LENGTH_SHORT).show();
                                                prBar.setVisibility(View.GONE);
                                                dialog.dismiss();}
                                            break;
                                    }
                                    super.handleMessage(msg);
                                }
                            };
                            // The upload reports back by sending a message to mHandler; any
                            // exception thrown here is treated the same as a failed send.
                            KPApiManager.getInstance(context).onUploadContactUs(info, mHandler);
                        } catch (Exception ex){
                            if (dialog != null && dialog.isShowing() ) {
                                Toast.makeText(context.getApplicationContext(),context.getResources().getString(R.string.msg_failed_txt), Toast.LENGTH_SHORT).show();
                                prBar.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        }
                    }
                }
            }
        });

        // Cancelling closes the form without sending anything.
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        // Applying the copied attributes after show() is what makes the dialog fill the screen.
        dialog.getWindow().setAttributes(wmlp);
    }
}
