package emoji.widget;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import util.Preconditions;

/** Helper for {@code EditText}
 *
 */
public final class EmojiEditTextHelper {

    // never null
    private final HelperBase mHelper;
    private int mMaxEmojiCount = Integer.MAX_VALUE;
    private int mEmojiReplaceStrategy = 0;

    /**
     * @param editText the {@link EditText} instance to attach, cannot be {@code null}
     * @param expectInitializedEmoji when {@code true} typed text is processed even if
     *                               EmojiCompat is not configured
     */
    public EmojiEditTextHelper(EditText editText, boolean expectInitializedEmoji) {
        // Construction attaches a new watcher to the EditText, so one helper should be made per
        // EditText.
        Preconditions.checkNotNull(editText, "editText cannot be null");
        mHelper = new EnabledHelper(editText, expectInitializedEmoji);
    }

    /**
     * Use with {@link EditText#setKeyListener}.
     *
     * @param keyListener {@link KeyListener} instance to be wrapped, {@code null} value is
     *                                       allowed
     * @return wrapped {@link KeyListener} instance, otherwise passed {@code keyListener}
     */
    public KeyListener wrapKeyListener(KeyListener keyListener) {
        return mHelper.wrapKeyListener(keyListener);
    }

    /**
     * Wraps {@link android.widget.EditText}'s {@link InputConnection} {@code inputConnection}.
     *
     * @param inputConnection {@link InputConnection} instance to be wrapped. {@code null}
     *                                               value is allowed
     * @param outAttrs        {@code EditorInfo} instance passed with {@code onCreateInputConnection}
     * @return wrapped {@code InputConnection} instance, or {@code null} for a {@code null} input
     */
    public InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo outAttrs) {
        // The null check lives here, so helper implementations may assume a non-null connection.
        if (inputConnection == null) {
            return null;
        }
        return mHelper.wrapInputConnection(inputConnection, outAttrs);
    }

    /**
     * Enables or disables emoji processing of the typed text.
     *
     * @param enabled when true typed text is processed
     */
    public void setEnabled(boolean enabled) {
        // Only typed-text processing is toggled; key listeners and input connections already
        // wrapped stay wrapped.
        mHelper.setEnabled(enabled);
    }

    abstract static class HelperBase {
        HelperBase() {
        }

        abstract KeyListener wrapKeyListener(KeyListener keyListener);

        abstract InputConnection wrapInputConnection(
                final InputConnection inputConnection,
                final EditorInfo outAttrs);

        abstract void setEnabled(boolean enabled);
    }

    private static class EnabledHelper extends HelperBase {
        private final EditText mEditText;
        private final EmojiTextWatcher mTextWatcher;

        EnabledHelper(EditText editText, boolean expectInitializedEmoji) {
            mEditText = editText;
            mTextWatcher = new EmojiTextWatcher(mEditText, expectInitializedEmoji);
            mEditText.addTextChangedListener(mTextWatcher);
            mEditText.setEditableFactory(EmojiEditableFactory.getInstance());
        }

        @Override
        KeyListener wrapKeyListener(KeyListener keyListener) {
            // An already-wrapped listener is returned as is, so repeated calls never stack
            // wrappers.
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            }
            if (keyListener == null) {
                return null;
            }
            if (keyListener instanceof NumberKeyListener) {
                // Don't wrap NumberKeyListener and its subclasses. They restrict what you can
                // type.
                // (DigitsKeyListener, DateKeyListener, TimeKeyListener, DateTimeKeyListener)
                return keyListener;
            }
            return new EmojiKeyListener(keyListener);
        }

        @Override
        InputConnection wrapInputConnection(InputConnection inputConnection,
                EditorInfo outAttrs) {
            // An already-wrapped connection is returned as is, so repeated calls never stack
            // wrappers.
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            }
            return new EmojiInputConnection(mEditText, inputConnection, outAttrs);
        }

        @Override
        void setEnabled(boolean enabled) {
            mTextWatcher.setEnabled(enabled);
        }
    }

}
