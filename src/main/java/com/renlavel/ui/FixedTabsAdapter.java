/*
 * Builds one tab button per position for a pager tab strip, inflating the same layout each time
 * and colouring its indicator line from a colour resource and the current secondary theme colour.
 * Titles and optional icon resource ids are parallel arrays indexed by position, and a position
 * past either array's end just leaves that part unset.
 */
package com.renlavel.ui;

import android.app.Activity;
import android.view.View;

import com.astuetz.viewpager.extensions.TabsAdapter;
import com.astuetz.viewpager.extensions.ViewPagerTabButton;
import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.R;

public class FixedTabsAdapter implements TabsAdapter
{

	private Activity mContext;
	private String[] mTitles;
	private int[] mIcons;
	
	public FixedTabsAdapter(Activity ctx, String[] titles) {
		mContext = ctx;
		mTitles = titles;
	}	
	
	public FixedTabsAdapter(Activity ctx, String[] titles, int[] icons) {
		mContext = ctx;
		mTitles = titles;
		mIcons = icons;
		
	}

	public View getView(int position) 
	{
		ViewPagerTabButton tab = (ViewPagerTabButton) mContext.getLayoutInflater()
				.inflate(R.layout.tab_fixed, null);
		tab.setLineColor(mContext.getResources().getColor(R.color.tab_background));
		tab.setLineColorSelected(App.getSecondaryThemeHex(mContext));
		
		// With icons, tablets show the title with its icon above it, while other devices show only
		// the icon, placed below, and no title.
		if (mIcons != null && mIcons.length > 0)
		{
			// 12 dp converted to pixels for the current screen density.
			int padding = (int) UIUtils.dpToPix(mContext, 12.0F);
			if (BrasatoUtils.isTablet(mContext))
			{
				if (position < mTitles.length)
					tab.setText(mTitles[position]);
				if (position < mIcons.length)
					tab.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(mIcons[position]), null, null);
				tab.setPadding(0, padding, 0, padding);
			}		
			else
			{
				if (position < mIcons.length)
					tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(mIcons[position]));
				tab.setPadding(0, 0, 0, padding);
			}
		}
		else
		{
			if (position < mTitles.length)
				tab.setText(mTitles[position]);
		}		
		
		return tab;
	}

}
