/*
 * Supplies the tab views for a tab strip, one ViewPagerTabButton per position, built from title
 * and icon arrays given at construction. getView inflates a new button, colours its indicator
 * line, and then picks a layout. With icons on a large landscape screen the tab shows both title
 * and icon; with icons elsewhere it shows only the icon; without icons it shows only the title. A
 * position past the end of an array skips that array's value rather than failing.
 */
package com.renlavel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.astuetz.viewpager.extensions.ViewPagerTabButton;
import com.renlavel.R;

import tabs.TabStripAdapter;

import app.common.AppUtils;

public class TabButtonAdapter implements TabStripAdapter {

	private String[] titles;
	private String[] icons;
	private int[] colors;
	private Context context;

	
	public TabButtonAdapter(Context context, String[] titles) {
		this.context = context;
		this.titles = titles;
	}
	
	public TabButtonAdapter(Context context, String[] titles, int[] colors) {
		this.context = context;
		this.titles = titles;
		this.colors = colors;
	}
	public TabButtonAdapter(Context context, String[] titles, String[] icons) {
		this.context = context;
		this.titles = titles;
		this.icons = icons;
	}
	@Override
	public View getView(int position) {
		ViewPagerTabButton tab = (ViewPagerTabButton)	LayoutInflater.from(context).inflate(R.layout.viewpagertabbutton, null);
		tab.setLineColor(context.getResources().getColor(R.color.abs__bright_foreground_disabled_holo_light));
		// The unselected line uses a fixed colour resource, while the selected line follows the
		// theme's secondary colour.
		tab.setLineColorSelected(ThemeColors.getSecondaryColor(context));
		
		// A null or empty icons array leads to text-only tabs.
		if(icons != null && icons.length > 0) {
			int padding = (int) UIUtils.dpToPixels(context, 12f);
			if(AppUtils.isLargeScreenLandscape(context)) {
				// put the text next to the icons if we are on the landscape tablet mode
				if (position < titles.length)
					tab.setText(titles[position]);
				if (position < icons.length) {
					tab.setPadding(0, (int)UIUtils.dpToPixels(context, 4f), 0, (int)UIUtils.dpToPixels(context, 8f));
					tab.setIcon(icons[position]);
					// The microphone glyph gets its own size and padding: 15 in this
					// title-and-icon layout and 17 in the icon-only one.
					if(context.getResources().getString(R.string.fa_microphone).equals(icons[position])) {
						tab.setIconSize(15);
						tab.setIconPadding(0, context.getResources().getDimensionPixelSize(R.dimen.sidepanel_icon_paddingTop), 0, context.getResources().getDimensionPixelSize(R.dimen.sidepanel_icon_paddingBottom));
					}
				}
				else
					tab.setPadding(0, padding, 0, padding);
				
			} else {
				// we have an icon so lets use that
				if (position < icons.length) {
					tab.setIcon(icons[position]);
					if(context.getResources().getString(R.string.fa_microphone).equals(icons[position])) {
						tab.setIconSize(17);
						tab.setIconPadding(0, context.getResources().getDimensionPixelSize(R.dimen.sidepanel_icon_paddingTop), 0, context.getResources().getDimensionPixelSize(R.dimen.sidepanel_tab_icon_paddingBottom));
					}
				}
				tab.showIconOnly();
				// Icon-only tabs get 12dp of bottom padding and none on the other sides.
				tab.setPadding(0, 0, 0, padding);
			}
		} else {
			// We don't have an icon, so lets use the text for this tab.
			if (position < titles.length)
				tab.setText(titles[position]);
			tab.showTextOnly();
		}

		return tab;
	}

}
