package com.pelroria.topup.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A game the user holds a login in; the login is the game's login prefix followed by the user's
 * name. Lists travel as JSON: the config's "games" array and the dialogs' arguments.
 */
public class Games {
    private static final String GAME_NAME = "gameName";
    private static final String LOGIN_PREFIX = "loginPrefix";

    private final String gameName;
    private final String loginPrefix;

    public Games(String gameName, String loginPrefix) {
        this.gameName = gameName;
        this.loginPrefix = loginPrefix;
    }

    public String getGameName() {
        return gameName;
    }

    public String getLoginPrefix() {
        return loginPrefix;
    }

    public static String toJsonList(List<Games> games) {
        JSONArray array = new JSONArray();
        try {
            for (Games game : games) {
                array.put(new JSONObject().put(GAME_NAME, game.gameName).put(LOGIN_PREFIX, game.loginPrefix));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return array.toString();
    }

    /**
     * Null for null.
     */
    public static List<Games> fromJsonList(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            List<Games> games = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                games.add(new Games(object.getString(GAME_NAME), object.getString(LOGIN_PREFIX)));
            }
            return games;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
