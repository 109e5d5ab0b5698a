/*
 * Shows a server-configured alert dialog as a MoPub custom interstitial. loadInterstitial copies
 * the dialog text, button count, target URL and action from serverExtras into fields, builds the
 * dialog through loadDialog and reports it loaded. showInterstitial must run only after a
 * successful load, since it shows the built dialog and reads the stored context and action. The
 * button and cancel handlers report clicks and dismissals to the saved listener and, for URL-style
 * actions, open destURL through redirectToURL. Show counts and a rate-click marker persist in the
 * private preferences file named by filename.
 */
package com.talsaTia.flashlightGooglePlay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class TOSCustomDialogInterstitial extends CustomEventInterstitial{


    Context mContext;
    AlertDialog.Builder dialogForAd;
    String message;
    String confirm;
    String dismiss;
    String title;
    String destURL;
    String action;
    int buttons;
    /**
     * Kept from loadInterstitial so the later shown, clicked and dismissed callbacks reach the
     * same listener.
     */
    CustomEventInterstitialListener mopubListener;
    /**
     * Name of the private SharedPreferences file holding the show counters and the rate-click
     * marker; being static, it can be read without an instance.
     */
    public static String filename = "storedData";

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> map, Map<String, String> serverExtras) {

        mopubListener = customEventInterstitialListener;
        mContext = context;
        // Null or empty extras mean there is no dialog configuration, so the load fails with an
        // adapter configuration error and no dialog is built.
        if (serverExtras != null && !serverExtras.isEmpty()){
            dismiss = serverExtras.get("dismiss");
            confirm = serverExtras.get("confirm");
            title = serverExtras.get("title");
            message = serverExtras.get("message");
            destURL = serverExtras.get("url");
            action = serverExtras.get("action");

            // Throws NumberFormatException when "buttons" is absent or not an integer, so neither
            // load callback runs; only the value 2 selects the two-button layout.
            buttons = Integer.parseInt(serverExtras.get("buttons"));

            // The builder must exist before loaded is reported, because showInterstitial calls
            // show on it.
            loadDialog();
            customEventInterstitialListener.onInterstitialLoaded();
        } else{
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    protected void showInterstitial() {
        // Builder.show creates a fresh dialog from the builder's settings and displays it.
        dialogForAd.show();
        SharedPreferences data = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        //Saving information to the sharedpreferences.
        if (action.equals("rate")){
            //count how many times the rate dialog has been shown
            int intDialogRate = data.getInt("intDialogRate",0);
            // The stored count defaults to 0, so the first show stores 1 and a stored 2 becomes 3.
            intDialogRate++;
            editor.putInt("intDialogRate", intDialogRate);
        } else if(action.equals("url")) {
            int intDialogUrl = data.getInt("intDialogUrl",0);
            intDialogUrl++;
            editor.putInt("intDialogUrl", intDialogUrl);
        }

        // commit writes synchronously, and apply then queues the same edits to be written
        // asynchronously.
        editor.commit();
        editor.apply();

        mopubListener.onInterstitialShown();
    }

    private void loadDialog(){
        dialogForAd  = new AlertDialog.Builder(mContext);
        dialogForAd.setIcon(R.mipmap.ic_launcher);

        if(title != null)
            dialogForAd.setTitle(title);
        if(message != null)
            dialogForAd.setMessage(message);
        // Two buttons: confirm handles the "rate" and "url" actions, and dismiss only closes the
        // dialog.
        if (buttons == 2) {
            dialogForAd.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mopubListener.onInterstitialClicked();

                    //Remember the version code in which the rate dialog was clicked
                    if (action.equals("rate")){
                        SharedPreferences data = mContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = data.edit();
                        // Records the rate click by storing the string "18" under this key before
                        // redirecting.
                        editor.putString("VersionCodeLastRateWidgetClickedIn", String.valueOf(18));
                        editor.commit();
                        editor.apply();
                        redirectToURL();
                    } else if(action.equals("url")){
                        redirectToURL();
                    } else{
                        // Any other action counts as a click and then closes as a dismissal
                        // without opening anything.
                        mopubListener.onInterstitialDismissed();
                    }
                }
            });


            dialogForAd.setNegativeButton(dismiss, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mopubListener.onInterstitialDismissed();
                }
            });
        } else {
            // Any buttons value other than 2 gives a single dismiss button, which opens the URL
            // only for "force_url".
            dialogForAd.setNegativeButton(dismiss, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (action.equals("force_url")){
                        mopubListener.onInterstitialClicked();
                        redirectToURL();
                    }else if(action.equals("display_message")){
                        mopubListener.onInterstitialDismissed();
                    } else{
                        mopubListener.onInterstitialDismissed();
                    }
                }
            });
        }

        // Back or a touch outside closes the dialog without a button: that is a dismissal too.
        dialogForAd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mopubListener.onInterstitialDismissed();
            }
        });
    }

    public  void redirectToURL(){
        // Dismissal is reported before the view intent starts, and when destURL is null nothing is
        // opened.
        mopubListener.onInterstitialDismissed();

        if (destURL != null){
            // ACTION_VIEW with the parsed URI lets the system pick the activity that handles it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(destURL));
            mContext.startActivity(intent);
        }
    }

}
