/*
 * Binds rows of a sticky-header theme list from JSON items. bindView reads the item's "typ" field:
 * 1 fills a category row with its name, theme count, image and subtitle, and 2 fills a single
 * theme row and decides whether the unlocked marker shows. loadImage hides the icon for a blank
 * URL and otherwise loads it with Picasso. The class is abstract, and the adapter methods
 * themselves are left to subclasses.
 */
package app.theme.ui;

import app.planner.ThemeStore;

import com.squareup.picasso.Picasso;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavel.AdsActivity;
import com.renlavel.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import app.common.AppUtils;

import org.json.JSONObject;

public abstract class ThemeListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private static void loadImage(ImageView iv, String url) {
        if (AppUtils.isBlank(url)) {
            // GONE rather than INVISIBLE, so a row without a picture gives up the icon space; the
            // other branch sets VISIBLE again because a recycled row view may have been hidden
            // before.
            iv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.VISIBLE);
            Picasso.with(iv.getContext())
                    .load(url)
                    .into(iv);
        }
    }


    public static void bindView(View v, JSONObject item, LayoutInflater li) {
        TextView txt = (TextView) v.findViewById(R.id.textView1);
        TextView tcount= (TextView) v.findViewById(R.id.themeCount);
        ImageView icon = (ImageView) v.findViewWithTag("avatar");
        TextView subtitle = (TextView) v.findViewById(R.id.textViewSubtitle);
        // A missing "typ" reads as -1, and any value other than 1 or 2 leaves the view untouched,
        // so a recycled row keeps whatever it showed last.
        if (item.optInt("typ", -1)==1) {
            // Theme category row
            txt.setText(item.optString("d"));
            tcount.setVisibility(View.VISIBLE);
            tcount.setText(item.optInt("_themecnt")+" Themes");
            loadImage(icon, item.optString("img"));
            subtitle.setVisibility(View.VISIBLE);
        } else if (item.optInt("typ", -1)==2) {
            // Single theme row
            txt.setText(item.optString("sd"));
            tcount.setVisibility(View.GONE);
            loadImage(icon, item.optString("li"));
            subtitle.setVisibility(View.GONE);
            // The marker shows when the theme is purchased or when hasAdsFor is false; only an
            // unpurchased theme with hasAdsFor true hides it.
            if(ThemeStore.hasThemePurchased(v.getContext(),item.optString("i"))){
                v.findViewById(R.id.theme_unlocked).setVisibility(View.VISIBLE);
            }
            else if(!AdsActivity.hasAdsFor(v.getContext())){
                v.findViewById(R.id.theme_unlocked).setVisibility(View.VISIBLE);
            }else{
                v.findViewById(R.id.theme_unlocked).setVisibility(View.GONE);

            }
        }
    }
}
