/*
 * Feeds a Spinner from a Games list: getView and getDropDownView both go through bind, which
 * reuses or inflates a platform spinner TextView and sets its text from getLabel. The label fills
 * the game_login string with the game name and the login, built from the prefix and the stored
 * user name read afresh on each bind. getLabel is package-private so that the subclass can replace
 * the label of its extra row.
 */
package com.pelroria.topup.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelroria.topup.R;
import com.pelroria.topup.model.Games;
import com.pelroria.topup.utils.preferences.PreferenceStorage;

import java.util.List;

/**
 * Spinner adapter that shows each game with the user's login in it. A null list shows nothing.
 */
public class GamesUsernameAdapter extends BaseAdapter {
    private final List<Games> games;

    public GamesUsernameAdapter(List<Games> games) {
        this.games = games;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the spinner shows nothing.
        return games == null ? 0 : games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View bind(int layout, int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; otherwise the layout is inflated without attaching,
        // since the spinner adds the view itself.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        view.setText(getLabel(parent.getContext(), position));
        return view;
    }

    String getLabel(Context context, int position) {
        Games game = games.get(position);
        // For prefix "kr_" and user "user1" the second argument is "kr_user1".
        return context.getString(R.string.game_login, game.getGameName(),
                game.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName());
    }
}
