/*
 * Turns the current theme, a JSON object from ThemeStore holding hex colour strings under phx, shx
 * and thx, into colour ints, state-list backgrounds and text colour lists for buttons and toggles.
 * Each getter reads the theme again on every call and falls back to a built-in hex string when a
 * key is missing. The value is prefixed with # and must parse for Color.parseColor, which
 * otherwise throws. Overloads that take a JSONObject let a caller pass a theme object directly
 * instead of the stored one.
 */
package com.renlavel.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import com.renlavel.R;
import com.renlavel.db.ThemeStore;

import org.holoeverywhere.drawable.ColorDrawable;
import org.holoeverywhere.drawable.StateListDrawable;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ToggleButton;
import org.json.JSONObject;

public class ThemeHelper {

	public static int getPrimaryThemeHex(Context c)
	{
		JSONObject obj = ThemeStore.getCurrentTheme(c);
		return Color.parseColor("#" + obj.optString("phx", "1e82b4"));
	}

	public static StateListDrawable getPrimaryThemeHexTouchable(Context c)
	{
		JSONObject themeobj = ThemeStore.getCurrentTheme(c);
		return getPrimaryThemeHexTouchable(themeobj);
	}
	
	public static StateListDrawable getPrimaryThemeHexTouchable(JSONObject themeobj)
	{
		StateListDrawable states = new StateListDrawable();
		
		// States are matched in the order added, so the pressed entry must come before the empty
		// set, which matches every state; swapped, the pressed colour would never show.
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#" + themeobj.optString("shx", "ffffff"))));
		states.addState(new int[] { }, new ColorDrawable(Color.parseColor("#" + themeobj.optString("phx", "1e82b4"))));
				
		return states;		
	}
	
	public static StateListDrawable getGrayThemedHexTouchable(Context c)
	{	
		return getGrayThemedHexTouchable(ThemeStore.getCurrentTheme(c), c);
	}
	
	public static StateListDrawable getGrayThemedHexTouchable(JSONObject themeobj, Context c)
	{
		StateListDrawable states = new StateListDrawable();
		
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#" + themeobj.optString("phx", "1e82b4"))));
		states.addState(new int[] { }, new ColorDrawable(c.getResources().getColor(R.color.gray_button)));
				
		return states;		
	}
	
	public static StateListDrawable getWhiteThemedHexTouchable(Context c)
	{
		return getWhiteThemedHexTouchable(ThemeStore.getCurrentTheme(c));
	}
	
	public static StateListDrawable getWhiteThemedHexTouchable(JSONObject themeobj)
	{
		StateListDrawable states = new StateListDrawable();
		
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#" + themeobj.optString("phx", "1e82b4"))));
		states.addState(new int[] { }, new ColorDrawable(Color.WHITE));
				
		return states;		
	}
	
	public static int getSecondaryThemeHex(Context c)
	{
		JSONObject obj = ThemeStore.getCurrentTheme(c);
		// A missing shx here falls back to the same hex as the primary colour, whereas
		// getPrimaryThemeHexTouchable falls back to ffffff for the same key.
		return Color.parseColor("#" + obj.optString("shx", "1e82b4"));
	}
	
	public static int getMenuTextHex(Context c)
	{
		JSONObject obj = ThemeStore.getCurrentTheme(c);
		return Color.parseColor("#" + obj.optString("thx", "ffffff"));
	}
	
	public static void themeGrayButton(Button b)
	{
		// ColorStateList also takes the first matching row: not pressed gives primary-coloured
		// text, pressed gives white text over the primary-coloured pressed background.
		int[][] stateints = new int[][] { new int[] {-android.R.attr.state_pressed }, new int[] { android.R.attr.state_pressed } };

		int[] colors = new int[] { getPrimaryThemeHex(b.getContext()), Color.WHITE };
		
		b.setTextColor(new ColorStateList(stateints, colors));
		
		StateListDrawable states = new StateListDrawable();		
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(getPrimaryThemeHex(b.getContext())));
		states.addState(new int[] { }, new ColorDrawable(b.getContext().getResources().getColor(R.color.gray_button)));
				
		b.setBackgroundDrawable(states);
	}
	
	public static void themeWhiteButton(Button b)
	{
		int[][] stateints = new int[][] { new int[] {-android.R.attr.state_pressed }, new int[] { android.R.attr.state_pressed } };

		int[] colors = new int[] { getPrimaryThemeHex(b.getContext()), Color.WHITE };
		
		b.setTextColor(new ColorStateList(stateints, colors));
		
		StateListDrawable states = new StateListDrawable();		
		// The pressed background uses the secondary colour, while the text still turns white when
		// pressed.
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(getSecondaryThemeHex(b.getContext())));
		states.addState(new int[] { }, new ColorDrawable(Color.WHITE));
				
		b.setBackgroundDrawable(states);
	}
	
	public static void themeBlueButton(Button b)
	{
		// Rows are in the opposite order to the gray and white buttons, so here pressed text takes
		// the primary colour and unpressed text is white, over the primary-coloured touchable
		// background.
		int[][] stateints = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {-android.R.attr.state_pressed } };

		int[] colors = new int[] { getPrimaryThemeHex(b.getContext()), Color.WHITE };
		
		b.setTextColor(new ColorStateList(stateints, colors));		
		b.setBackgroundDrawable(getPrimaryThemeHexTouchable(b.getContext()));
	}
	
	public static void themeToggleButtons(ToggleButton tb)
	{
		tb.setTextColor(getToggleButtonTextColors(tb.getContext()));
		tb.setBackgroundDrawable(getToggleButtonBackgroundColors(tb.getContext()));
	}
	
	public static ColorStateList getToggleButtonTextColors(Context c)
	{
		// Unchecked toggles show primary-coloured text and checked ones white, matching
		// getToggleButtonBackgroundColors where a checked toggle fills with the primary colour.
		int[][] states = new int[][]
		{
			new int[] { -android.R.attr.state_checked }, 
		    new int[] { android.R.attr.state_checked } 
		}; 

		int[] colors = new int[]
		{
		    getPrimaryThemeHex(c), 
		    Color.WHITE,
		};

		ColorStateList toggleswitch = new ColorStateList(states, colors);
		
		return toggleswitch;
	}
	
	public static StateListDrawable getToggleButtonBackgroundColors(Context c)
	{
		StateListDrawable states = new StateListDrawable();		
		states.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(getPrimaryThemeHex(c)));
		// The empty state set is the fallback for unchecked toggles and must stay last.
		states.addState(new int[] { }, new ColorDrawable(c.getResources().getColor(R.color.gray_button)));
		return states;
	}

	public static int getPrimaryBackgroundColor(Context c) {
		// opaque light gray (0xFFF7F7F7)
		return -526345;		
	}	
	
	
}
