/*
 * Base fragment for edit screens that gives subclasses hideKeyboard, which dismisses the soft
 * keyboard using any view attached to the keyboard's window.
 */
package com.obrolor.atdapplication.base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

public class BaseEditFragment extends Fragment {

    protected void hideKeyboard(View v) {

        // Hides the keyboard for the given view's window, then for whichever view holds focus; a
        // detached fragment does nothing, and any exception, such as one from a null view, is
        // dropped.
        try {
            if (getActivity() != null) {
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
        }

    }
}
