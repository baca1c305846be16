/*
 * Tab strip that also passes each selected index to a PagerStateHolder, which must be set through
 * setPagerStateHolder before any tab is selected.
 */
package com.brasato.util;

import tabs.StatefulTabsView;

import android.content.Context;
import android.util.AttributeSet;

import app.common.PagerStateHolder;

public class FixedTabsStatefulView extends StatefulTabsView {
	PagerStateHolder pagerStateHolder;

	public FixedTabsStatefulView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Also passes the selected index on to the pager state holder
	@Override
	public void selectTab(int itemIndex) {
		super.selectTab(itemIndex);
		// Runs after the superclass selection, with no null check on the holder.
		pagerStateHolder.onTabSelected(itemIndex);
	}

	public PagerStateHolder getPagerStateHolder() {
		return pagerStateHolder;
	}

	public void setPagerStateHolder(PagerStateHolder pagerStateHolder) {
		this.pagerStateHolder = pagerStateHolder;
	}
}
