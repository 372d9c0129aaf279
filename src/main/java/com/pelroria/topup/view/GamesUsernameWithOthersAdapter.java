/*
 * Adds one row after the games: getCount is one more than the parent's, and that last position
 * yields a null item and the other_user label, so a null selection marks a chosen other user. With
 * a null or empty list that row is the only one.
 */
package com.pelroria.topup.view;

import android.content.Context;

import com.pelroria.topup.R;
import com.pelroria.topup.model.Games;

import java.util.List;

/**
 * The games with their logins, then one last "other user" row, whose item is null.
 */
public class GamesUsernameWithOthersAdapter extends GamesUsernameAdapter {
    public GamesUsernameWithOthersAdapter(List<Games> games) {
        super(games);
    }

    @Override
    public int getCount() {
        // Three games give a count of 4, with position 3 as the other-user row.
        return super.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return isOtherUser(position) ? null : super.getItem(position);
    }

    @Override
    String getLabel(Context context, int position) {
        return isOtherUser(position) ? context.getString(R.string.other_user) : super.getLabel(context, position);
    }

    private boolean isOtherUser(int position) {
        return position == getCount() - 1;
    }
}
