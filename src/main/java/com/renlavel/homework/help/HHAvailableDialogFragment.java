/*
 * Shows a non-cancelable prompt dialog built from a JSON object passed as a string argument. The
 * dialog shows an image from "l", an HTML body from "b" rendered in a WebView, and a button
 * labelled from "bt". Creating the dialog tracks a page view and a viewed event, both keyed by the
 * object's "i". Tapping the button tracks a touched event, records the prompt through
 * BradaLorStore, and dismisses the dialog. Instances should come from newInstance so onCreate can
 * find the "hhp" argument.
 */
package com.renlavel.homework.help;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brasato.util.EmbeddedWebViewClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.widget.AlertDialog;
import com.brasato.widget.DialogFragment;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.db.BradaLorStore;
import com.renlavel.ui.ThemeHelper;

import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.Button;
import org.json.JSONException;
import org.json.JSONObject;

public class HHAvailableDialogFragment extends DialogFragment
{
	public static String TAG = "HHAvailableDialogFragment";

	/**
	 * Parsed in onCreate; stays null if parsing throws.
	 */
	JSONObject hhp;
	
	public static HHAvailableDialogFragment newInstance(JSONObject hhp)
	{
		HHAvailableDialogFragment frag = new HHAvailableDialogFragment();
		Bundle args = new Bundle();
		// Stored as a string because a Bundle cannot hold a JSONObject directly.
		args.putString("hhp", hhp.toString());

		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		try
		{
			hhp = new JSONObject(HHConfirmDetailsFragment._getOptJSONObjStr(getArguments(), "hhp"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if (App.isDebug)
			Log.d(TAG, "on createDialog");

		App.getTracker(getActivity()).trackPageView(getActivity(), "Homework Help - Prompt");
		App.getTracker(getActivity()).trackEvent(getActivity(), HHConsts.GA_CATEGORY, HHConsts.GA_PROMPT+hhp.optString("i"), HHConsts.GA_VIEWED);

		ViewGroup v = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.homework_help_available_prompt, null);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v);
		
		final Dialog dialog = builder.create();
		
		ImageView svcImg = ((ImageView)v.findViewById(R.id.hh_service_img));
		
		// The image is fetched only when "l" is not blank; otherwise the layout's default stays.
		if (!BrasatoUtils.isBlankStringAttribute(hhp, "l"))
		{
			CustUrlImageViewHelper.setCachedUrlDrawable(svcImg, hhp.optString("l"));
		}

		WebView nam = (WebView) v.findViewById(R.id.nam);
		String html = BrasatoUtils.getStandardWebViewString(v.getContext(), hhp.optString("b"));

		// A null base URL is passed; the page is built by wrapping "b" with
		// getStandardWebViewString.
		nam.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		nam.setWebViewClient(new EmbeddedWebViewClient());
		// Rendering is switched to a software layer.
		configureLayerType(nam);
        nam.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        nam.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		Button doneButton = (Button)v.findViewById(R.id.done_button);
		ThemeHelper.themeBlueButton(doneButton);
		doneButton.setText(hhp.optString("bt"));
		doneButton.setOnClickListener(new CancelOnClickListener(dialog));
		
		// Not cancelable, so back presses don't close the dialog and the button is the only way
		// out.
		dialog.setCancelable(false);
		
		return dialog;
	}
	
    /**
     * setLayerType exists from API 11. On older platforms the call throws NoSuchMethodError, which
     * is caught and ignored.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected static void configureLayerType(WebView webView)
	{
		try
		{
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		catch (NoSuchMethodError e)
		{

		}
	}
	
	/**
	 * Inner class, so it can use the fragment's activity and hhp when clicked.
	 */
	class CancelOnClickListener implements View.OnClickListener
	{
		Dialog dialog;

		public CancelOnClickListener(Dialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			App.getTracker(getActivity()).trackEvent(getActivity(), HHConsts.GA_CATEGORY, HHConsts.GA_PROMPT+hhp.optString("i"), HHConsts.GA_TOUCHED);
	
			// Called before dismiss so the prompt is recorded even though the dialog then closes.
			BradaLorStore.promptedForBradaLor(v.getContext());
			dialog.dismiss();
		}

	}	
}
