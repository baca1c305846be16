/*
 * Shows a page saying help is unavailable, with the service image from hhInfo "l" and an HTML
 * message from "nam" rendered in a WebView. The homework is copied from static
 * BradaLorAbstractActivity.hwk in onCreate, so it is whatever was picked before this fragment was
 * created. When "nad" is non-blank, a button schedules a local reminder at that time and then
 * closes the activity. The reminder text is tied to the homework if one was picked, and is generic
 * otherwise. updateView runs on every resume.
 */
package com.renlavel.homework.help;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brasato.util.EmbeddedWebViewClient;
import com.brasato.util.BrasatoUtils;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.reminders.ScheduleRemindersAndNextPollService;
import com.renlavel.ui.ThemeHelper;

import java.util.Date;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.Toast;
import org.json.JSONException;
import org.json.JSONObject;

public class HHUnavailableFragment extends Fragment{
    JSONObject hhInfo, hwk;
    protected static final String LOG_TAG = "HHUnavailableFragment";
    /**
     * Appended to GA_UNAVAILABLE for both the viewed and touched events.
     */
    String labelname = "remind_me_when_its_available";
    boolean isViewShown;
    Button notifyButton;
    
    public static HHUnavailableFragment newInstance( JSONObject hhInfo) {
		final HHUnavailableFragment fragment = new HHUnavailableFragment();
		
	    final Bundle args = new Bundle();
	    args.putString("hhInfo", hhInfo.toString());
		fragment.setArguments(args);
    	return fragment;
    }
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try {
			// hwk is assigned after parsing, so if parsing throws, hwk stays null and the button
			// takes the generic branch.
			hhInfo = new JSONObject(HHConfirmDetailsFragment._getOptJSONObjStr(getArguments(),"hhInfo"));
	        hwk = BradaLorAbstractActivity.hwk;

		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        if (App.isDebug) Log.d(LOG_TAG, "Creating homework help unavilable frag");
        View v = inflater.inflate(R.layout.homework_help_unavailable_layout, container, false);
        
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Make sure that we are currently visible
        if (isVisibleToUser) {
        	// Logs a page view each time the page becomes visible.
        	isViewShown=true;
            App.getTracker(getActivity()).trackPageView(getActivity(),
                    "Homework Help - Not Available Page");

        }
        else{
        	isViewShown=false;
        }
    }
    private void updateView(View v) {

        ImageView svcImg = (ImageView)v.findViewById(R.id.hh_service_img);
        if (!BrasatoUtils.isBlankStringAttribute(hhInfo,"l")){
            CustUrlImageViewHelper.setCachedUrlDrawable(svcImg, hhInfo.optString("l"));
        }

        final WebView nam = (WebView)v.findViewById(R.id.nam);
        // "nam" is wrapped in the shared WebView styling and loaded as HTML with no base URL.
        String styled = BrasatoUtils.getStandardWebViewString(v.getContext(), hhInfo.optString("nam"));


        nam.loadDataWithBaseURL(null, styled, "text/html", "utf-8",null);
        nam.setWebViewClient(new EmbeddedWebViewClient());

        // Forces a software layer; the WebView also skips cache and gets high render priority.
        configureLayerType(nam);
        nam.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        nam.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        notifyButton = (Button)v.findViewById(R.id.hh_notify_button);

        // A blank "nad" means there is no time to remind at, so the button is hidden.
        if (BrasatoUtils.isBlankStringAttribute(hhInfo, "nad"))
        	notifyButton.setVisibility(View.GONE);
            
        else{
            // The viewed event fires on every resume while the button is shown, not once per
            // fragment.
            App.getTracker(getActivity()).trackEvent(getActivity(), HHConsts.GA_CATEGORY, 
                    HHConsts.GA_UNAVAILABLE+labelname, HHConsts.GA_VIEWED);

        	ThemeHelper.themeBlueButton(notifyButton);
        	notifyButton.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v) {
                    App.getTracker(getActivity()).trackEvent(getActivity(), HHConsts.GA_CATEGORY, 
                            HHConsts.GA_UNAVAILABLE+labelname, HHConsts.GA_TOUCHED);
        			if (hhInfo!=null && hwk!=null){
        				// Nothing is scheduled if "nad" cannot be turned into a date. Only
        				// JSONException is caught.
        				Date dt = BrasatoUtils.getLocalFromStorage(hhInfo.optString("nad"));
        				if (dt == null)
        					return;
        				
        				String contentTitle = "Live Help Available Now";
        				String shortHwkdesc = "";
        				// For example, with _class_title "Biology" the text is "Get help with your
        				// Biology homework"; with no class title it uses the homework's "t".
        				if (!BrasatoUtils.isBlankStringAttribute(hwk,"_class_title"))
        					shortHwkdesc += "Get help with your "+hwk.optString("_class_title")+" homework";
        				else
        					shortHwkdesc += "Get help with: "+hwk.optString("t");
                        try {
                            // dt.getTime() gives epoch milliseconds for the trigger time, and the
                            // tag string joins to "hhforhwk". The toast and finish run only if
                            // scheduling does not throw.
                            ScheduleRemindersAndNextPollService.scheduleReminder(v.getContext(),hwk,
                            contentTitle, shortHwkdesc, dt.getTime(),"hh"+"for"+"hwk");
                            Toast.makeText_2(v.getContext(), "This device will notify you when help is available.", Toast.LENGTH_SHORT).show();

                            NavDialogUtils.finishAndSlideOut(getActivity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

        			}
        			else{
        				// Without a homework, the overload with no homework argument is used, with
        				// the tag "home".
        				Date dt = BrasatoUtils.getLocalFromStorage(hhInfo.optString("nad"));
        				if (dt == null)
        					return;
        				
        				String contentTitle = "Live Tutors Available Now";
        				String shortHwkdesc = "";
        				shortHwkdesc += "Struggling with something? Get help now";
                        try {

                            ScheduleRemindersAndNextPollService.scheduleReminder(v.getContext(),
                            contentTitle, shortHwkdesc, dt.getTime(),"home");
                            Toast.makeText_2(v.getContext(), "This device will notify you when help is available.", Toast.LENGTH_SHORT).show();

                            NavDialogUtils.finishAndSlideOut(getActivity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
        				
        			}
        			}});
        	
        }
    
    }
	    /**
	     * setLayerType exists from API 11; on older platforms the NoSuchMethodError is swallowed,
	     * so the call does nothing.
	     */
	    @TargetApi(11)
	    protected static void configureLayerType(WebView webView) {
	        try {
	            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	        } catch (NoSuchMethodError e) {
	        }
	    }
    @Override
    public void onResume(){
   	 super.onResume();
   	 
   	// Rebinding on each resume rereads hhInfo but not hwk, which was fixed in onCreate.
   	updateView(getView());

   }
   
}
