package com.pelroria.topup.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelroria.topup.R;
import com.pelroria.topup.bus.EventType;
import com.pelroria.topup.bus.RequestEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A dialog titled by getDialogTitle() that receives the bus's request outcomes while it is shown,
 * with helpers for its alert and progress dialogs.
 */
public abstract class AbstractDialogFragment extends DialogFragment {
    protected AlertDialog mAlertDialog;
    private ProgressDialog mProgressDialog;

    public abstract int getDialogTitle();

    /**
     * Called for each request outcome while the dialog is shown, after the progress dialog is
     * hidden. timeLeft is -1 for a plain failure, or the cooldown left in milliseconds.
     */
    public abstract void onEvent(boolean success, EventType eventType, long timeLeft, String errorMessage);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getDialogTitle());
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestEvent(RequestEvent event) {
        hideProgressDialog();
        onEvent(event.success, event.eventType, event.timeLeft, event.errorMessage);
    }

    protected void showErrorDialog(String message) {
        hideAlertDialog();
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_error_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        mAlertDialog.show();
    }

    protected void hideAlertDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    protected void showProgressDialog(int message) {
        hideProgressDialog();
        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(message), true, false);
    }

    protected void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Views with no action of their own do nothing.
     */
    public void onClick(View v) {
    }
}
