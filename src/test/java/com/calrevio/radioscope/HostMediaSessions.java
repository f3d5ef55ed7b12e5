/*
 * Stands in for the system media session service in Robolectric tests. Each session the framework
 * creates gets two binder proxies, a session side and a controller side, which share one list of
 * controller callbacks and one two-slot array holding the last playback state and metadata.
 * Controller calls for play, pause, stop and media buttons are forwarded to the session's callback
 * stub with this process's pid and uid. State or metadata set on the session is stored and then
 * pushed to each registered controller callback. The nested Controller shadow has no methods, so
 * MediaController runs its framework code against these proxies.
 */
package com.calrevio.radioscope;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's media session service, which Robolectric leaves out: as Android's system service
 * does, a session's controllers hand play, pause, stop and media buttons on to the session's
 * callback, and the session's state and metadata on to the controllers' callbacks.
 * Registered for every test and the start in robolectric.properties.
 */
public final class HostMediaSessions {

    /** Lets the framework's own MediaController run, instead of Robolectric's fake one. */
    @Implements(MediaController.class)
    public static class Controller {
    }

    @Implements(MediaSessionManager.class)
    public static class Manager extends ShadowMediaSessionManager {
        /**
         * Builds the ISession in this process instead of asking a system service, so a session and
         * its controllers only ever talk through the two proxies below.
         */
        @Implementation
        protected ISession createSession(MediaSession.CallbackStub session, String tag, Bundle info) {
            // Filled by the controller proxy's registerCallback and read by the session proxy when
            // state or metadata change; both lambdas capture this same list.
            List<ISessionControllerCallback> callbacks = new ArrayList<>();
            Object[] current = new Object[2];    // the playback state and the metadata
            // The caller identity passed to every session callback is this test process, since no
            // other app takes part.
            int pid = Process.myPid();
            int uid = Process.myUid();
            ISessionController controller = proxy(ISessionController.class, (name, args) -> {
                switch (name) {
                    case "play": session.onPlay((String) args[0], pid, uid); break;
                    case "pause": session.onPause((String) args[0], pid, uid); break;
                    case "stop": session.onStop((String) args[0], pid, uid); break;
                    case "sendMediaButton":
                        // The controller's key event is wrapped in a MEDIA_BUTTON intent before it
                        // reaches the session callback, and true is returned as the controller's
                        // result.
                        session.onMediaButtonFromController((String) args[0], pid, uid,
                                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                        return true;
                    case "registerCallback": callbacks.add((ISessionControllerCallback) args[1]); break;
                    // Entries are compared by their binders, not by callback objects, so
                    // unregistering with any object that has the registered binder removes it.
                    case "unregisterCallback": callbacks.removeIf(c -> c.asBinder() == ((ISessionControllerCallback) args[0]).asBinder()); break;
                    case "getPlaybackState": return current[0];
                    case "getMetadata": return current[1];
                    // Other controller calls end in null, which proxy turns into false or zero
                    // when the method returns a primitive.
                    default: break;
                }
                return null;
            });
            return proxy(ISession.class, (name, args) -> {
                if (name.equals("getController")) return controller;
                if (name.equals("setPlaybackState")) {
                    current[0] = args[0];
                    // Notifies over a copy, so a callback that registers or unregisters while
                    // being notified does not disturb the loop.
                    for (ISessionControllerCallback c : new ArrayList<>(callbacks)) c.onPlaybackStateChanged((PlaybackState) args[0]);
                } else if (name.equals("setMetadata")) {
                    current[1] = args[0];
                    for (ISessionControllerCallback c : new ArrayList<>(callbacks)) c.onMetadataChanged((MediaMetadata) args[0]);
                }
                return null;
            });
        }
    }

    interface Handler {
        Object handle(String name, Object[] args) throws Exception;
    }

    /** A binder interface whose calls go to handler; asBinder gives a binder of its own. */
    static <T> T proxy(Class<T> type, Handler handler) {
        // One binder per proxy, made once, so repeated asBinder calls return the same object and
        // the identity test in unregisterCallback can match.
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            if (method.getName().equals("asBinder")) return binder;
            // Object methods never reach the handler: equals compares identity, hashCode is the
            // identity hash, and anything else, such as toString, gives the interface name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? self == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(self) : type.getName();
            }
            Object result = handler.handle(method.getName(), args);
            Class<?> returns = method.getReturnType();
            // A proxy may not hand back null for a primitive result, so an unhandled boolean
            // method yields false, a long method 0L and any other primitive an Integer 0.
            if (result == null && returns.isPrimitive() && returns != void.class) {
                return returns == boolean.class ? Boolean.FALSE : returns == long.class ? (Object) 0L : (Object) 0;
            }
            return result;
        }));
    }
}
