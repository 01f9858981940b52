package com.velrevio.babykicks.util.dropbox;

import com.velrevio.babykicks.util.dropbox.sdk.DbxClient;

/**
 * Holds the one Dropbox client, built from the access token. Null until a token is set and after
 * clear() on sign-out.
 */
public class DropboxClient {
    private static DbxClient client;

    public static void setAccessToken(String accessToken) {
        client = new DbxClient(accessToken);
    }

    public static DbxClient getClient() {
        return client;
    }

    public static void clear() {
        client = null;
    }
}
