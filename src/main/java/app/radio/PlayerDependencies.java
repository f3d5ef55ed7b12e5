package app.radio;

import android.content.Context;
import android.os.Build;

import c.b.a.a.j2.h0.q;
import c.b.a.a.j2.l;
import c.b.a.a.j2.s;
import c.b.a.a.j2.x;

import java.io.File;
import java.util.concurrent.Executors;

public final class PlayerDependencies {
    public static x.b_2 httpDataSourceFactory;
    public static l.a_2 dataSourceFactory;
    public static c.b.a.a.y1.b_2 databaseProvider;
    public static c.b.a.a.j2.h0.b_2 downloadCache;
    public static File downloadDirectory;
    /**
     * Built once when the class loads, with the device's Android release.
     */
    public static final String USER_AGENT = "Radioscope/2.13.3" + " (Linux; Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/2.13.3";


    /**
     * Each getter builds its object once and caches it statically; all are synchronized on the
     * class, so nested calls do not race.
     */
    public static synchronized l.a_2 getDataSourceFactory(Context context) {
        if (dataSourceFactory == null) {
            // The factory outlives any single screen, so only the application context is kept.
            context = context.getApplicationContext();
            s upstreamFactory =
                    new s(context, null, getHttpDataSourceFactory(context));
            // Same shared cache as getDownloadCache(), not a new one.
            c.b.a.a.j2.h0.b_2 downloadCache = getDownloadCache(context);
            c.b.a.a.j2.h0.d_2.c_2 cacheDataSourceFactory = new c.b.a.a.j2.h0.d_2.c_2();
            cacheDataSourceFactory.a = downloadCache;
            cacheDataSourceFactory.f = upstreamFactory;
            cacheDataSourceFactory.c_4 = null;
            cacheDataSourceFactory.e = true;
            cacheDataSourceFactory.i_2 = 2;
            dataSourceFactory = cacheDataSourceFactory;
        }
        return dataSourceFactory;
    }

    public static synchronized c.b.a.a.y1.b_2 getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new c.b.a.a.y1.c_2(context);
        }
        return databaseProvider;
    }

    public static synchronized c.b.a.a.j2.h0.b_2 getDownloadCache(Context context) {
        if (downloadCache == null) {
            // Cache contents live in a "downloads" subfolder of the chosen directory.
            File downloadContentDirectory = new File(getDownloadDirectory(context), "downloads");
            downloadCache =
                    new c.b.a.a.j2.h0.s(
                            downloadContentDirectory, new q(), getDatabaseProvider(context));
        }
        return downloadCache;
    }

    public static synchronized File getDownloadDirectory(Context context) {
        if (downloadDirectory == null) {
            // getExternalFilesDir() returns null when external storage is unavailable; internal
            // storage is used then.
            downloadDirectory = context.getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }


    public static synchronized x.b_2 getHttpDataSourceFactory(
            Context context) {
        if (httpDataSourceFactory == null) {
            // Application context only, since the factory is cached statically.
            context = context.getApplicationContext();

            c.b.a.a.c2.a.c_2 okHttpDataSourceFactory = new c.b.a.a.c2.a.c_2(context, USER_AGENT, false);
            httpDataSourceFactory = new c.b.a.a.c2.a.b_2.b_3(okHttpDataSourceFactory, Executors.newSingleThreadExecutor());
        }
        return httpDataSourceFactory;
    }
}
