// Stand-in for the Huawei AppGallery Connect LazyInputStream: a config stream opened only when the
// config is read.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

public abstract class LazyInputStream {
    private final Context context;

    public LazyInputStream(Context context) {
        this.context = context;
    }

    public abstract InputStream get(Context context);

    Context getContext() {
        return context;
    }
}
