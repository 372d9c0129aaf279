/*
 * Builds a Transfer or Withdraw ParseObject from the chosen games and the stored user name, then
 * hands it to submit, which applies a cooldown for each kind of request before saving in the
 * background. Each path posts one RequestEvent on the default EventBus: a refusal carrying the
 * time left, a success, or a failure carrying the Parse error message. The last-request time is
 * written only after a save succeeds, so a failed save starts no cooldown. PreferenceStorage must
 * already be initialised, which TopupApp.onCreate does.
 */
package com.pelroria.topup.service;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.pelroria.topup.ApplicationConstant;
import com.pelroria.topup.bus.EventType;
import com.pelroria.topup.bus.RequestEvent;
import com.pelroria.topup.model.Games;
import com.pelroria.topup.utils.preferences.PreferenceStorage;

import org.greenrobot.eventbus.EventBus;

/**
 * Saves the user's requests on the Parse backend and posts each outcome as a RequestEvent.
 */
public enum ParseApi {
    /**
     * The single constant is the only instance; callers go through ParseApi.INSTANCE.
     */
    INSTANCE;

    /**
     * to is null when the target is another user; otherUserName is then the target login.
     */
    public void submitTransfer(int amount, Games from, Games to, String otherUserName) {
        // An empty string when no name is stored, in which case each login is the bare prefix.
        String userName = PreferenceStorage.INSTANCE.getUserName();
        ParseObject transfer = new ParseObject("Transfer");
        transfer.put("amount", amount);
        transfer.put("fromGame", from.getGameName());
        // The login is the prefix followed by the user name, so prefix "sl_" with user "user1"
        // gives "sl_user1".
        transfer.put("fromLogin", from.getLoginPrefix() + userName);
        // For another user the field is left out, so the saved object has no toGame at all.
        if (to != null) {
            transfer.put("toGame", to.getGameName());
        }
        transfer.put("toLogin", to != null ? to.getLoginPrefix() + userName : otherUserName);
        submit(EventType.TRANSFER, ApplicationConstant.DEFAULT_TRANSFER_ATTEMPT, transfer);
    }

    public void submitWithdraw(int amount, Games game, String name, String bankName, String account) {
        String userName = PreferenceStorage.INSTANCE.getUserName();
        ParseObject withdraw = new ParseObject("Withdraw");
        withdraw.put("amount", amount);
        withdraw.put("game", game.getGameName());
        withdraw.put("login", game.getLoginPrefix() + userName);
        withdraw.put("name", name);
        withdraw.put("bankName", bankName);
        withdraw.put("account", account);
        submit(EventType.WITHDRAW, ApplicationConstant.DEFAULT_WITHDRAW_ATTEMPT, withdraw);
    }

    /**
     * Refuses the request, unsaved, while the last successful one of its kind is less than
     * interval milliseconds old.
     */
    private void submit(final EventType eventType, long interval, ParseObject request) {
        // With no earlier success the stored time is 0, so elapsed equals the current epoch time
        // and passes any interval. Example: last transfer at 1,000,000 ms and now 1,060,000 gives
        // elapsed 60,000, under 300,000, so the request is refused with 240,000 ms left.
        long elapsed = System.currentTimeMillis() - PreferenceStorage.INSTANCE.getLastRequestTime(eventType);
        if (elapsed < interval) {
            EventBus.getDefault().post(new RequestEvent(false, eventType, interval - elapsed, null));
            return;
        }
        // The save runs off the calling thread; the callback and its event arrive later.
        request.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // Recording the time only here means refusals and failures never restart the
                    // cooldown.
                    PreferenceStorage.INSTANCE.setLastRequestTime(eventType, System.currentTimeMillis());
                    EventBus.getDefault().post(new RequestEvent(true, eventType, -1, null));
                } else {
                    // -1 marks a plain failure, as opposed to a refusal with time left.
                    EventBus.getDefault().post(new RequestEvent(false, eventType, -1, e.getMessage()));
                }
            }
        });
    }
}
