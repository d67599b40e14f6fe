package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import okio.Okio;
import okio.Source;

class b extends RequestHandler {

    // Length of the "file:///android_asset/" prefix
    private static final int ASSET_PREFIX_LENGTH = 22;
    private final Context context;
    private final Object lock = new Object();
    private AssetManager assetManager;

    b(Context context) {
        this.context = context;
    }

    static String getFilePath(Request data) {
        return data.uri.toString().substring(ASSET_PREFIX_LENGTH);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        // Accepts only the file scheme with android_asset as the first path segment; the emptiness
        // check keeps get(0) from throwing.
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {
        // The AssetManager is fetched once, and the lock guards the first fetch.
        if (assetManager == null) {
            synchronized (lock) {
                // Rechecking inside the lock stops a thread that waited on it from fetching again.
                if (assetManager == null) {
                    assetManager = context.getAssets();
                }
            }
        }
        Source source = Okio.source(assetManager.open(getFilePath(data)));
        return new RequestHandler.Result(source, Picasso.LoadedFrom.DISK);
    }
}
