/*
 * Collects a withdrawal request from one game account to a bank account and sends it to the
 * server. The argument bundle carries the game list as JSON. It fills the game spinner, while the
 * bank spinner gets its entries outside this code. The saved name and account are filled in from
 * preferences. The button runs checkInput, which sets amount. If that passes, a confirmation
 * dialog opens, and its OK button calls ParseApi.submitWithdraw. onEvent then reports the outcome,
 * and on success it saves the name and account for next time.
 */
package com.pelroria.topup.ui.withdraw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.parse.ParseConfig;
import com.pelroria.topup.ApplicationConstant;
import com.pelroria.topup.R;
import com.pelroria.topup.bus.EventType;
import com.pelroria.topup.model.Games;
import com.pelroria.topup.service.ParseApi;
import com.pelroria.topup.ui.AbstractDialogFragment;
import com.pelroria.topup.utils.Logger;
import com.pelroria.topup.utils.preferences.PreferenceStorage;
import com.pelroria.topup.view.GamesUsernameAdapter;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for the withdraw button and as the selection listener for the game
 * spinner.
 */
public class WithdrawDialogFragment extends AbstractDialogFragment implements View.OnClickListener, Spinner.OnItemSelectedListener {

    /**
     * A null list puts no JSON under the key, so the later Bundle.getString returns null for it.
     */
    public static WithdrawDialogFragment newInstance(List<Games> game) {
        WithdrawDialogFragment fragment = new WithdrawDialogFragment();
        Bundle extra = new Bundle();
        if (game != null) {
            extra.putString(EXTRA_GAME, Games.toJsonList(game));
        }
        fragment.setArguments(extra);
        return fragment;
    }

    private static final String EXTRA_GAME = "WithdrawDialogFragment.Game";
    Spinner bankSpinner, gameSpinner;
    EditText nameInput, amountInput, accountInput;
    List<Games> game;
    /**
     * Set by onItemSelected from the game list at the spinner position, and read by checkInput,
     * the confirmation text and the submit call.
     */
    Games mSelectedGames;

    /**
     * Read once when the fragment is constructed, from the Parse config currently held, with 50
     * when the key is absent; amounts below it are rejected.
     */
    final int withdrawLimit = ParseConfig.getCurrentConfig().getInt("withdrawLimit", 50);
    /**
     * Set only by a passing checkInput and then used by the confirmation text and the submit call.
     */
    int amount;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_fragment_withdraw, container, false);
        bankSpinner = root.findViewById(R.id.withdraw_bank);
        bankSpinner.setSelection(0);
        nameInput = root.findViewById(R.id.withdraw_name);
        amountInput = root.findViewById(R.id.withdraw_amount);
        accountInput = root.findViewById(R.id.withdraw_account);
        gameSpinner = root.findViewById(R.id.withdraw_game);
        gameSpinner.setOnItemSelectedListener(this);
        root.findViewById(R.id.withdraw_btn).setOnClickListener(this);
        return root;
    }

    @Override
    public int getDialogTitle() {
        return R.string.btn_withdraw;
    }

    @Override
    public void onEvent(boolean success, EventType eventType, long timeLeft, String errorMessage) {
        switch (eventType) {
            case WITHDRAW:
                if (success) {
                    // store name, account
                    try {
                        // The saved pair is what onViewCreated puts into the inputs the next time
                        // this dialog opens. A failure while saving is only logged and does not
                        // stop the success dialog.
                        PreferenceStorage.INSTANCE.setWithdrawInformation(nameInput.getText().toString(), accountInput.getText().toString());
                    } catch (NullPointerException npe) {
                        Logger.error(WithdrawDialogFragment.class.getSimpleName(), npe.getMessage(), npe);
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(R.string.dialog_withdraw_title);
                    alertDialogBuilder.setMessage(R.string.dialog_request_success_content);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissAllowingStateLoss();
                        }
                    });
                    mAlertDialog = alertDialogBuilder.create();
                    mAlertDialog.show();
                } else {
                    // A timeLeft of -1 marks a plain failure. Any other value is a remaining wait
                    // in milliseconds.
                    if (timeLeft == -1) {
                        // error
                        showErrorDialog(errorMessage);
                    } else {
                        hideAlertDialog();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle(R.string.dialot_time_left_title);
                        // With timeLeft 45000 the message shows 45 seconds, next to the withdraw
                        // attempt interval converted to whole minutes.
                        alertDialogBuilder.setMessage(getString(R.string.dialot_time_left_content,
                                TimeUnit.MILLISECONDS.toMinutes(ApplicationConstant.DEFAULT_WITHDRAW_ATTEMPT),
                                TimeUnit.MILLISECONDS.toSeconds(timeLeft)));
                        alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
                        mAlertDialog = alertDialogBuilder.create();
                        mAlertDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle == null) {
            dismissAllowingStateLoss();
        } else {
            game = Games.fromJsonList(bundle.getString(EXTRA_GAME));
            if (game == null) {
                dismissAllowingStateLoss();
            }
            gameSpinner.setAdapter(new GamesUsernameAdapter(game));
            gameSpinner.setSelection(0);
            nameInput.setText(PreferenceStorage.INSTANCE.getWithdrawName());
            accountInput.setText(PreferenceStorage.INSTANCE.getWithdrawAccount());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdraw_btn:
                // After checkInput passes, the request goes ahead only if the selected bank item
                // is a String. Otherwise the click does nothing more.
                if (checkInput()) {
                    hideKeyboard(v);
                    Object object = bankSpinner.getSelectedItem();
                    if (object != null && object instanceof String) {
                        final String bankName = (String) object;
                        hideAlertDialog();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle(R.string.dialog_withdraw_title);
                        alertDialogBuilder.setMessage(getString(
                                R.string.dialog_withdraw_content,
                                amount,
                                mSelectedGames.getGameName(),
                                mSelectedGames.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName(),
                                bankName,
                                accountInput.getText().toString()));
                        alertDialogBuilder.setCancelable(false);
                        // The request is sent only from the confirmation dialog's OK button, using
                        // the amount parsed by checkInput and the name and account text as they
                        // are now.
                        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    showProgressDialog(R.string.status_submit);
                                    ParseApi.INSTANCE.submitWithdraw(amount,
                                            mSelectedGames,
                                            nameInput.getText().toString(),
                                            bankName,
                                            accountInput.getText().toString());
                                } catch (Exception e) {
                                    // A synchronous failure of the submit call closes the progress
                                    // dialog here. Results that come later arrive through onEvent.
                                    hideProgressDialog();
                                    Logger.error(WithdrawDialogFragment.class.getSimpleName(), e.getMessage(), e);
                                }
                            }
                        });
                        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
                        mAlertDialog = alertDialogBuilder.create();
                        mAlertDialog.show();
                    }
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Checks in a fixed order: amount, name, account, then game. It stops at the first failure.
     * Every failure after the amount checks marks the field or shows a dialog and reaches the
     * final return false.
     */
    private boolean checkInput() {
        if (getActivity() == null || isRemoving()) {
            return false;
        }

        // Old errors and focus are cleared, so only the current failure is marked.
        amountInput.setError(null);
        amountInput.clearFocus();
        nameInput.setError(null);
        nameInput.clearFocus();
        accountInput.setError(null);
        accountInput.clearFocus();
        if (TextUtils.isEmpty(amountInput.getText())) {
            amountInput.setError(getString(R.string.error_amount));
            amountInput.requestFocus();
            return false;
        } else {
            try {
                // Text such as "abc", or a value past int range, throws NumberFormatException and
                // is reported as an invalid amount.
                amount = Integer.parseInt(amountInput.getText().toString());
                if (amount <= 0) {
                    amountInput.setError(getString(R.string.error_amount));
                    amountInput.requestFocus();
                    return false;
                }
                // With the default limit of 50, an input of 49 is rejected and 50 passes.
                if (amount < withdrawLimit) {
                    amountInput.setError(getString(R.string.error_withdraw_limit, withdrawLimit));
                    amountInput.requestFocus();
                    return false;
                }
            } catch (NumberFormatException | NullPointerException e) {
                amountInput.setError(getString(R.string.error_amount));
                amountInput.requestFocus();
                return false;
            }
        } if (TextUtils.isEmpty(nameInput.getText())) {
            nameInput.setError(getString(R.string.error_name));
            nameInput.requestFocus();
        } else if (TextUtils.isEmpty(accountInput.getText())) {
            accountInput.setError(getString(R.string.error_bank));
            accountInput.requestFocus();
        } else if (mSelectedGames == null) {
            hideAlertDialog();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(getString(R.string.dialog_select_game_content));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
            mAlertDialog = alertDialogBuilder.create();
            mAlertDialog.show();
        } else {
            return true;
        }
        return false;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            mSelectedGames = game.get(position);
        } catch (Exception e) {
            Logger.error(WithdrawDialogFragment.class.getSimpleName(), e.getMessage(), e);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
