/*
 * Stand-in for the ViewPager extensions library's tab button, which no registry serves here.
 * One tab of a tab strip: an icon glyph drawn in the app's icon font above a text label, with a
 * line along the bottom that is drawn thicker and in another colour while the tab is selected.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import font.IconFont;

public class ViewPagerTabButton extends LinearLayout {
    private final TextView icon;
    private final TextView label;
    private final Paint linePaint = new Paint();
    private int lineColor = 0xFFCCCCCC;
    private int lineColorSelected = 0xFF33B5E5;

    public ViewPagerTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setWillNotDraw(false);
        icon = new TextView(context);
        icon.setGravity(Gravity.CENTER);
        icon.setVisibility(View.GONE);
        if (IconFont.getTypeface() != null) icon.setTypeface(IconFont.getTypeface());
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(icon);
        addView(label);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setIcon(String glyph) {
        icon.setText(glyph);
        icon.setVisibility(View.VISIBLE);
    }

    public void setIconSize(int sizeSp) {
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setIconPadding(int left, int top, int right, int bottom) {
        icon.setPadding(left, top, right, bottom);
    }

    public void showIconOnly() {
        label.setVisibility(View.GONE);
    }

    public void showTextOnly() {
        icon.setVisibility(View.GONE);
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    public void setLineColorSelected(int color) {
        lineColorSelected = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float height = (isSelected() ? 4 : 1) * density;
        linePaint.setColor(isSelected() ? lineColorSelected : lineColor);
        canvas.drawRect(0, getHeight() - height, getWidth(), getHeight(), linePaint);
    }
}
