/*
 * Stand-in for ExoPlayer's Cronet extension, which no served package provides. It holds no Cronet
 * engine: it only keeps the user agent that CronetDataSource.Factory hands on to ExoPlayer's
 * DefaultHttpDataSource.
 */
package com.google.android.exoplayer2.ext.cronet;

import android.content.Context;

public final class CronetEngineWrapper {
    final String userAgent;

    public CronetEngineWrapper(Context context, String userAgent, boolean preferGMSCoreCronet) {
        this.userAgent = userAgent;
    }
}
