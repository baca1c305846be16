/*
 * A row of equal-width tabs over a ViewPager. The tabs come from a TabStripAdapter, one for each
 * page; tapping a tab turns to its page, and turning the page marks its tab selected.
 */
package tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class StatefulTabsView extends LinearLayout {
    private TabStripAdapter adapter;
    private ViewPager pager;

    public StatefulTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(TabStripAdapter adapter) {
        this.adapter = adapter;
        buildTabs();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        buildTabs();
    }

    private void buildTabs() {
        if (adapter == null || pager == null || pager.getAdapter() == null) return;
        removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View tab = adapter.getView(i);
            tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        // Only marks the tab: binding is no selection, so the holder keeps the page it restores next.
        markSelected(pager.getCurrentItem());
    }

    public void selectTab(int itemIndex) {
        markSelected(itemIndex);
    }

    private void markSelected(int itemIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == itemIndex);
        }
    }
}
