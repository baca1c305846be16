/*
 * Shows one full-size image in a fragment: a remote URL loaded with Picasso, or a drawable
 * resource when no URL is set. newInstance stores the URL both in a field and in the arguments
 * bundle, and onCreate reads it back from the arguments. onCreateView then builds a plain
 * ImageView that fills its parent and center-crops the picture. themeJson is assigned by
 * newInstance but is not read here.
 */
package app.theme.ui;

import com.squareup.picasso.Picasso;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class ThemeImageFragment extends Fragment {
    String imageUrl;
    int imageRes;
    JSONObject themeJson;

    public ThemeImageFragment() {
    }

    /**
     * The URL is also kept in the arguments so it survives recreation by the system; the other
     * fields are set directly and are lost then; imageRes then stays 0.
     */
    static public ThemeImageFragment newInstance(String url, JSONObject themejson) {
        ThemeImageFragment themeImageFragment = new ThemeImageFragment();
        themeImageFragment.imageUrl = url;
        themeImageFragment.themeJson = themejson;
        Bundle args = new Bundle();
        args.putString("imageUrl", url);
        themeImageFragment.setArguments(args);
        return themeImageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The field is passed as the default, so arguments without the key keep whatever
            // newInstance assigned.
            imageUrl = getArguments().getString("imageUrl", imageUrl);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView ip = new ImageView(getActivity());
        if (this.imageUrl!=null) {
            Picasso.with(getActivity())
                    .load(imageUrl)
                    .into(ip);
        }
        else {
            // Only reached when there is no URL; imageRes is a package-private field that stays 0
            // unless other code in the package sets it.
            ip.setImageResource(imageRes);
        }
            ip.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ip.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return ip;
    }

}
