/*
 * Callback with no arguments, run when an edit field's text changes.
 */
package com.dalvadex.common.ui.widget.listener;

public interface EditTextChangedListener {
    void onEditTextChanged();
}
