package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

class b extends y {

    // Length of the "file:///android_asset/" prefix
    private static final int d = 22;
    private final Context a;
    private final Object b = new Object();
    private AssetManager c;

    b(Context context) {
        this.a = context;
    }

    static String c(w data) {
        return data.d.toString().substring(d);
    }

    @Override
    public boolean a(w data) {
        Uri uri = data.d;
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public y.a a(w data, int networkPolicy) throws IOException {
        // The AssetManager is fetched once, and lock b guards the first fetch.
        if (c == null) {
            synchronized (b) {
                if (c == null) {
                    c = a.getAssets();
                }
            }
        }
        j.s source = j.l.a(c.open(c(data)));
        return new y.a(source, t.e_2.DISK);
    }
}
