/*
 * AlertDialog.Builder whose setTitle tints the whole title with the theme's primary color, which
 * it reads from the builder's context. It does this by wrapping the title in a SpannableString
 * that carries a ForegroundColorSpan. Plain strings and other character sequences both end up
 * fully covered by the span; create adds nothing to the superclass.
 */
package app.common;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AlertDialog;

import com.renlavel.ui.ThemeColors;

public class ColoredTitleBuilder extends AlertDialog.Builder {
    public ColoredTitleBuilder(Context context) {
        super(context);
    }

    @Override // androidx.appcompat.app.AlertDialog.Builder
    public AlertDialog create() {
        return super.create();
    }

    @Override // androidx.appcompat.app.AlertDialog.Builder
    public AlertDialog.Builder setTitle(CharSequence charSequence) {
        return super.setTitle(toSpannableString(charSequence));
    }

    /**
     * Both branches build the same span over 0..length; an empty title gets a zero-length span.
     */
    SpannableString toSpannableString(CharSequence charSequence) {
        // A CharSequence that is not a String, such as a Spanned title, keeps its own spans.
        if (charSequence instanceof String) {
            return colorize((String) charSequence);
        }
        SpannableString spannableString = new SpannableString(charSequence);
        spannableString.setSpan(new ForegroundColorSpan(ThemeColors.getPrimaryColor(getContext())), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    SpannableString colorize(String str) {
        SpannableString spannableString = new SpannableString(str);
        // The span covers the whole title.
        spannableString.setSpan(new ForegroundColorSpan(ThemeColors.getPrimaryColor(getContext())), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
