/*
 * Shows one homework entry at a time on a home-screen widget, with buttons to step through the
 * list and to open parts of the app. Every update, whether scheduled or from a button press, goes
 * from the provider to UpdateService, which moves its index, reads widget data from MyHwStore,
 * rebuilds the static RemoteViews and pushes it to every instance of this widget provider. The
 * next and previous buttons broadcast back to the provider, which forwards the direction to the
 * service as a "type" extra. The shared static dataDirty flag makes the next build reread the
 * store.
 */
package com.renlavel.widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.db.MyHwStore;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldHomeworkSimpleWidget extends AppWidgetProvider {
	protected static final String LOG_TAG = "OldHomeworkSimpleWidget";
	/**
	 * Actions set on the next and previous button broadcasts and matched again in onReceive.
	 */
	public static String NEXT_ACTION_WIDGET_RECEIVER = "NextActionReceiverWidget";
	public static String PREV_ACTION_WIDGET_RECEIVER = "PrevActionReceiverWidget";
	/**
	 * Set true to force a reread of the store on the next build; buildUpdate clears it after its
	 * read loop.
	 */
	public static boolean dataDirty = false;
	/**
	 * Built afresh by every update, so actions from earlier passes do not pile up; what an update
	 * leaves unset, such as the type text in the empty-list branch, shows the layout's default.
	 */
	static RemoteViews views;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds)
	{
		// The update itself is built in UpdateService
		if ( App.isLocal ) Log.d(LOG_TAG, "Widget onUpdate");
	    // No "type" extra is added here, so onStart resets curindex to 0 and the widget shows the
	    // first entry.
	    context.startService(new Intent(context, UpdateService.class));
	}
	@Override
	  public void onReceive(Context context, Intent intent)
	  {
	    // Every broadcast starts the service, and only the two button actions add a direction. Any
	    // other action leaves "type" null, which resets the index. super.onReceive then routes
	    // standard widget broadcasts to onUpdate, which starts the service again.
	    Intent i = new Intent(context, UpdateService.class);
	    if (intent.getAction().equals(NEXT_ACTION_WIDGET_RECEIVER))
	      i.putExtra("type", "next");
	    else if (intent.getAction().equals(PREV_ACTION_WIDGET_RECEIVER))
		      i.putExtra("type", "prev");
	    context.startService(i);
	    super.onReceive(context, intent);
	  }
	public static class UpdateService extends Service {
		/**
		 * Latest widget data read from MyHwStore, used for the counts and the last-sync time after
		 * the entry is drawn.
		 */
		public JSONObject res;
		/**
		 * Index into the "hwks" array; it is an instance field, so it carries over between starts
		 * only while the same service instance lives. Button presses can move it one step out of
		 * range, and buildUpdate wraps it.
		 */
		public int curindex=0;
		@Override
		public void onStart(Intent intent, int startId) {
			if ( App.isDebug ) Log.d(LOG_TAG, "Widget service started");
			if ( intent == null ) {
				curindex = 0;
			} else {
				String type = intent.getStringExtra("type");
				if ( type != null ) {
					// Any non-null type other than "next" counts as a step back.
					if ( type.equals("next") ) {
						curindex += 1;
					} else {
						curindex -= 1;
					}
				} else {
					curindex = 0;
				}
			}
			
			// buildUpdate assigns the static views, so it must run before updateAppWidget reads
			// them. A JSON or parse error ends the build early, and whatever views then holds is
			// still pushed.
			buildUpdate(this);
            // Push update for this widget to the home screen
            ComponentName thisWidget = new ComponentName(this, OldHomeworkSimpleWidget.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            manager.updateAppWidget(thisWidget, views);
		}
		
		@Override
		public IBinder onBind(Intent intent) {
			// We don't need to bind to this service
			return null;
		}

		public void buildUpdate(Context context) {
			// Build the widget update
		    try {
		    	int tries=0;
		    	JSONArray hwks  = null;
		    	JSONObject curobj = null;
		    	// hwks starts null, so the loop always reads at least once. Since dataDirty is
		    	// cleared only after the loop, a true flag keeps it reading until the three-try
		    	// cap breaks out.
		    	while ( dataDirty || res == null || hwks == null ) {
		    		if ( App.isDebug ) Log.d(LOG_TAG, "Widget Reading Database dataDirty=" + dataDirty);
					res = MyHwStore.getWidgetInfo(context);
					hwks = res.getJSONArray("hwks");
					tries++;
					if ( tries >= 3) break;
				}
		    	dataDirty =false;
				views = new RemoteViews(context.getPackageName(),
						R.layout.widget_old_homework_simple_layout);
				if ( hwks.length() > 0 ) {
					// Wraps a single step past either end. For example, with 4 entries, 4 becomes
					// 0 and -1 becomes 3.
					if ( curindex >= hwks.length() ) {
						curindex = 0;
					} else if ( curindex < 0 ) {
						curindex = hwks.length()-1;
					}
					curobj = hwks.getJSONObject(curindex);
					
					views.setTextViewText(R.id.homework_simple_widget_title1, curobj.getString("t"));
					views.setTextViewText(R.id.homework_simple_widget_class1, curobj.getString("_class_title"));
					views.setTextViewText(R.id.homework_simple_widget_type1, curobj.getString("_type_disp"));
					views.setTextViewText(R.id.homework_simple_widget_duedate1, curobj.getString("_java_dd_disp"));
					// A blank due time hides its view instead of showing empty text.
					if ( BrasatoUtils.isBlankString(curobj.getString("_java_dt_disp"))) {
						views.setViewVisibility(R.id.homework_simple_widget_duetime1, View.GONE);
					} else {
						views.setTextViewText(R.id.homework_simple_widget_duetime1, curobj.getString("_java_dt_disp"));
						views.setViewVisibility(R.id.homework_simple_widget_duetime1, View.VISIBLE);
					}
										
					// Add the due/upcoming status to due date color
					String due_status     = curobj.getString("_due_status");
					// The colors are kept as string resources and parsed into ints here.
					int dtTmText  = Color.parseColor( context.getResources().getString(R.color.primary_text_color) );
					int dtTmDueText  = Color.parseColor( context.getResources().getString(R.color.due_hwk_text) );
					int dtTmUpcomingText  = Color.parseColor( context.getResources().getString(R.color.upcoming_hwk_text) );
					if ( App.isDebug ) Log.d("YYY:", due_status );
					// "due" and "upcoming" get their own colors, and any other status uses the
					// primary text color.
					if ( due_status.equals("due")) {
						setDtTmViewsColor(views, dtTmDueText);
					} else if ( due_status.equals("upcoming")){
						setDtTmViewsColor(views, dtTmUpcomingText);
					} else {
						setDtTmViewsColor(views, dtTmText);
					}
					
				} else {
					// The type text is not set here, and no next, previous or edit clicks are
					// attached below, since there is no entry to step through.
					views.setTextViewText(R.id.homework_simple_widget_title1, "No upcoming homework!");
					views.setTextViewText(R.id.homework_simple_widget_class1, "Is school over?");
					views.setTextViewText(R.id.homework_simple_widget_duedate1, "");
					views.setTextViewText(R.id.homework_simple_widget_duetime1, "");
				}
				
				Intent intent = new Intent(context, App.class);
			    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    intent.putExtra("place","viewhwks");
			    // This takes the low 28 bits of the clock, so adding up to 7 cannot overflow an
			    // int. The offsets give each PendingIntent its own request code, because intents
			    // to App.class that differ only in extras would otherwise resolve to one shared
			    // PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its "place".
			    int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
			    PendingIntent pendingIntent = PendingIntent.getActivity(context, iUniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			    views.setOnClickPendingIntent(R.id.launch_myhw_button, pendingIntent);
			    
			    Intent addintent = new Intent(context, App.class);
			    addintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    addintent.putExtra("place","addhwk");
			    PendingIntent addpendingIntent = PendingIntent.getActivity(context, iUniqueId+1, addintent, PendingIntent.FLAG_UPDATE_CURRENT);
			    views.setOnClickPendingIntent(R.id.add_button, addpendingIntent);
			    
			    // With a non-empty list, curobj was set above, so the edit intent carries the
			    // shown entry's "i" as its id.
			    if ( hwks.length() > 0 ) {
				    Intent hwintent = new Intent(context, App.class);
				    hwintent.putExtra("place","edithwk");
				    if ( curobj != null ) hwintent.putExtra("id",curobj.getString("i"));
				    hwintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    PendingIntent pendingHwIntent = PendingIntent.getActivity(context, iUniqueId+2, hwintent, PendingIntent.FLAG_UPDATE_CURRENT);
				    views.setOnClickPendingIntent(R.id.launch_hwk_region, pendingHwIntent);
				    
				    Intent active = new Intent(context, OldHomeworkSimpleWidget.class);
				    active.setAction(NEXT_ACTION_WIDGET_RECEIVER);
				    // These broadcasts return to this provider's onReceive, which turns the action
				    // into a "type" extra for the service.
				    PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, iUniqueId+4, active, 0);
				    views.setOnClickPendingIntent(R.id.next_button, actionPendingIntent);

				    Intent prevactive = new Intent(context, OldHomeworkSimpleWidget.class);
				    prevactive.setAction(PREV_ACTION_WIDGET_RECEIVER);
				    PendingIntent prevActionPendingIntent = PendingIntent.getBroadcast(context, iUniqueId+5, prevactive, 0);
				    views.setOnClickPendingIntent(R.id.prev_button, prevActionPendingIntent);
				    
			    }

			    // optString yields "" when "ut" is absent, so a missing or empty value hides both
			    // count buttons without throwing.
			    if ( res.optString("ut").equals("")) {
			    	views.setViewVisibility(R.id.upcoming_button, View.INVISIBLE);
			    	views.setViewVisibility(R.id.due_button, View.INVISIBLE);
			    } else {
				    // Each count button is shown, labelled with its count and made clickable only
				    // when its count is above zero.
				    if ( res.getInt("upcoming_cnt") > 0 ) {
				    	views.setViewVisibility(R.id.upcoming_button, View.VISIBLE);
				    	views.setTextViewText(R.id.upcoming_button, Integer.toString(res.getInt("upcoming_cnt")));
					    Intent upcoming_intent = new Intent(context, App.class);
					    upcoming_intent.putExtra("place","upcominghwks");
					    upcoming_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					    PendingIntent pendingUpHwIntent = PendingIntent.getActivity(context, iUniqueId+6, upcoming_intent, PendingIntent.FLAG_UPDATE_CURRENT);
					    views.setOnClickPendingIntent(R.id.upcoming_button, pendingUpHwIntent);
				    } else {
				    	views.setViewVisibility(R.id.upcoming_button, View.INVISIBLE);
				    }
				    if ( res.getInt("due_cnt") > 0 ) {
				    	views.setViewVisibility(R.id.due_button, View.VISIBLE);
				    	views.setTextViewText(R.id.due_button, Integer.toString(res.getInt("due_cnt")));
					    Intent due_intent = new Intent(context, App.class);
					    due_intent.putExtra("place","duehwks");
					    due_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					    PendingIntent pendingDueHwIntent = PendingIntent.getActivity(context, iUniqueId+7, due_intent, PendingIntent.FLAG_UPDATE_CURRENT);
					    views.setOnClickPendingIntent(R.id.due_button, pendingDueHwIntent);
				    } else {
				    	views.setViewVisibility(R.id.due_button, View.INVISIBLE);
				    }
			    }
			    
				String last_updated = "";
				// getString throws if "last-updated-iso" is missing; the JSONException handler
				// below then ends the build.
				if ( !res.getString("last-updated-iso").equals("") ) {
					// The span is measured against now at minute resolution, so a sync five
					// minutes ago reads like "5 minutes ago". The text goes stale until the next
					// update.
					CharSequence rel_str = DateUtils.getRelativeTimeSpanString(
								MyHwStore.parseDateTimeFromIsoStr(res.getString("last-updated-iso")).getTime(),
								System.currentTimeMillis(),
								DateUtils.MINUTE_IN_MILLIS
							);
					last_updated = "Last Sync: " + rel_str;
				}
				views.setTextViewText(R.id.homework_simple_widget_last_sync, last_updated);
				
				// The sync click is attached only when a sync time is shown.
				if ( !last_updated.equals("") ) {
					Intent syncintent = new Intent(context, App.class);
					syncintent.putExtra("place","sync");
					syncintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent pendingSyncIntent = PendingIntent.getActivity(context, iUniqueId+3, syncintent, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.homework_simple_widget_last_sync, pendingSyncIntent);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(LOG_TAG, e.getMessage());
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e(LOG_TAG, e.getMessage());
			}
		}
		/**
		 * Due date and due time always share one color, so the status reads as a single block.
		 */
		private void setDtTmViewsColor(RemoteViews views, int color) {
			views.setTextColor(R.id.homework_simple_widget_duedate1, color);
			views.setTextColor(R.id.homework_simple_widget_duetime1, color);
			
		}
	}
}
