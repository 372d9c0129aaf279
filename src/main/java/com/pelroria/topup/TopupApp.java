package com.pelroria.topup;

import android.app.Application;

import com.parse.Parse;
import com.pelroria.topup.utils.preferences.PreferenceStorage;

/**
 * Sets up the stored preferences and Parse, against the backend that the string resources
 * parse_app_id and parse_server_url name.
 */
public class TopupApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceStorage.INSTANCE.init(this);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
