/*
 * Gets one location fix and delivers it to the caller's Handler as a MSG_LOCATION message.
 * requestLocation first answers with the newest last-known location across enabled providers.
 * Failing that, it asks the network provider, or GPS when network is off, for a single update on
 * the main looper and starts a TIMEOUT_MILLIS timer. Whichever of the fix or the timer comes first
 * sends the result, and the listener's done flag drops the other. SecurityException and
 * IllegalArgumentException from LocationManager are reported as a null result.
 */
package com.ixnotia.mobile.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

/**
 * 单次定位。结果以 what = {@link #MSG_LOCATION} 发给调用方的 Handler：
 * obj 为 Pair(经度, 纬度)，定位失败或超时为 null。
 */
public class LocationHelper {
    /**
     * The what value that every reply carries, success or failure.
     */
    public static final int MSG_LOCATION = 100;
    /**
     * Wait of 15000 ms for a fresh fix before a null result is sent.
     */
    public static final long TIMEOUT_MILLIS = 15000;

    /**
     * Lazily created in getInstance, which is synchronized so only one instance is made.
     */
    private static LocationHelper instance;

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public void requestLocation(Context context, final Handler handler) {
        final LocationManager manager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            send(handler, null);
            return;
        }
        try {
            // A cached fix is answered at once however old it is, and no fresh update is
            // requested.
            Location last = getLastKnown(manager);
            if (last != null) {
                send(handler, last);
                return;
            }
            // Network is preferred; if it is off, GPS is tried, and if GPS is also off the caller
            // gets null straight away.
            String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            if (!manager.isProviderEnabled(provider)) {
                send(handler, null);
                return;
            }
            // The timer runs on the main looper, the same looper the single update is delivered
            // on, so the done flag is only touched from one thread.
            final Handler timer = new Handler(Looper.getMainLooper());
            final LocationListener listener = new LocationListener() {
                // Set by the first delivery, whether a real fix or the timeout's null, so the
                // caller gets exactly one message.
                private boolean done;

                @Override
                public void onLocationChanged(Location location) {
                    if (!done) {
                        done = true;
                        // Cancels the pending timeout so it cannot send a second reply later.
                        timer.removeCallbacksAndMessages(null);
                        manager.removeUpdates(this);
                        send(handler, location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            timer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    manager.removeUpdates(listener);
                    // The timeout goes through the same listener with a null location, which marks
                    // it done and sends null to the caller.
                    listener.onLocationChanged((Location) null);
                }
            }, TIMEOUT_MILLIS);
        } catch (SecurityException e) {
            e.printStackTrace();
            send(handler, null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            send(handler, null);
        }
    }

    /**
     * Keeps the fix with the largest getTime among enabled providers; with no providers or no
     * cached fixes it returns null.
     */
    private Location getLastKnown(LocationManager manager) {
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    private static void send(Handler handler, Location location) {
        // Message.obtain sets the handler as target; obj is a Pair in the order longitude, then
        // latitude.
        Message msg = Message.obtain(handler, MSG_LOCATION);
        msg.obj = location == null ? null : new Pair<Double, Double>(location.getLongitude(), location.getLatitude());
        handler.sendMessage(msg);
    }
}
