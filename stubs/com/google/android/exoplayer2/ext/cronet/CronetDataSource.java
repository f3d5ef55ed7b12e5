/*
 * Stand-in for ExoPlayer's Cronet extension, which no served package provides. Without a Cronet
 * engine its factory hands every request on to ExoPlayer's DefaultHttpDataSource, with the user
 * agent of the engine wrapper.
 */
package com.google.android.exoplayer2.ext.cronet;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;
import java.util.concurrent.Executor;

public final class CronetDataSource {

    public static final class Factory implements HttpDataSource.Factory {
        private final DefaultHttpDataSource.Factory fallbackFactory;

        public Factory(CronetEngineWrapper cronetEngineWrapper, Executor executor) {
            fallbackFactory = new DefaultHttpDataSource.Factory().setUserAgent(cronetEngineWrapper.userAgent);
        }

        @Override
        public HttpDataSource createDataSource() {
            return fallbackFactory.createDataSource();
        }

        @Override
        public HttpDataSource.RequestProperties getDefaultRequestProperties() {
            return fallbackFactory.getDefaultRequestProperties();
        }

        @Override
        public HttpDataSource.Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            fallbackFactory.setDefaultRequestProperties(defaultRequestProperties);
            return this;
        }
    }
}
