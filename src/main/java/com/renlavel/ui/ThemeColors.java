/*
 * Supplies Android colors, color state lists and state drawables for views, drawing partly on
 * fixed resource colors and partly on the theme JSON returned by ThemeStore.loadCurrentTheme.
 * Theme colors are read from the keys "phx", "shx" and "thx" as hex digits without "#", and each
 * falls back to a built-in hex string when its key is absent. Every theme getter reloads the theme
 * on each call, so it sees whatever theme is current at that moment. The style helpers combine
 * these getters and state lists and apply them directly to buttons.
 */
package com.renlavel.ui;

import app.planner.ThemeStore;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ToggleButton;

import com.brasato.widget.Button;

import org.json.JSONObject;

public abstract class ThemeColors {
	
	// Prepends the given hex alpha prefix to the color's RGB part.
	public static int buildColorWithPrefix(int baseColor, String alphaPrefix) {
		// Masking with 0xFFFFFF drops any alpha byte, so 0x801E82B4 becomes "1E82B4", and the
		// prefix "40" then gives #401E82B4; parseColor throws IllegalArgumentException if the
		// joined string is not a valid color.
		String baseHex = String.format("%06X", 0xFFFFFF & baseColor);
		return Color.parseColor("#" + alphaPrefix + baseHex);
	}
	
	/**
	 * Works like buildColorWithPrefix but takes the RGB part from the theme's "phx" value, which
	 * is used as stored.
	 */
	public static int buildPrimaryColor(Context context, String alphaPrefix) {
		return Color.parseColor("#" + alphaPrefix + ThemeStore.loadCurrentTheme(context).optString("phx", "1e82b4"));
	}

	public static int getAccentColor(Context context) {
		return context.getResources().getColor(2131100463);
	}

	public static String getAccentColorHex(Context context) {
		return formatHexColor(getAccentColor(context));
	}

	/**
	 * The unchecked state maps to the primary color and the checked state to white, so the text
	 * stands out on the primary-colored checked background from createCheckedDrawable.
	 */
	public static ColorStateList createCheckedColorList(Context context) {
		int[][] states = new int[][] {
				new int[] { -android.R.attr.state_checked },
				new int[] {  android.R.attr.state_checked },
		};
		int[] colors = new int[] {
				getPrimaryColor(context),
				Color.WHITE
		};
		return new ColorStateList(states, colors);
	}

	public static StateListDrawable createCheckedDrawable(Context context) {
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable picks the first entry that matches, and the empty state set matches
		// every state, so the checked entry must be added first or it would never be shown.
		drawable.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(getPrimaryColor(context)));
		drawable.addState(new int[] { }, new ColorDrawable(context.getResources().getColor(2131099792)));
		return drawable;
	}

	public static int getBorderColor(Context context) {
		return context.getResources().getColor(2131099679);
	}

	public static int getDisabledColor(Context context) {
		return 0xFF575757;
	}

	public static ColorStateList createDisabledAwareColorList(Context context) {
		int[][] states = new int[][] {
				new int[] { -android.R.attr.state_enabled },
				new int[] {  android.R.attr.state_enabled },
		};
		// ColorStateList also matches in order, so disabled views get the fixed grey from
		// getDisabledColor and enabled views get the primary color.
		int[] colors = new int[] {
				getDisabledColor(context),
				getPrimaryColor(context)
		};
		return new ColorStateList(states, colors);
	}

	public static ColorStateList createEnabledColorList(Context context) {
		int[][] states = new int[][] {
				new int[] { -android.R.attr.state_enabled },
				new int[] {  android.R.attr.state_enabled },
		};
		// Both entries are the primary color, so the color is the same whether the view is enabled
		// or not.
		int[] colors = new int[] {
				getPrimaryColor(context),
				getPrimaryColor(context)
		};
		return new ColorStateList(states, colors);
	}

	public static ColorStateList createFocusColorList(Context context) {
		int[][] states = new int[][]{
				new int[]{-android.R.attr.state_focused},
				new int[]{android.R.attr.state_focused}
		};
		// Unfocused views take a resource color and focused views take the theme's primary color.
		int[] colors = new int[] {
				context.getResources().getColor(2131099712),
				getPrimaryColor(context)
		};
		return new ColorStateList(states, colors);
	}

	public static int getHighlightColor(Context context) {
		return context.getResources().getColor(2131099784);
	}

	public static int getHintColor(Context context) {
		return context.getResources().getColor(2131100472);
	}

	public static String getHintColorHex(Context context) {
		return formatHexColor(getHintColor(context));
	}

	public static int getIconColor(Context context) {
		return context.getResources().getColor(2131100506);
	}

	public static int getLightBackgroundColor(Context context) {
		return 0xFFF7F7F7;
	}

	public static ColorStateList createPressedColorList(Context context) {
		int[][] states = new int[][]{
				new int[]{-android.R.attr.state_pressed},
				new int[]{android.R.attr.state_pressed}
		};
		int[] colors = new int[] {
				getPrimaryColor(context),
				Color.WHITE
		};
		return new ColorStateList(states, colors);
	}

	public static StateListDrawable createPressedDrawable(JSONObject theme) {
		StateListDrawable drawable = new StateListDrawable();
		// The theme is passed in, so the caller chooses which theme to use;
		// createConfiguredPressedDrawable passes the stored one. The empty-state entry stays last
		// so the pressed entry can match first.
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#" + theme.optString("phx", "1e82b4"))));
		drawable.addState(new int[] { } , new ColorDrawable(Color.WHITE));
		return drawable;
	}

	public static StateListDrawable createConfiguredPressedDrawable(Context context) {
		return createPressedDrawable(ThemeStore.loadCurrentTheme(context));
	}

	public static int getPrimaryColor(Context context) {
		return Color.parseColor(ThemeColors.getPrimaryColorHex(context));
	}

	public static String getPrimaryColorHex(Context context) {
		// The leading "#" is added here, and getPrimaryColor relies on it when it parses this
		// string.
		return "#" + ThemeStore.loadCurrentTheme(context).optString("phx", "1e82b4");
	}

	public static int getSecondaryColor(Context context) {
		return Color.parseColor("#" + ThemeStore.loadCurrentTheme(context).optString("shx", "1e82b4"));
	}

	public static int getSecondaryTextColor(Context context) {
		return context.getResources().getColor(2131099798);
	}

	public static int getThemeTextColor(Context context) {
		return Color.parseColor("#" + ThemeStore.loadCurrentTheme(context).optString("thx", "ffffff"));
	}

	public static void styleButton(Button button) {
		button.setTextColor(getPrimaryColor(button.getContext()));
		button.setBackgroundColor(button.getContext().getResources().getColor(2131099792));
	}

	public static void styleLightButton(Button button) {
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(ThemeColors.getPrimaryColor(button.getContext()));
	}

	public static String formatHexColor(int color) {
		// Drops the alpha byte and pads to six uppercase hex digits, so 0xFF00A0FF gives
		// "#00A0FF".
		return String.format("#%06X", 0xFFFFFF & color);
	}

	public static void styleToggleButton(ToggleButton button) {
		// The text color list and the background drawable reverse each other between the checked
		// and unchecked states.
		button.setTextColor(ThemeColors.createCheckedColorList(button.getContext()));
		button.setBackgroundDrawable(ThemeColors.createCheckedDrawable(button.getContext()));
	}
}
