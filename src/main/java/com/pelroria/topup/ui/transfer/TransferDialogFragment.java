/*
 * Collects a game-credit transfer between two of the user's game accounts, or to another user's
 * account name, and sends it to the server. The argument bundle carries the game list as JSON. It
 * fills both spinners, and their selection callbacks keep the chosen source and target in fields.
 * The button runs checkInput, which sets amount. If that passes, a confirmation dialog opens, and
 * its OK button calls ParseApi.submitTransfer. The outcome comes back later through onEvent, which
 * shows a success, error or wait dialog.
 */
package com.pelroria.topup.ui.transfer;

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
import android.widget.TableRow;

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
import com.pelroria.topup.view.GamesUsernameWithOthersAdapter;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for the transfer button and as the selection listener for both
 * spinners, so each callback switches on the view id.
 */
public class TransferDialogFragment extends AbstractDialogFragment implements View.OnClickListener, Spinner.OnItemSelectedListener {
    private static final String EXTRA_GAME = "WithdrawDialogFragment.Game";
    /**
     * A null list puts no JSON under the key, so the later Bundle.getString returns null for it.
     */
    public static TransferDialogFragment newInstance(List<Games> game) {
        TransferDialogFragment fragment = new TransferDialogFragment();
        Bundle extra = new Bundle();
        if (game != null) {
            extra.putString(EXTRA_GAME, Games.toJsonList(game));
        }
        fragment.setArguments(extra);
        return fragment;
    }

    Spinner fromGameSpinner, toGameSpinner;
    EditText amountInput, mOtherInput;
    /**
     * Indexes both spinners: from-spinner positions and in-list to-spinner positions map straight
     * into this list.
     */
    List<Games> game;
    /**
     * mSelectedToGames is null while the to-spinner is on an entry past the game list, or before
     * any selection.
     */
    Games mSelectedFromGames, mSelectedToGames;
    TableRow mOtherTableRow;

    /**
     * Read once when the fragment is constructed, from the Parse config currently held, with 20
     * when the key is absent; amounts below it are rejected.
     */
    final int transferLimit = ParseConfig.getCurrentConfig().getInt("transferLimit", 20);
    /**
     * Set only by a passing checkInput and then read by the confirmation text and submitTransfer,
     * so the typed text is parsed once per button press.
     */
    int amount;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_fragment_transfer, container, false);
        fromGameSpinner = root.findViewById(R.id.transfer_from_game);
        toGameSpinner = root.findViewById(R.id.transfer_to_game);
        amountInput = root.findViewById(R.id.transfer_amount);
        // Both spinners share this listener; onItemSelected tells them apart by parent id.
        fromGameSpinner.setOnItemSelectedListener(this);
        toGameSpinner.setOnItemSelectedListener(this);
        root.findViewById(R.id.transfer_btn).setOnClickListener(this);
        mOtherTableRow = root.findViewById(R.id.transfer_other_container);
        mOtherInput = root.findViewById(R.id.transfer_other_game_input);
        return root;
    }

    @Override
    public int getDialogTitle() {
        return R.string.btn_transfer;
    }

    @Override
    public void onEvent(boolean success, EventType eventType, long timeLeft, String errorMessage) {
        switch (eventType) {
            case TRANSFER:
                if (success) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(R.string.dialog_transfer_title);
                    alertDialogBuilder.setMessage(R.string.dialog_request_success_content);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissAllowingStateLoss();
                        }
                    });
                    // Stored in mAlertDialog so that hideAlertDialog can close it before the next
                    // dialog opens.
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
                        // With timeLeft 90000 the message shows 90 seconds, next to the attempt
                        // interval converted to whole minutes.
                        alertDialogBuilder.setMessage(getString(R.string.dialot_time_left_content,
                                TimeUnit.MILLISECONDS.toMinutes(ApplicationConstant.DEFAULT_TRANSFER_ATTEMPT),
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
            // The same JSON is decoded a second time to feed the to-spinner adapter, which also
            // lists an entry for another user's name.
            List<Games> toGame = Games.fromJsonList(bundle.getString(EXTRA_GAME));
            if (game == null) {
                dismissAllowingStateLoss();
            }
            fromGameSpinner.setAdapter(new GamesUsernameAdapter(game));
            fromGameSpinner.setSelection(0);
            toGameSpinner.setAdapter(new GamesUsernameWithOthersAdapter(toGame));
            toGameSpinner.setSelection(0);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transfer_btn:
                // Nothing is sent on click. The request is sent only from the confirmation
                // dialog's OK button.
                if (checkInput()) {
                    hideKeyboard(v);
                    String inputUserName;
                    if (mSelectedToGames != null) {
                        // The target name shown is the chosen game's login prefix joined to the
                        // stored user name, or the typed name when the other-user entry is
                        // selected.
                        inputUserName  = mSelectedToGames.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName();
                    } else {
                        inputUserName = mOtherInput.getText().toString();
                    }
                    hideAlertDialog();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(R.string.dialog_transfer_title);
                    alertDialogBuilder.setMessage(getString(
                            R.string.dialog_transfer_content,
                            amount,
                            mSelectedFromGames.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName(),
                            inputUserName));
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                showProgressDialog(R.string.status_submit);
                                // A null target game together with the typed name means a transfer
                                // to another user. The typed name is sent only while that input
                                // view is visible.
                                ParseApi.INSTANCE.submitTransfer(amount, mSelectedFromGames,
                                        mSelectedToGames,
                                            mOtherInput.getVisibility() == View.VISIBLE && mOtherInput.getText() != null
                                                    ? mOtherInput.getText().toString() : null);
                            } catch (Exception e) {
                                // A synchronous failure of the submit call closes the progress
                                // dialog here. Results that come later arrive through onEvent.
                                hideProgressDialog();
                                Logger.error(TransferDialogFragment.class.getSimpleName(), e.getMessage(), e);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
                    mAlertDialog = alertDialogBuilder.create();
                    mAlertDialog.show();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Checks in a fixed order: amount, then source game, then target. It stops at the first
     * failure and shows an inline error or a dialog. Returns false while the fragment has no
     * activity or is being removed.
     */
    private boolean checkInput() {
        if (getActivity() == null || isRemoving()) {
            return false;
        }

        // Stale errors and focus from the previous press are cleared first, so only the current
        // failure is marked.
        amountInput.setError(null);
        amountInput.clearFocus();
        mOtherInput.setError(null);
        mOtherInput.clearFocus();
        hideAlertDialog();
        if (TextUtils.isEmpty(amountInput.getText())) {
            amountInput.setError(getString(R.string.error_amount));
            amountInput.requestFocus();
            return false;
        } else {
            try {
                // Text such as "abc", or a value past int range such as "99999999999", throws
                // NumberFormatException and is reported as an invalid amount.
                amount = Integer.parseInt(amountInput.getText().toString());
                if (amount <= 0) {
                    amountInput.setError(getString(R.string.error_amount));
                    amountInput.requestFocus();
                    return false;
                }
                // With the default limit of 20, an input of 15 is rejected and 20 passes.
                if (amount < transferLimit) {
                    amountInput.setError(getString(R.string.error_transfer_limit, transferLimit));
                    amountInput.requestFocus();
                    return false;
                }
            } catch (NumberFormatException | NullPointerException e) {
                amountInput.setError(getString(R.string.error_amount));
                amountInput.requestFocus();
                return false;
            }
        } if (mSelectedFromGames == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(getString(R.string.dialog_select_game_from_content));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
            mAlertDialog = alertDialogBuilder.create();
            mAlertDialog.show();
        } else {
            // A visible other-user row means the other-user entry is selected, so the typed name
            // is required instead of a target game.
            if (mOtherTableRow.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(mOtherInput.getText().toString())) {
                    mOtherInput.setError(getString(R.string.error_other_username));
                    mOtherInput.requestFocus();
                    return false;
                } else {
                    // Rejects sending to the source account itself, ignoring case: with prefix
                    // "ab" and user "joe", typing "ABJOE" fails.
                    if ((mSelectedFromGames.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName()).equalsIgnoreCase(mOtherInput.getText().toString())) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setMessage(getString(R.string.dialog_select_game_error));
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
                        mAlertDialog = alertDialogBuilder.create();
                        mAlertDialog.show();
                        return false;
                    }
                    return true;
                }
            } else if (mSelectedToGames == null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage(getString(R.string.dialog_select_game_to_content));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
                mAlertDialog = alertDialogBuilder.create();
                mAlertDialog.show();
                return false;
            } else if (mSelectedFromGames.equals(mSelectedToGames)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage(getString(R.string.dialog_select_game_error));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
                mAlertDialog = alertDialogBuilder.create();
                mAlertDialog.show();
                return false;
            } else {
                return true;
            }
        }

        return false;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (parent.getId()) {
                case R.id.transfer_from_game:
                    mSelectedFromGames = game.get(position);
                    break;
                case R.id.transfer_to_game:
                    // positions past the game list are the "other user" entry
                    if (position > game.size() - 1) {
                        mOtherTableRow.setVisibility(View.VISIBLE);
                        mSelectedToGames = null;
                    } else {
                        mOtherTableRow.setVisibility(View.GONE);
                        mSelectedToGames = game.get(position);
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.error(TransferDialogFragment.class.getSimpleName(), e.getMessage(), e);
        }

    }

    /**
     * Left empty, so the last chosen games stay in the fields.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
