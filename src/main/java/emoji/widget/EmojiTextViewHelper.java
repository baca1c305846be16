/*
 * Adds or removes emoji processing on a TextView by keeping an EmojiInputFilter in its filter
 * array and wrapping its TransformationMethod in an EmojiTransformationMethod. Each public method
 * delegates to the one HelperBase chosen in the constructor. TransformingHelper applies changes
 * directly; GatedHelper, chosen when expectInitializedEmoji is false, passes calls through only
 * once EmojiCompat is configured and until then just records the enabled flag. Callers route
 * setFilters arrays through filter and call refreshTransformation after setAllCaps changes so the
 * view keeps the matching filter and transformation.
 */
package emoji.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import util.Preconditions;

public final class EmojiTextViewHelper {

    // never null
    private final HelperBase mHelper;

    /**
     * @param textView the {@link TextView} instance to attach, cannot be {@code null}
     * @param expectInitializedEmoji when {@code false} the helper does nothing while
     *                               EmojiCompat is not configured
     */
    public EmojiTextViewHelper(TextView textView, boolean expectInitializedEmoji) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        // A false flag means EmojiCompat may not be set up yet, so the gated helper checks its
        // configuration on every call.
        if (!expectInitializedEmoji) {
            mHelper = new GatedHelper(textView);
        } else  {
            mHelper = new TransformingHelper(textView);
        }
    }

    /**
     * Wraps {@link android.widget.TextView#setFilters(InputFilter[])} operation.
     * @param filters {@code InputFilter} passed to {@code TextView}
     * @return an {@code InputFilter} array with the {@link EmojiInputFilter} added or removed
     * depending on the enabled state
     */
    public InputFilter[] filter(InputFilter[] filters) {
        // The returned array is what the caller should pass on to TextView.setFilters.
        return mHelper.filter(filters);
    }

    /**
     * Refresh the TransformationMethod on the TextView. Use after the argument for
     * setAllCaps has changed.
     *
     * @param allCapsChanged pass true if the TextView#setAllCaps was called with a different
     *                       argument compared to the previous call
     */
    public void refreshTransformation(boolean allCapsChanged) {
        mHelper.refreshTransformation(allCapsChanged);
    }

    /**
     * @param enabled when {@code false} emoji processing is removed from the TextView
     */
    public void setEnabled(boolean enabled) {
        mHelper.setEnabled(enabled);
    }

    abstract static class HelperBase {
        abstract InputFilter[] filter(InputFilter[] filters);

        abstract void refreshTransformation(boolean allCapsChanged);

        abstract void setEnabled(boolean enabled);
    }

    /**
     * Enabled starts true; the single emojiFilter instance is later found by identity, so each
     * helper adds its own filter at most once.
     */
    private static class TransformingHelper extends HelperBase {
        private final TextView textView;
        private boolean enabled;
        private final EmojiInputFilter emojiFilter;

        TransformingHelper(TextView textView) {
            this.textView = textView;
            enabled = true;
            emojiFilter = new EmojiInputFilter(textView);
        }

        /**
         * If this helper's filter is already present the same array is returned; otherwise a copy
         * with the filter appended, e.g. [A, B] becomes [A, B, emoji].
         */
        private InputFilter[] addFilter(InputFilter[] filters) {
            for (int i = 0, length = filters.length; i < length; i++) {
                if (filters[i] == emojiFilter) {
                    return filters;
                }
            }

            final InputFilter[] newArray = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newArray, 0, filters.length);
            newArray[filters.length] = emojiFilter;

            return newArray;
        }

        /**
         * Uses instanceof rather than identity, so EmojiInputFilter instances from any source are
         * found, keyed by their array index.
         */
        private SparseArray<InputFilter> findEmojiFilters(final InputFilter[] filters) {
            SparseArray<InputFilter> indices = new SparseArray<>(1);

            for (int i = 0; i < filters.length; i++) {
                final InputFilter filter = filters[i];
                if (filter instanceof EmojiInputFilter) {
                    indices.put(i, filter);
                }
            }

            return indices;
        }

        /**
         * It removes all EmojiInputFilter from a filter array.
         * @param filters array contains EmojiInputFilter
         * @return InputFilter array not containing EmojiInputFilter
         */
        private InputFilter[] removeEmojiFilters(final InputFilter[] filters) {
            // For [A, E1, B, E2] the emoji indices are {1, 3}, so the new array has length 4 - 2 =
            // 2 and holds [A, B]; with no emoji filters the input array itself is returned.
            final SparseArray<InputFilter> emojiFilters = findEmojiFilters(filters);
            if (emojiFilters.size() == 0) {
                return filters;
            }

            final int length = filters.length;
            final InputFilter[] newFilters = new InputFilter[filters.length - emojiFilters.size()];
            int newFilterIndex = 0;
            for (int i = 0; i < length; i++) {
                // A negative result means index i holds no emoji filter, so that entry is kept in
                // order.
                final int index = emojiFilters.indexOfKey(i);
                if (index < 0) { // not in the list of indices
                    newFilters[newFilterIndex] = filters[i];
                    newFilterIndex++;
                }
            }

            return newFilters;
        }

        /**
         * Restores the transformation that the emoji wrapper held; any other transformation,
         * including null, is returned unchanged.
         */
        private TransformationMethod unwrapTransformation(TransformationMethod transformation) {
            if (transformation instanceof EmojiTransformationMethod) {
                return ((EmojiTransformationMethod) transformation).getOriginalTransformationMethod();
            }
            return transformation;
        }

        private void updateFilters() {
            final InputFilter[] filters = textView.getFilters();
            // Passing the view's current filters back through filter applies the current enabled
            // state to them.
            textView.setFilters(filter(filters));
        }

        /**
         * An already wrapped transformation is returned as is to avoid double wrapping, and a
         * password transformation is never wrapped, so password fields get no emoji
         * transformation.
         */
        private TransformationMethod wrapTransformation(TransformationMethod transformation) {
            if (transformation instanceof EmojiTransformationMethod) {
                return transformation;
            }
            if (transformation instanceof PasswordTransformationMethod) {
                return transformation;
            }
            return new EmojiTransformationMethod(transformation);
        }

        @Override
        InputFilter[] filter(InputFilter[] filters) {
            // When disabled every EmojiInputFilter is removed; when enabled only this helper's own
            // filter is added.
            if (!enabled) {
                return removeEmojiFilters(filters);
            }
            return addFilter(filters);
        }

        @Override
        void refreshTransformation(boolean allCapsChanged) {
            // setAllCaps can install a new transformation method, so the current one is rewrapped
            // or unwrapped only when the caller reports such a change.
            if (allCapsChanged) {
                updateTransformation();
            }
        }

        /**
         * @param enabled when {@code false} emoji filters and transformation are removed
         */
        @Override
        void setEnabled(boolean enabled) {
            // The flag is set before both updates so the transformation and then the filters are
            // rebuilt for the new state.
            this.enabled = enabled;
            updateTransformation();
            updateFilters();
        }

        /**
         * Records the flag without touching the view, so the next filter or refreshTransformation
         * call applies it.
         */
        void setEnabledState(final boolean enabled) {
            this.enabled = enabled;
        }

        void updateTransformation() {
            final TransformationMethod transformation =
                    transformationFor(textView.getTransformationMethod());
            textView.setTransformationMethod(transformation);
        }

        /**
         * Enabled wraps the given method and disabled unwraps it, so the TextView always matches
         * the flag.
         */
        TransformationMethod transformationFor(final TransformationMethod method) {
            if (enabled) {
                return wrapTransformation(method);
            } else {
                return unwrapTransformation(method);
            }
        }
    }

    /**
     * Wraps a TransformingHelper and forwards to it only while EmojiCompat is configured.
     */
    private static class GatedHelper extends HelperBase {
        private final TransformingHelper textViewHelper;

        GatedHelper(final TextView textView) {
            textViewHelper = new TransformingHelper(textView);
        }

        private boolean isEmojiUnavailable() {
            // EmojiCompat reports itself unconfigured until its init has been called, and every
            // call in this helper checks this first.
            return !EmojiCompat.isConfigured();
        }

        @Override
        InputFilter[] filter(final InputFilter[] filters) {
            if (isEmojiUnavailable()) {
                // Filters are left untouched while EmojiCompat cannot process text.
                return filters;
            }
            return textViewHelper.filter(filters);
        }

        @Override
        void refreshTransformation(final boolean allCapsChanged) {
            if (isEmojiUnavailable()) {
                return;
            }
            textViewHelper.refreshTransformation(allCapsChanged);
        }

        @Override
        void setEnabled(final boolean enabled) {
            if (isEmojiUnavailable()) {
                // Only the flag is stored, so the state takes effect through later calls once
                // EmojiCompat is configured.
                textViewHelper.setEnabledState(enabled);
            } else {
                textViewHelper.setEnabled(enabled);
            }
        }
    }
}
