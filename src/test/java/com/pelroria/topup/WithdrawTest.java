/*
 * Drives withdrawals through the UI: one that succeeds, with its saved object and the name and
 * account prefilled on reopening, the input checks, an empty game list, and a save the backend
 * refuses. Each case sets the spinners before typing, and reads the backend's REST API to check
 * what was stored.
 */
package com.pelroria.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.DialogFragment;
import com.pelroria.topup.ui.withdraw.WithdrawDialogFragment;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Test;

public class WithdrawTest extends AppTest {
    /** Fills the dialog with the config's games (Star Legends sl_, Kingdom Raid kr_, Ocean Run or_). */
    DialogFragment fill(int game, String amount, int bank, String name, String account) {
        DialogFragment dialog = open(R.id.btn_withdraw, "withdraw");
        select(dialog, R.id.withdraw_game, game);
        select(dialog, R.id.withdraw_bank, bank);
        type(dialog, R.id.withdraw_amount, amount);
        type(dialog, R.id.withdraw_name, name);
        type(dialog, R.id.withdraw_account, account);
        return dialog;
    }

    @Test
    public void withdrawThenPrefilled() throws Exception {
        // The bank spinner shows the banks array, so position 2 selects this name.
        String bank = activity.getResources().getStringArray(R.array.banks)[2];
        click(fill(1, "60", 2, "Ann Lee", "123456"), R.id.withdraw_btn);
        assertEquals(activity.getString(R.string.dialog_withdraw_content, 60, "Kingdom Raid", "kr_" + userName, bank, "123456"),
                message(latestDialog()));
        AlertDialog success = confirm();
        assertEquals(activity.getString(R.string.dialog_request_success_content), message(success));
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        JSONObject withdraw = find("Withdraw", "login", "kr_" + userName).getJSONObject(0);
        assertEquals(60, withdraw.getInt("amount"));
        assertEquals("Kingdom Raid", withdraw.getString("game"));
        assertEquals("Ann Lee", withdraw.getString("name"));
        assertEquals(bank, withdraw.getString("bankName"));
        assertEquals("123456", withdraw.getString("account"));

        // Reopening after a success shows the name and account stored from that withdrawal.
        DialogFragment again = open(R.id.btn_withdraw, "withdraw");
        assertEquals("Ann Lee", input(again, R.id.withdraw_name).getText().toString());
        assertEquals("123456", input(again, R.id.withdraw_account).getText().toString());
    }

    /** Each check marks its field or shows its message, and no confirmation is asked. */
    @Test
    public void checksStopBadInput() {
        // 49 is one below the minimum of 50.
        DialogFragment dialog = fill(0, "49", 0, "Ann Lee", "123456");
        click(dialog, R.id.withdraw_btn);
        assertEquals(activity.getString(R.string.error_withdraw_limit, 50),
                String.valueOf(input(dialog, R.id.withdraw_amount).getError()));

        type(dialog, R.id.withdraw_amount, "50");
        type(dialog, R.id.withdraw_name, "");
        click(dialog, R.id.withdraw_btn);
        assertEquals(activity.getString(R.string.error_name), String.valueOf(input(dialog, R.id.withdraw_name).getError()));

        type(dialog, R.id.withdraw_name, "Ann Lee");
        type(dialog, R.id.withdraw_account, "");
        click(dialog, R.id.withdraw_btn);
        assertEquals(activity.getString(R.string.error_bank), String.valueOf(input(dialog, R.id.withdraw_account).getError()));
        // None of the field checks opened an alert.
        assertNull(latestDialog());

        // All fields are valid here, so only the missing game can stop the request.
        DialogFragment empty = WithdrawDialogFragment.newInstance(new ArrayList<>());
        empty.show(activity.getFragmentManager(), "empty");
        idle();
        type(empty, R.id.withdraw_amount, "50");
        type(empty, R.id.withdraw_name, "Ann Lee");
        type(empty, R.id.withdraw_account, "123456");
        click(empty, R.id.withdraw_btn);
        assertEquals(activity.getString(R.string.dialog_select_game_content), message(latestDialog()));
    }

    /** A save that the backend refuses shows its message, and nothing is remembered. */
    @Test
    public void refusedSaveShowsError() throws Exception {
        // Class-level permissions that let anyone do every operation on the Withdraw class.
        String open = "{\"find\":{\"*\":true},\"get\":{\"*\":true},\"count\":{\"*\":true},\"create\":{\"*\":true},"
                + "\"update\":{\"*\":true},\"delete\":{\"*\":true},\"addField\":{\"*\":true},\"protectedFields\":{\"*\":[]}}";
        // The same permissions with create open to no one, so the app's save is refused and its
        // error message reaches the dialog.
        backend("PUT", "/schemas/Withdraw", "{\"classLevelPermissions\":" + open.replace("\"create\":{\"*\":true}", "\"create\":{}") + "}");
        try {
            click(fill(0, "80", 0, "Ann Lee", "123456"), R.id.withdraw_btn);
            AlertDialog error = confirm();
            assertEquals("Permission denied", message(error));
        } finally {
            // Restored in finally so later tests can create Withdraw objects even when an
            // assertion fails.
            backend("PUT", "/schemas/Withdraw", "{\"classLevelPermissions\":" + open + "}");
        }
        // The fresh user has no stored withdraw name, so an empty field shows the refused request
        // stored none.
        assertEquals("", input(open(R.id.btn_withdraw, "withdraw"), R.id.withdraw_name).getText().toString());
    }
}
