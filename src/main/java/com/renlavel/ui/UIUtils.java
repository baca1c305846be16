/*
 * Static helpers for views and dialogs: converting dp to pixels and to sizes relative to the
 * screen, building dividers, showing dialogs built with SimpleDialog, sizing a dialog content
 * view, toggling an overlay while the keyboard is open, and removing tagged views. The dialog
 * helpers chain: showSimpleDialog and showDialogWithTwoButtons fill in nulls and delegate to
 * showDialogWithThreeButtons. Both helpers that take a BaseActivity expect its layout to contain a
 * view with id dialogContent.
 */
package com.renlavel.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import app.common.AppUtils;

import com.renlavel.AdsActivity;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

public abstract class UIUtils {
    /**
     * Multiplies dp by the display density; for example, 12dp is 24 pixels at density 2.
     */
    public static float dpToPixels(Context context, float dp){
    	return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
            );

    }
    public static View createDivider(Context ctx) {
    	View div = new View(ctx);
    	// The divider is one pixel high and full width; its params are LinearLayout params, so it
    	// suits a LinearLayout parent.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
    	div.setBackgroundColor(ctx.getResources().getColor(R.color.divider));
    	div.setLayoutParams(params);
    	return div;
    }
    public static int dpToPixelsRounded(Context context, float dp) {
    	return Math.round(dpToPixels(context, dp));
    }
	/**
	 * Scales dp as if the design were made for a screen whose shorter side is origWidthSml dp
	 * wide. Density cancels out, so the result is dp/origWidthSml of the shorter side in pixels;
	 * for example, 150 and 320 on a 1080x1920 screen give 506.25.
	 */
	public static float getScreenRelativeDp(Context context, float dp, float origWidthSml) {
		float screenIndependentDp = dpToPixels(context, dp);
		float screenIndepWidth = dpToPixels(context, origWidthSml);
	
		
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		int height;
		int width;

		try {
			Point displaySize = new Point();
			display.getSize(displaySize);
			width = displaySize.x;
			height = displaySize.y;
		} catch (NoSuchMethodError e) {
			// getSize is missing on older platforms
			width = display.getWidth();
			height = display.getHeight();
		}
		int smallestDim = 0;
		// Uses the shorter side so the result is the same in portrait and landscape.
		smallestDim = (height < width) ?  height : width;
		
		float ratio = smallestDim / screenIndepWidth;
		return ratio * screenIndependentDp;
	}

    public static void showSimpleDialog(Context ctx, FragmentManager fm, String title, String description, String fullText) {
    	// fullText becomes the only button label, and with no callback that button simply
    	// dismisses the dialog.
    	showDialogWithTwoButtons(ctx, fm, title, description, fullText, null, null, null);
    }
    public interface DialogCallback {
    	public void onSelected(DialogFragment fragment);
    }
    public static void showDialogWithTwoButtons(final Context ctx, final FragmentManager fm, String title, String desc, String positive,
    				final DialogCallback positiveCallback, String negative, final DialogCallback negativeCallback) {
    	showDialogWithThreeButtons(ctx, fm, title, desc, positive, positiveCallback, negative, negativeCallback, null, null);
    }
    public static void showDialogWithThreeButtons(final Context ctx, final FragmentManager fm, String title, String desc, String positive,
			final DialogCallback positiveCallback, String negative, final DialogCallback negativeCallback,  String neutral, final DialogCallback neutralCallback) {

		SimpleDialog.Builder builder = new SimpleDialog.Builder() {
			// A given callback takes over dismissing the dialog; in both cases super is called
			// afterwards. The same pattern applies to the other two buttons.
			@Override public void onPositiveActionClicked(DialogFragment dialog) {
				if(positiveCallback != null)
					positiveCallback.onSelected(dialog);
				else
					dialog.dismiss();
				super.onPositiveActionClicked(dialog);
			}
			@Override public void onNegativeActionClicked(DialogFragment dialog) {
				if(negativeCallback != null)
					negativeCallback.onSelected(dialog);
				else
					dialog.dismiss();
				super.onNegativeActionClicked(dialog);
			}
			@Override public void onNeutralActionClicked(DialogFragment dialog) {
				if(neutralCallback != null)
					neutralCallback.onSelected(dialog);
				else
					dialog.dismiss();
				super.onNeutralActionClicked(dialog);
			}
		};
		builder.title(title);
		builder.message(desc);
		builder.positiveAction(positive);
		// The positive button is always set, while the negative and neutral buttons are added only
		// for non-blank labels, so passing null leaves them out.
		if (!AppUtils.isBlank(negative))
			builder.negativeAction(negative);
		if (!AppUtils.isBlank(neutral))
			builder.neutralAction(neutral);
		// Shown with the tag dialog in the given fragment manager.
		DialogFragment.newInstance(builder).show(fm, "dialog");
    }
	
	public static void hideViewWhenKeyboardShown(final BaseActivity activity) {
		final View anchor = activity.findViewById(R.id.dialogContent);
		// The listener is never removed, so it runs on every layout pass of the dialogContent tree
		// for as long as that view exists.
		anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{
		    @Override
		    public void onGlobalLayout() 
		    {
		    	final View overlayView = activity.findViewById(R.id.clickOverlay);
		        Rect r = new Rect();

		        //r will be populated with the coordinates of your view that area still visible.
		        anchor.getWindowVisibleDisplayFrame(r);

		        // The gap between the root view's height and the visible window height is the
		        // covered part of the screen.
		        int heightDiff = anchor.getRootView().getHeight() - (r.bottom - r.top);
		        if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
		        	if(overlayView != null) overlayView.setVisibility(View.GONE);
		        } else {
		        	// The overlay reappears only when ads apply to the activity; otherwise it
		        	// keeps its current visibility.
		        	if(overlayView != null && AdsActivity.hasAdsFor(activity)) {
		        		// Delay showing so its not too jarringly fast 
		        		new Handler().postDelayed( 
		        				new Runnable() {  
		        					public void run() { 
		        						if(overlayView != null)
		        							overlayView.setVisibility(View.VISIBLE);
		        					}  
		        				}, 30); 
		        	}
		        }
		    }
		});
	}

	public static void centerDialogView(BaseActivity activity) {
		final View dialogView = activity.findViewById(R.id.dialogContent);
		ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
		Rect rect = new Rect();
		dialogView.getWindowVisibleDisplayFrame(rect);
		 
		// Width becomes 80% of the visible frame width, for example 864 pixels on a frame 1080
		// pixels wide; gravity is set only when the params are FrameLayout params.
		layoutParams.width = (int) ((rect.right - rect.left) * 0.8);
		if(layoutParams instanceof FrameLayout.LayoutParams)
			((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
		
		dialogView.setLayoutParams(layoutParams);


	}
	public static void removeViewsWithTag(ViewGroup rootView, String tag) {
		View viewToRemove = rootView.findViewWithTag(tag);
		// findViewWithTag checks the root itself first, so the loop stops if the root carries the
		// tag; otherwise each pass removes one match from its parent, which must be a ViewGroup,
		// and searches again until none is left.
		while(viewToRemove != null && viewToRemove != rootView) {
			((ViewGroup) viewToRemove.getParent()).removeView(viewToRemove);
			viewToRemove = rootView.findViewWithTag(tag);
		}
	}
}
