package com.velrevio.babykicks.util.dropbox;

import android.content.Context;

import com.velrevio.babykicks.util.dropbox.sdk.DbxClient;

/**
 * The client the Dropbox screens share once a screen has attached it.
 */
public class DropboxSession {
    private static DbxClient client;

    public static void attach(Context context, DbxClient dbxClient) {
        client = dbxClient;
    }

    public static DbxClient getClient() {
        return client;
    }
}
