/*
 * Wraps the input connection the keyboard talks to, so that a one-character backspace before the
 * cursor is replayed as a DEL down and up pair through sendKeyEvent and reaches key listeners as a
 * real key would; every other delete passes through unchanged.
 */
package com.app.lottery.live.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * A number box whose soft-keyboard backspace also arrives as a DEL key event, so the key listener
 * that moves focus back from an empty box sees it (soft keyboards delete text without one).
 */
public class ExtendedEditText extends EditText {

    public ExtendedEditText(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new InputConnectionWrapper(super.onCreateInputConnection(outAttrs), true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (beforeLength == 1 && afterLength == 0) {
                    // Reports success only when both key events were sent; the up event is not
                    // sent if sending the down event fails.
                    return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                            && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
