/*
 * Backs a sticky-header list of JSON entries, where each array element becomes one row and its
 * "hId" value groups rows under a header. getView inflates a new row on each call and passes it to
 * the static updateView. updateView picks the row variant from the entry's "typ" field: 1 shows a
 * group with a theme count and an arrow, and 2 shows a single theme with a price button. The price
 * label depends on the ads state, the user's renewal date and stored purchases. The JSON array is
 * kept by reference and read on every call.
 */
package com.renlavel.themes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.brasato.util.BrasatoUtils;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.db.ThemeStore;
import com.renlavel.db.UsersStore;

import org.holoeverywhere.drawable.ColorDrawable;
import org.holoeverywhere.widget.Button;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeChoiceListItemAdapter extends BaseAdapter implements
StickyListHeadersAdapter {

	protected static final String LOG_TAG = ThemeChoiceListItemAdapter.class
	.getSimpleName();

	private JSONArray themes;

	public LayoutInflater inflater;

	public ThemeChoiceListItemAdapter(Context context, JSONArray schools) {
		super();
		inflater = LayoutInflater.from(context);
		this.themes = schools;
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows, so the list does not ask for any positions from it.
		return themes != null ? themes.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		try {
			return themes.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when the index is out of range, in which case the row is reported as null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class HeaderViewHolder {
		TextView text;
	}

	@Override
	public long getHeaderId(int position) {
		// Entries without a readable "hId" fall back to 0, so they share one header group. The
		// sticky list groups neighbouring rows that have equal ids.
		long ret = 0;
		try {
			ret = themes.getJSONObject(position).getLong("hId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		// The header layout is inflated and tinted once for each new view. Later calls reuse the
		// holder stored as the view's tag.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(
					R.layout.homework_list_group_header, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.hw_list_header_text);
			ViewGroup grp = (ViewGroup) convertView
					.findViewById(R.id.hw_list_header_text_holder);
			grp.setBackgroundDrawable(new ColorDrawable(App
					.getPrimaryBackgroundColor(convertView.getContext())));
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// Ids 1 and 2 get their own labels. Any other id, including the fallback 0, gets the third
		// label.
		if (getHeaderId(position) == 1) {
			holder.text.setText("Your Schools");
		} else if (getHeaderId(position) == 2) {
			holder.text.setText("Schools from Facebook");
		} else {
			holder.text.setText("Nearby Schools");
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row instead of reusing convertView. A JSON error leaves the
		// new row unfilled.
		View v = inflater.inflate(
				R.layout.themes_list_item_checkable, null);

		try {
			JSONObject theme = themes.getJSONObject(position);
			updateView(v, theme, inflater);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return v;
	}

	public static void updateView(View v, JSONObject theme,
			LayoutInflater inflater) {
		TextView name = (TextView) v.findViewById(R.id.name);
		TextView info = (TextView) v.findViewById(R.id.info);
		ImageView avatar = (ImageView) v.findViewById(R.id.avatar);
		Button pricebutton = (Button) v.findViewById(R.id.button);
		ImageView arrow = (ImageView) v.findViewById(R.id.arrow);

		// An entry without "typ" reads as -1 and matches neither branch, so the row's views stay
		// as inflated.
		if (theme.optInt("typ", -1) == 1) {
			name.setText(theme.optString("d"));
			info.setVisibility(View.VISIBLE);
			// For example, a _themecnt of 12 shows "12 Themes", and a missing count shows "0
			// Themes".
			info.setText(new StringBuilder().append(theme.optInt("_themecnt"))
					.append(" Themes").toString());
			setAvatar(avatar, theme.optString("img"));
			pricebutton.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
		} else if (theme.optInt("typ", -1) == 2) {

			name.setText(theme.optString("sd"));
			info.setVisibility(View.GONE);
			setAvatar(avatar, theme.optString("li"));
			pricebutton.setVisibility(View.VISIBLE);
			pricebutton.setBackgroundColor(App.getPrimaryThemeHex(v
					.getContext()));
			pricebutton.setText(getPriceText(v.getContext(), theme));
			arrow.setVisibility(View.GONE);
		}
	}

	private static CharSequence getPriceText(Context c, JSONObject theme) {
		// A blank "iap" attribute marks a theme with no in-app purchase. It reads FREE while ads
		// are active and Apply otherwise.
		if (BrasatoUtils.isBlankStringAttribute(theme, "iap")) {
			return AdsActivity.hasAds(c) ? "FREE" : "Apply";
		} else {
			// A non-blank renewal date always gives Apply. Without one, the label is Apply only if
			// this theme id was bought, and Buy otherwise.
			return BrasatoUtils.isBlankString(UsersStore.renewal_dt) ? ThemeStore
					.isThemePurchased(c, theme.optString("i")) ? "Apply"
							: "Buy" : "Apply";
		}
	}

	private static void setAvatar(ImageView avatar, String value) {
		// A blank value hides the avatar instead of loading it. Otherwise the avatar is shown and
		// loaded cut to a circle.
		if (BrasatoUtils.isBlankString(value)) {
			avatar.setVisibility(View.GONE);
		} else {
			avatar.setVisibility(View.VISIBLE);
			CustUrlImageViewHelper.setCircleCutUrlDrawable(avatar, value);
		}
	}

}
