/*
 * Drives transfers through the UI and checks the objects saved on the backend: a transfer between
 * the user's own games, one to another user's login, the input checks, an empty game list and the
 * cooldown. Spinner positions index the config's three games; in the destination spinner position
 * 3 is the extra other-user row.
 */
package com.pelroria.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.View;
import com.pelroria.topup.ui.transfer.TransferDialogFragment;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class TransferTest extends AppTest {
    /** Fills the dialog with the config's games (Star Legends sl_, Kingdom Raid kr_, Ocean Run or_). */
    DialogFragment fill(int from, int to, String amount) {
        DialogFragment dialog = open(R.id.btn_transfer, "transfer");
        select(dialog, R.id.transfer_from_game, from);
        select(dialog, R.id.transfer_to_game, to);
        type(dialog, R.id.transfer_amount, amount);
        return dialog;
    }

    @Test
    public void transferToOwnGame() throws Exception {
        // The click shows a confirmation first; confirm presses OK and returns the outcome dialog.
        click(fill(0, 1, "25"), R.id.transfer_btn);
        assertEquals(activity.getString(R.string.dialog_transfer_content, 25, "sl_" + userName, "kr_" + userName),
                message(latestDialog()));
        assertEquals(activity.getString(R.string.dialog_request_success_content), message(confirm()));

        // Queried by the source login, which is unique to this test, so exactly one object is
        // expected.
        JSONArray saved = find("Transfer", "fromLogin", "sl_" + userName);
        assertEquals(1, saved.length());
        JSONObject transfer = saved.getJSONObject(0);
        assertEquals(25, transfer.getInt("amount"));
        assertEquals("Star Legends", transfer.getString("fromGame"));
        assertEquals("Kingdom Raid", transfer.getString("toGame"));
        assertEquals("kr_" + userName, transfer.getString("toLogin"));
    }

    @Test
    public void transferToOtherUser() throws Exception {
        DialogFragment dialog = fill(2, 3, "40");
        // Choosing the other-user row shows the field for the target login.
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.transfer_other_container).getVisibility());
        type(dialog, R.id.transfer_other_game_input, "kr_friend");
        click(dialog, R.id.transfer_btn);
        assertEquals(activity.getString(R.string.dialog_transfer_content, 40, "or_" + userName, "kr_friend"),
                message(latestDialog()));
        assertEquals(activity.getString(R.string.dialog_request_success_content), message(confirm()));

        JSONObject transfer = find("Transfer", "fromLogin", "or_" + userName).getJSONObject(0);
        assertEquals(40, transfer.getInt("amount"));
        assertEquals("kr_friend", transfer.getString("toLogin"));
        // With no destination game chosen, the object has no toGame field.
        assertFalse(transfer.has("toGame"));
    }

    /** Each check marks its field or shows its message, and no confirmation is asked. */
    @Test
    public void checksStopBadInput() {
        DialogFragment dialog = fill(0, 1, "");
        // Empty, fractional and zero amounts get the generic message; 19 is below the minimum of
        // 20 and gets the limit message.
        String[][] amounts = {
                {"", activity.getString(R.string.error_amount)},
                {"12.5", activity.getString(R.string.error_amount)},
                {"0", activity.getString(R.string.error_amount)},
                {"19", activity.getString(R.string.error_transfer_limit, 20)},
        };
        for (String[] amount : amounts) {
            type(dialog, R.id.transfer_amount, amount[0]);
            click(dialog, R.id.transfer_btn);
            assertEquals(amount[1], String.valueOf(input(dialog, R.id.transfer_amount).getError()));
            // Null means no alert at all has been shown, so no confirmation was asked.
            assertNull(latestDialog());
        }

        type(dialog, R.id.transfer_amount, "20");
        // Destination and source are now the same game, position 0.
        select(dialog, R.id.transfer_to_game, 0);
        assertChecked(dialog, R.string.dialog_select_game_error);

        select(dialog, R.id.transfer_to_game, 3);
        click(dialog, R.id.transfer_btn);
        assertEquals(activity.getString(R.string.error_other_username),
                String.valueOf(input(dialog, R.id.transfer_other_game_input).getError()));
        // A target login that differs from the source login only in case is expected to be refused
        // like the same game.
        type(dialog, R.id.transfer_other_game_input, "SL_" + userName);
        assertChecked(dialog, R.string.dialog_select_game_error);
    }

    @Test
    public void noGameToTransferFrom() {
        // Built with an empty list rather than the config's games, so there is no source game.
        DialogFragment dialog = TransferDialogFragment.newInstance(new ArrayList<>());
        dialog.show(activity.getFragmentManager(), "empty");
        idle();
        type(dialog, R.id.transfer_amount, "30");
        assertChecked(dialog, R.string.dialog_select_game_from_content);
    }

    /** A second transfer within the interval is refused with the time left, and not saved. */
    @Test
    public void secondTransferWaits() throws Exception {
        click(fill(0, 1, "25"), R.id.transfer_btn);
        // The first transfer succeeds and starts the cooldown; its success dialog is dismissed.
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The second transfer comes well within the 300,000 ms cooldown.
        click(fill(1, 0, "30"), R.id.transfer_btn);
        AlertDialog wait = confirm();
        assertEquals(activity.getString(R.string.dialot_time_left_title), shadowOf(wait).getTitle().toString());
        // Expected arguments are 5 minutes and 299 or 300 seconds; both are accepted because the
        // time passed between the two requests may or may not cross a whole second.
        assertTrue(message(wait), message(wait).equals(activity.getString(R.string.dialot_time_left_content, 5L, 299L))
                || message(wait).equals(activity.getString(R.string.dialot_time_left_content, 5L, 300L)));
        // A refused request is never saved, so nothing exists with the second source login.
        assertEquals(0, find("Transfer", "fromLogin", "kr_" + userName).length());
    }

    /** Clicks the transfer button and expects this message instead of a confirmation. */
    void assertChecked(DialogFragment dialog, int message) {
        // The alert is dismissed afterwards so the next check starts with no open alert.
        click(dialog, R.id.transfer_btn);
        assertEquals(activity.getString(message), message(latestDialog()));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
