/*
 * Fetches a homework-help session from the server in a background task, then builds a paged flow
 * of fragments from the response. setupContent shows a spinner, creates the client, sets the
 * layout and starts LoadBradaLorSession. That task's onPostExecute dismisses the spinner, sets the
 * title, creates the fragments the response allows, and only then attaches HHFragmentAdapter to
 * the pager, so the adapter sees the final set of fragments. The static id and hwk hold the
 * current homework, and addToSync gathers values into one JSON object keyed to that id.
 */
package com.renlavel.homework.help;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.WindowManager;

import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.RestClient;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.db.MyHwStore;
import com.renlavel.db.UsersStore;
import com.renlavel.frags.SpinnerDialogFragment;
import com.renlavel.ui.NoSwipeViewPager;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BradaLorAbstractActivity extends AdsActivity {

    private static final String LOG_TAG = "BradaLorAbstractActivity";
    HHFragmentAdapter mAdapter;
    NoSwipeViewPager mPager;
    HHExplanationFragment expFrag = null;
    HHConsentFragment consentFrag = null;
    HHConfirmDetailsFragment confirmFrag = null;
    HHUnavailableFragment unavailableFrag = null;
    HHPickHomeworkFragment pickHomeworkFrag = null;
    SpinnerDialogFragment dialogfrag;

    String error_msg = "Please try again";
	DroidClient client;

    JSONObject detailsToSync;

    /**
     * Static, so shared by every instance of every subclass; onCreate clears both before reading
     * the intent so values from an earlier screen do not carry over.
     */
    public static String id;
    public static JSONObject hwk;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        id = null;
        hwk = null;
        id = getIntent().getStringExtra("id");
        if (id!=null)
        {
            hwk = MyHwStore.getHomeworkById(this, id);
        }

        // Resize the layout when the soft keyboard is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Creates the object on first use with "hi" set to the id current at that moment; later calls
     * with the same key overwrite the earlier value.
     */
    public void addToSync(String key, String val) {

        try {
            if (detailsToSync == null) {
                detailsToSync = new JSONObject();
                detailsToSync.put("hi", id);
            }
            detailsToSync.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same lazy creation as addToSync, so callers get an object seeded with "hi" even if
     * nothing was added yet.
     */
    public JSONObject getDetailsToSync() {

        try {
            if (detailsToSync == null) {
                detailsToSync = new JSONObject();
                detailsToSync.put("hi", id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (App.isDebug)
            Log.d(LOG_TAG, "Details to Sync:" + detailsToSync);
        return detailsToSync;
    }

    /**
     * The order matters: the client must exist before the task runs because doInBackground uses
     * it, and the layout must be set so onPostExecute can find R.id.pager.
     */
    protected void setupContent(Bundle savedInstanceState) {

        id = getIntent().getStringExtra("id");
        if (id!=null)
        {
            hwk = MyHwStore.getHomeworkById(this, id);
        }
        dialogfrag = SpinnerDialogFragment.newInstance("Loading", "Checking availability...");
        dialogfrag.show(getSupportFragmentManager());

		 client=new DroidClient(this);
	
		NavDialogUtils.setContentView(this, R.layout.homework_help_layout);

		new LoadBradaLorSession(this).execute();
	}

    public void updateFragmentsThatNeedHomework() {

        // Calls onResume directly to make the confirm page re-read the homework; does nothing
        // before the session has loaded.
        if (confirmFrag != null)
        {
            confirmFrag.onResume();
        }
    }



    /**
     * Pages run explanation, pick homework, consent, then confirm, each present only if its
     * fragment was created, with confirm last; an unavailable fragment replaces them all with one
     * page.
     */
    class HHFragmentAdapter extends FragmentPagerAdapter {
        private Context myCtx;

        public HHFragmentAdapter(FragmentManager fm, Context ctx) {
            super(fm);
            this.myCtx = ctx;

        }

        @Override
        public Fragment getItem(int position) {

            Fragment f = null;
            // Example: explanation and consent exist, pick does not, so getCount gives 3; position
            // 0 is explanation, 1 is consent through the second test, and 2 fails the all-three
            // test and falls back to confirm.
            if (position == 0 && unavailableFrag != null)
            {
                f = unavailableFrag;
            }
            else if (position == 0)
            {
                if (expFrag != null)
                    f = expFrag;
                else if (pickHomeworkFrag != null)
                    f = pickHomeworkFrag;
                else if (consentFrag != null)
                    f = consentFrag;
            }
            else if (position == 1)
            {
                if (expFrag != null && pickHomeworkFrag != null)
                    f = pickHomeworkFrag;
                else if ((expFrag != null || pickHomeworkFrag != null) && consentFrag != null)
                    f = consentFrag;
            }
            else if (position == 2)
            {
                if (expFrag != null && pickHomeworkFrag != null && consentFrag != null)
                    f = consentFrag;
            }

            // Any position not matched above gets the confirm fragment, which is what makes the
            // last page confirm.
            if (f == null)
                f = confirmFrag;

            return (f);
        }

        @Override
        public int getCount() {
            // One page is always counted for either the unavailable or the confirm fragment, plus
            // one per optional fragment.
            int cnt = 0;
            if (unavailableFrag != null)
                cnt = 1;
            else
            {
                cnt = 1;
                if (expFrag != null)
                    cnt++;
                if (pickHomeworkFrag != null)
                    cnt++;
                if (consentFrag != null)
                    cnt++;
            }
            return cnt;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every branch yields the same title.
            CharSequence cs = "Mentored";
            if (position == 0)
            {
                if (expFrag != null)
                    cs = "Mentored";
                else if (consentFrag != null)
                    cs = "Mentored";
                else
                    cs = "Mentored";
            }
            else if (position == 1)
            {
                if (consentFrag != null)
                    cs = "Mentored";
                else
                    cs = "Mentored";
            }
            return (cs);
        }

        public void setCount(int count) {
            // The count argument is only checked against the range 1 to 10; the page count itself
            // is always recomputed by getCount from the fragment fields.
            if ((count > 0) && (count <= 10))
            {
               notifyDataSetChanged();

            }
        }
    }

   public void showNextFrag() {
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

	/**
	 * Returns the string "SUCCESS" on success, otherwise an error message; helpSessionInfo is only
	 * filled in on success.
	 */
	private class LoadBradaLorSession extends AsyncTask<String, Void, String> {

		private JSONObject helpSessionInfo;
		private Context myCtx;

		public LoadBradaLorSession(Context ctx) {
			this.myCtx = ctx;
		}

		@Override
		protected String doInBackground(String... args) {

			// With both debug flags on, canned session data is used and no request is made.
			if (App.isDebug
					&& HHConsts.USE_DEBUG_DATA) 
			{
				HHDebugData dd = new HHDebugData();
				helpSessionInfo = dd.DEBUG_HHSESSION;
				return ("SUCCESS");
			}
			else {

				try {
					String url = App.syncUri + "homework-help-sessions";

					RestClient httpclient = new RestClient();
					HttpPost httppost = new HttpPost(url);
					httppost.setHeader("Authorization",
							"OAuth " + UsersStore.getUserToken(BradaLorAbstractActivity.this));
					httppost.setHeader("Accept", "application/json");
					httppost.setHeader("Content-type", "application/json");
					// The request body describes the device: app version, a tablet flag and the
					// user agent.
					JSONObject payload = new JSONObject();
					payload.put("av", BrasatoUtils.getVersion(myCtx));
					payload.put("dvt", BrasatoUtils.isTabletForSync(myCtx));
					payload.put("dua", BrasatoUtils.getDeviceUserAgent(myCtx));
					StringEntity se = new StringEntity(payload.toString(),
					"UTF-8");
					httppost.setEntity(se);
					
					if (App.isDebug)
						Log.d(LOG_TAG, "sending request:" + httppost.getURI());
					if (App.isDebug)
						Log.d(LOG_TAG, "payload=" + payload.toString());

					client.executeRequest(httpclient, httppost);

					// Any status other than 200 returns the client's message, which onPostExecute
					// does not treat as success, so it only dismisses the spinner.
					if (httpclient.getStatusCode() == 200) {

						helpSessionInfo = new JSONObject(
								httpclient.getResponse());

						// Caches the image at URL "l" ahead of time when that attribute is not
						// blank.
						if (!BrasatoUtils.isBlankStringAttribute(
								helpSessionInfo, "l")) {
							CustUrlImageViewHelper.setCachedUrlDrawable(myCtx,
									helpSessionInfo.optString("l"));
						}

						return ("SUCCESS");
					} else {
						return httpclient.getMessage();
					}
				} catch (JSONException e) {

					// Each failure stores a message in the shared error_msg field and falls
					// through to return it below.
					error_msg = "Unknown issues.";
					if (App.isDebug) e.printStackTrace();
				} catch (IOException e) {
					error_msg = "unavailable";
					if (App.isDebug) e.printStackTrace();
				} catch (DroidClient.ServiceIssuesException e) {
					error_msg = "unavailable";
					if (App.isDebug) e.printStackTrace();
				} catch (DroidClient.NoNetworkException e) {
					error_msg = "unavailable";
					if (App.isDebug) e.printStackTrace();
				}

				return (error_msg);
			}

		}

		@Override
		protected void onPostExecute(String result) {

            // Dismissed before checking the result, so the spinner goes away on failure too.
            if (dialogfrag != null)
                dialogfrag.dismissAllowingStateLoss();

			if (result.equals("SUCCESS")) {

				NavDialogUtils.updateTitleText(
						(BaseActivity) myCtx,
						helpSessionInfo.optString("t", "Homework Help"));
		  		setCustomActionBarTitle(helpSessionInfo.optString("t","Homework Help"));

				// Missing or false "ia" means the session is not available, and only the
				// unavailable page is built.
				if (helpSessionInfo.optBoolean("ia", false) == true)
                {
                    // Requires the key to be present and not JSON null.
                    if (helpSessionInfo.has("exp") && !helpSessionInfo.isNull("exp"))
				        expFrag = HHExplanationFragment.newInstance(helpSessionInfo);
                    if (helpSessionInfo.has("cp") && !helpSessionInfo.isNull("cp"))
					    consentFrag = HHConsentFragment.newInstance(helpSessionInfo);

                    // The pick page appears only when no homework is known and the intent has no
                    // id; with an id, the lookup is retried instead.
                    if (hwk==null) {
                        id = getIntent().getStringExtra("id");
                        if (id==null) {
                            pickHomeworkFrag = HHPickHomeworkFragment.newInstance(helpSessionInfo);
                        } else
                        {
                            hwk = MyHwStore.getHomeworkById(myCtx, id);
                        }
                    }

					// Always created when the session is available, giving the adapter's fallback
					// a page to return.
					confirmFrag = HHConfirmDetailsFragment.newInstance(helpSessionInfo);

				}
				else 
					unavailableFrag = HHUnavailableFragment.newInstance(helpSessionInfo);

				// Built only after the fragment fields are set, since getCount and getItem read
				// them.
				mAdapter = new HHFragmentAdapter(getSupportFragmentManager(), myCtx);

				mPager = (NoSwipeViewPager) findViewById(R.id.pager);
				mPager.setAdapter(mAdapter);

			}
		}

	}

}
