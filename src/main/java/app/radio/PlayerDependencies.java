/*
 * Lazily builds process-wide playback objects and keeps them in static fields: a Cronet HTTP
 * source factory, a cache-reading source factory layered over it, a SimpleCache in a "downloads"
 * folder, and the database provider that the cache needs. getDataSourceFactory pulls in the other
 * getters on first use, so any getter may be called first. Every getter is static synchronized, so
 * threads racing through the same getter cannot both build its object.
 */
package app.radio;

import android.content.Context;
import android.os.Build;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.ext.cronet.CronetDataSource;
import com.google.android.exoplayer2.ext.cronet.CronetEngineWrapper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.concurrent.Executors;

public final class PlayerDependencies {
    public static HttpDataSource.Factory httpDataSourceFactory;
    public static DataSource.Factory dataSourceFactory;
    public static DatabaseProvider databaseProvider;
    public static Cache downloadCache;
    public static File downloadDirectory;
    /**
     * Sent by Cronet with each HTTP request; it embeds the device's Android release as read when
     * the class loads.
     */
    public static final String USER_AGENT = "Radioscope/2.13.3" + " (Linux; Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/2.13.3";


    public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
        if (dataSourceFactory == null) {
            // Uses the application context so the cached factory does not hold on to an Activity
            // that was passed in.
            context = context.getApplicationContext();
            // With a null listener, this factory hands http(s) URIs to the Cronet factory and
            // opens local schemes itself.
            DefaultDataSourceFactory upstreamFactory =
                    new DefaultDataSourceFactory(context, null, getHttpDataSourceFactory(context));
            Cache downloadCache = getDownloadCache(context);
            CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory();
            cacheDataSourceFactory.setCache(downloadCache);
            cacheDataSourceFactory.setUpstreamDataSourceFactory(upstreamFactory);
            // A null sink makes the cache read-only.
            cacheDataSourceFactory.setCacheWriteDataSinkFactory(null);
            // After a cache read error, later reads skip the cache and go upstream instead of
            // failing.
            cacheDataSourceFactory.setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
            dataSourceFactory = cacheDataSourceFactory;
        }
        return dataSourceFactory;
    }

    public static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(context);
        }
        return databaseProvider;
    }

    public static synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null) {
            // The cache lives in the "downloads" subfolder of the directory chosen by
            // getDownloadDirectory.
            File downloadContentDirectory = new File(getDownloadDirectory(context), "downloads");
            // NoOpCacheEvictor never removes entries, so the cache is bounded only by what gets
            // written to it.
            downloadCache =
                    new SimpleCache(
                            downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider(context));
        }
        return downloadCache;
    }

    public static synchronized File getDownloadDirectory(Context context) {
        if (downloadDirectory == null) {
            // getExternalFilesDir returns null when shared storage is unavailable; the app's
            // internal files directory is used instead.
            downloadDirectory = context.getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }


    public static synchronized HttpDataSource.Factory getHttpDataSourceFactory(
            Context context) {
        if (httpDataSourceFactory == null) {
            context = context.getApplicationContext();

            CronetEngineWrapper cronetEngineWrapper = new CronetEngineWrapper(context, USER_AGENT, false);
            // Cronet request work runs on one dedicated background thread.
            httpDataSourceFactory = new CronetDataSource.Factory(cronetEngineWrapper, Executors.newSingleThreadExecutor());
        }
        return httpDataSourceFactory;
    }
}
