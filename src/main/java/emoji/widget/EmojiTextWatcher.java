package emoji.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

// Watches text changes for EditText, sets the spans as the user edits emojis
final class EmojiTextWatcher implements TextWatcher {
    private final EditText editText;
    private EmojiCompat.InitCallback initCallback;
    private boolean enabled;
    private final boolean fallback;
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int emojiCount = 0;

    EmojiTextWatcher(EditText editText, boolean fallback) {
        this.editText = editText;
        this.fallback = fallback;
        enabled = true;
    }

    /**
     * One callback is created lazily and reused, so setEnabled can unregister the same object that
     * was registered.
     */
    private EmojiCompat.InitCallback getInitCallback() {
        if (initCallback == null) {
            initCallback = new EditTextInitCallback(editText);
        }
        return initCallback;
    }

    static void reprocess(EditText editText, int state) {
        // only a successfully loaded state (1) is processed
        if (state == 1) {
            // The view may have been collected (the weak reference gives null) or detached by the
            // time the callback runs.
            if (editText == null || !editText.isAttachedToWindow()) {
                return;
            }
            final Editable text = editText.getEditableText();
            // Selection is read before processing, which can replace spans over the text.
            final int selStart = Selection.getSelectionStart(text);
            final int selEnd = Selection.getSelectionEnd(text);

            EmojiCompat.get().process(text);
            // restore the selection after processing
            EmojiInputFilter.updateSelection(text, selStart, selEnd);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Layout previews in the editor skip processing.
        if (editText.isInEditMode()) {
            return;
        }
        if (shouldSkipProcessing()) {
            return;
        }
        // only process when text was not shortened
        final boolean canProcess = before <= count && charSequence instanceof Spannable;
        if (!canProcess) {
            return;
        }

        final int emojiMetadataLoadStrategy = EmojiCompat.get().getLoadState();
        switch (emojiMetadataLoadStrategy) {
            case 0:
            case 3:
                // still loading or not started: wait for initialization
                EmojiCompat.get().registerInitCallback(getInitCallback());
                break;
            default:
                // add emoji spans once loading succeeded
                if (emojiMetadataLoadStrategy == 1) {
                    final Spannable spannable = (Spannable) charSequence;
                    EmojiCompat.get()
                            .process(spannable, start, start + count, maxEmojiCount, emojiCount);
                }
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * @param enabled when {@code false} typed text is not processed; when turned on again
     *                the current text is reprocessed
     */
    public void setEnabled(boolean enabled) {
        // Repeated calls with the same value do nothing. Any change drops a pending init callback.
        if (this.enabled != enabled) {
            if (initCallback != null) {
                EmojiCompat.get().unregisterInitCallback(initCallback);
            }

            this.enabled = enabled;
            if (enabled) {
                // Turning processing back on reprocesses the whole text, since edits made while it
                // was off were never processed.
                reprocess(editText, EmojiCompat.get().getLoadState());
            }
        }
    }

    /**
     * Processing is skipped when disabled, or when EmojiCompat is not configured
     * and no fallback is expected.
     */
    private boolean shouldSkipProcessing() {
        return !enabled || (!fallback && !EmojiCompat.isConfigured());
    }

    private static class EditTextInitCallback extends EmojiCompat.InitCallback {
        private final Reference<EditText> editText;

        EditTextInitCallback(final EditText editText) {
            // Held weakly so a registration with the shared EmojiCompat instance does not keep the
            // EditText alive.
            this.editText = new WeakReference<>(editText);
        }

        /**
         * Run when EmojiCompat is loaded and ready for use.
         * reprocess once to apply emoji text spans
         */
        @Override
        public void onInitialized() {
            super.onInitialized();
            EmojiTextWatcher.reprocess(editText.get(), 1);
        }
    }
}
