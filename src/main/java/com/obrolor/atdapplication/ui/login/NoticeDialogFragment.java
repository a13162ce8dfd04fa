/*
 * Shows a notice after a successful sign-up and, when the user taps continue, replaces the current
 * screen with the company sign-up form. The signed-in user is carried in the fragment arguments so
 * the dialog can be recreated. It is then copied field by field into the arguments of
 * SignUpCompanyFragment.
 */
package com.obrolor.atdapplication.ui.login;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.obrolor.atdapplication.R;

public class NoticeDialogFragment extends DialogFragment {
    /**
     * Set by the one-argument constructor, but onCreateDialog reassigns it from the arguments, and
     * that copy is the one the continue button uses.
     */
    LoggedInUserView loggedInUserView;

    /**
     * The fragment manager recreates the dialog (after a rotation, for example) with this constructor;
     * loggedInUserView comes back from the arguments.
     */
    public NoticeDialogFragment() {
    }

    /**
     * Stores the user as a Serializable argument under "loggedInUserView", the key onCreateDialog
     * reads back. A dialog built with the no-argument constructor needs that argument set before
     * it is shown, because requireArguments throws when there are none.
     */
    public NoticeDialogFragment(LoggedInUserView loggedInUserView) {
        this.loggedInUserView = loggedInUserView;
        Bundle bundle = new Bundle();
        bundle.putSerializable("loggedInUserView", loggedInUserView);
        setArguments(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        loggedInUserView = (LoggedInUserView) requireArguments().getSerializable("loggedInUserView");
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_notice, null);
        builder.setView(view)
                .setPositiveButton(R.string.button_continue, (dialog, id) -> {
                    dialog.dismiss();
                    goToSignupCompanyPage(loggedInUserView);
                });
        return builder.create();
    }

    private void goToSignupCompanyPage(LoggedInUserView loggedInUserView) {
        Fragment fragment = new SignUpCompanyFragment();
        Bundle bundle = new Bundle();
        // These five keys must match the ones SignUpCompanyFragment.onCreate reads. An int or long
        // key missing there would read as 0.
        bundle.putString("loggedInUserName", loggedInUserView.getUserName());
        bundle.putString("loggedInDisplayName", loggedInUserView.getDisplayName());
        bundle.putInt("loggedInUserType", loggedInUserView.getUserType());
        bundle.putLong("loggedInUserId", loggedInUserView.getUserId());
        bundle.putString("loggedInUserEmail", loggedInUserView.getEmail());

        fragment.setArguments(bundle);

        // Goes through the manager the dialog was shown on, which is SignUpUserFragment's parent
        // manager. addToBackStack lets back return to the user sign-up form.
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
