/*
 * An edit-text preference whose dialog holds an auto-complete field offering the entries of
 * R.array.lasttime_dateformat_array. The field is created once in the constructor and reused each
 * time the dialog opens. onBindDialogView loads the current text into it and places it in the new
 * dialog view. onDialogClosed saves the typed value only on a positive close that the change
 * listener accepts.
 */
package com.quabevan.codybones;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

public class Cb_AutoCompleteDateFormatPreference extends Cb_EditTextPreference {
    private AutoCompleteTextView mEditText = null;

    // AutoCompleteTextView that shows its dropdown as soon as it gains focus
    public class InstantAutoComplete extends AutoCompleteTextView {
        public InstantAutoComplete(Context context) {
            super(context);
        }
        public InstantAutoComplete(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        public InstantAutoComplete(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onFocusChanged(boolean focused, int direction, Rect prev) {
            super.onFocusChanged(focused, direction, prev);
            // Filtering on focus with the current text opens the suggestion list without any
            // typing; because enoughToFilter returns true, even an empty field lists every entry.
            if (focused && this.getAdapter() != null) {
                this.performFiltering(getText(), 0);
            }
        }

        @Override
        public boolean enoughToFilter() {
            return true;
        }
    }

    public Cb_AutoCompleteDateFormatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Built from the preference's own attributes, so attributes given in XML for the
        // preference also apply to this field.
        mEditText = new InstantAutoComplete(context, attrs);

        // enoughToFilter is overridden to return true, so this threshold does not decide when
        // suggestions appear.
        mEditText.setThreshold(0);

        ArrayAdapter<CharSequence> autoCompleteTextViewAdapter = ArrayAdapter.createFromResource(context,
                R.array.lasttime_dateformat_array, android.R.layout.simple_dropdown_item_1line);
        mEditText.setAdapter(autoCompleteTextViewAdapter);
    }

    @Override
    protected void onBindDialogView(View view) {
        final AutoCompleteTextView editText = mEditText;

        editText.setText(getText());

        // The same field outlives each dialog, so it is taken out of the previous dialog's layout
        // first, because a View that has a parent cannot be added to another.
        ViewParent oldParent = editText.getParent();
        if (oldParent != view) {
            if (oldParent != null) {
                ((ViewGroup) oldParent).removeView(editText);
            }
            onAddEditTextToDialogView(view, editText);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            String value = mEditText.getText().toString();
            // callChangeListener lets a listener reject the value, in which case the stored text
            // stays as it was.
            if (callChangeListener(value)) {
                setText(value);
            }
        }
    }

}
