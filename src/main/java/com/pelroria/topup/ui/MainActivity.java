/*
 * The launcher screen: onCreate wires both buttons to this activity and starts a background fetch
 * of the Parse config, whose failure is only logged. On a click, onClick reads the "games" array
 * of the config currently held, turns it into a Games list through its JSON text and opens
 * Transfer or Withdraw with it. Before any config with games is held the array is null, and the
 * dialog then gets a null list.
 */
package com.pelroria.topup.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.pelroria.topup.R;
import com.pelroria.topup.model.Games;
import com.pelroria.topup.ui.transfer.TransferDialogFragment;
import com.pelroria.topup.ui.withdraw.WithdrawDialogFragment;
import com.pelroria.topup.utils.Logger;

import org.json.JSONArray;

import java.util.List;

/**
 * The launcher: fetches the Parse config, and opens Transfer and Withdraw with the config's games.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_transfer).setOnClickListener(this);
        findViewById(R.id.btn_withdraw).setOnClickListener(this);
        // Nothing is done with a fetched config here; onClick reads getCurrentConfig instead.
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                if (e != null) {
                    Logger.error(MainActivity.class.getSimpleName(), e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        JSONArray games = ParseConfig.getCurrentConfig().getJSONArray("games");
        // A missing array stays null through fromJsonList.
        List<Games> game = Games.fromJsonList(games == null ? null : games.toString());
        if (v.getId() == R.id.btn_transfer) {
            TransferDialogFragment.newInstance(game).show(getFragmentManager(), "transfer");
        } else {
            WithdrawDialogFragment.newInstance(game).show(getFragmentManager(), "withdraw");
        }
    }
}
