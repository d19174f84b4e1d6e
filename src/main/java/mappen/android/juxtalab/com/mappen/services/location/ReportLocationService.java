package mappen.android.juxtalab.com.mappen.services.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.List;

import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.models.location.Coordinate;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;

// updateLocation and sendLocation to server in a singular service
public class ReportLocationService extends Service {
    private static final String LOG_TAG = "ReportLocationService";

    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private LocationManager mLocationManager;
    /**
     * Only the provider listeners lock on this object; the fused callback and the startup scan
     * reach updateLocation without it.
     */
    private Object mLocationLock = new Object();
    private Location mCurrentBestLocation = null;

    private LocationListener mLocationListenerPassive;
    private LocationListener mLocationListenerNetwork;
    private LocationListener mLocationListenerGPS;

    private FusedLocationProviderClient mFusedLocationClient;

    private static final int TIME_TO_EXTRACT_LOCATION = 300000;         //1000*60*5 5 min
    private static final int DISTANCE_EXTRACT_LOCATION_IN_METER = 500;  //500m
    private Criteria mCriteria;
    private Geocoder mGeoCoder;

    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;

    /**
     * Each message blocks the looper thread for five seconds and does nothing else.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
           super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Sleeps for five seconds
            try {
               // Interrupting the sleep ends it early; the flag is set again so code later on this
               // thread can still see the interrupt.
               Thread.sleep(5000);
            } catch (InterruptedException e) {
               // Restore interrupt status.
               Thread.currentThread().interrupt();
            }
        }
     }

    @Override
    public void onCreate() {
        // The geocoder lookup and the report run on this thread; onDestroy quits it.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
        Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        super.onCreate();

        Log.d(LOG_TAG, "onCreate()");

        mCriteria = new Criteria();
        mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        mCriteria.setAltitudeRequired(false);
        mCriteria.setBearingRequired(false);
        mCriteria.setCostAllowed(true);

        mGeoCoder = new Geocoder(this);
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mFusedLocationClient= LocationServices.getFusedLocationProviderClient(this);

        // Asynchronous and not compared against the current best; a non-null result goes straight
        // to updateLocation, which reports it and stops the service.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location currentBestLocation) {
                if (currentBestLocation != null) {
                    Log.d(LOG_TAG, " mFusedLocationClient getLastKnownLocation():" + currentBestLocation);
                    updateLocation(currentBestLocation);
                }
            }
        });

        mLocationListenerPassive = new LocationListener() {
            public void onLocationChanged(final Location l) {
                synchronized (mLocationLock) {
                    Log.d(LOG_TAG, "onLocationChanged(passive)");
                    if (isBetterLocation(l, mCurrentBestLocation)) {
                        Log.d(LOG_TAG, "onLocationChanged(passive): new location found:" + l);
                        updateLocation(l);
                    }
                }
            }

            public void onProviderDisabled(final String p) {
                Log.d(LOG_TAG, "Network provider:" + p);
            }

            public void onProviderEnabled(final String p) {
                Log.d(LOG_TAG, "Network provider:" + p);
            }

            public void onStatusChanged(final String p, final int status, final Bundle extras) {
                Log.d(LOG_TAG, "Network provider:" + p + " status:" + status);
            }
        };

        mLocationListenerNetwork = new LocationListener() {
            public void onLocationChanged(final Location l) {
                synchronized (mLocationLock) {
                    Log.d(LOG_TAG, "onLocationChanged(network)");
                    if (isBetterLocation(l, mCurrentBestLocation)) {
                        Log.d(LOG_TAG, "onLocationChanged(network): new location found:" + l);
                        updateLocation(l);
                    }
                }
            }

            public void onProviderDisabled(final String p) {
                Log.d(LOG_TAG, "Network provider:" + p);
            }

            public void onProviderEnabled(final String p) {
                Log.d(LOG_TAG, "Network provider:" + p);
            }

            public void onStatusChanged(final String p, final int status, final Bundle extras) {
                Log.d(LOG_TAG, "Network provider:" + p + " status:" + status);
            }
        };

        mLocationListenerGPS = new LocationListener() {

            public void onLocationChanged(final Location l) {
                synchronized (mLocationLock) {
                    Log.d(LOG_TAG, "onLocationChanged(gps)");
                    if (isBetterLocation(l, mCurrentBestLocation)) {
                        Log.d(LOG_TAG, "onLocationChanged(GPS): new location found:" + l);
                        updateLocation(l);
                    }
                }
            }

            public void onProviderDisabled(final String p) {
                Log.d(LOG_TAG, "GPS provider:" + p);
            }

            public void onProviderEnabled(final String p) {
                Log.d(LOG_TAG, "GPS provider:" + p);
            }

            public void onStatusChanged(final String p, final int status, final Bundle extras) {
                Log.d(LOG_TAG, "GPS provider:" + p + " status:" + status);
            }
        };

//initialize
       try {
                // The minimum time (in miliseconds) the system will wait until checking if the location changed
                // The minimum distance (in metres) traveled until you will be notified
                mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // try (low power, low accuracy)
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIME_TO_EXTRACT_LOCATION, DISTANCE_EXTRACT_LOCATION_IN_METER, mLocationListenerNetwork);
                // try (high power, high accuracy)
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIME_TO_EXTRACT_LOCATION, DISTANCE_EXTRACT_LOCATION_IN_METER, mLocationListenerGPS);
                // try (not known power, not known accuracy)
                mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, TIME_TO_EXTRACT_LOCATION, DISTANCE_EXTRACT_LOCATION_IN_METER, mLocationListenerPassive);
                // Any cached fix from a provider is reported right away, so in that case the
                // service unregisters and stops during onCreate.
                getLastKnownLocation();
            } catch (Exception e) {
                // A missing permission or absent provider throws here; it is logged only, and
                // without a later fix the listeners stay registered.
                Log.e(LOG_TAG, "Exception: " + e);
            }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A lookup already posted still runs and reports before the thread ends.
        mServiceLooper.quitSafely();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    /**
     * Unlike LocationService, this does not set the data manager's last location; it posts the
     * coordinate and then reports it.
     */
    private void updateLocation(Location l)
    {
        Log.d(LOG_TAG, "update location:" + l);
        mCurrentBestLocation = l;
        Coordinate coordinate = new Coordinate(l);
        ManagerFactory.getSharedContext().getEventBusManager().post(coordinate);
        sendLocation(l);
    }


    private void sendLocation(final Location l)
    {
        Log.d(LOG_TAG, "sendLocation:" + l);
        // While the data manager is in the invisible state nothing is sent, but the listeners are
        // still removed and the service still stops.
        if (!ManagerFactory.getSharedContext().getDataManager().IsInvisibleState()) {
            if (Geocoder.isPresent())
            {
                mServiceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            // Blocking lookup on the service's thread; up to 100 results are
                            // requested and only the first is used.
                            List<Address> addresses = mGeoCoder.getFromLocation(l.getLatitude(), l.getLongitude(), 100);
                            // An empty result sends nothing; the cleanup below has run, so that
                            // fix is not retried.
                            if (addresses.size()  > 0 )
                            {
                                Address addr = addresses.get(0);
                                PlaceMark pl = new PlaceMark(addr, l);
                                ManagerFactory.getSharedContext().getNetworkApiManager().locationShare(pl, null);
                            }
                        }
                        catch (IOException e)
                        {
                            // A geocoder I/O failure is printed only; the service still
                            // unregisters and stops.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // Runs once a report is under way, so the service handles at most one fix per start; the
        // null checks cover calls that come before the listeners or manager exist.
        if (mLocationManager != null) {
            if(mLocationListenerNetwork != null) {
                mLocationManager.removeUpdates(mLocationListenerNetwork);
            }
            if(mLocationListenerGPS !=null) {
                mLocationManager.removeUpdates(mLocationListenerGPS);
            }
            if(mLocationListenerPassive !=null) {
                mLocationManager.removeUpdates(mLocationListenerPassive);
            }
        }
       // Ends the service after the first reported location, whether or not the send took place.
       stopSelf();
    }

    /**
     * Picks the best cached fix across all providers; if every provider returns null, nothing is
     * reported and the service keeps waiting for live updates.
     */
    private void getLastKnownLocation() {
        // get last known location
        List<String> providers = mLocationManager.getAllProviders();
        Location bestLocation = null;
        Log.d(LOG_TAG, "getLastKnownLocation():" + providers.size());
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            Log.d(LOG_TAG, String.format("last known location, provider: %s, location: %s", provider, l));
            // Guards the null case, since isBetterLocation dereferences its first argument once
            // the second is set.
            if (l != null && isBetterLocation(l, bestLocation)) {
                Log.d(LOG_TAG, String.format("found best last known location: %s", l));
                bestLocation = l;
            }
        }
        if (bestLocation != null) {
            updateLocation(bestLocation);
        }
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean toRet = false;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            toRet = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;  // if the location >2mins later, mark this location as better
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            if (isSignificantlyNewer) {
                // If it's been more than two minutes since the current location, use the new location
                // because the user has likely moved
                toRet = true;
                // If the new location is more than two minutes older, it must be worse
            } else if (isSignificantlyOlder) {
                toRet = false;
            } else {
                // Check the new location's accuracy
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // Accuracy radii are in metres; a fix wider by more than 200 m loses even from the
                // same provider.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(),
                        currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    toRet = true;
                } else if (isNewer && !isLessAccurate) {
                    toRet = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    toRet = true;
                }
            }
        }
        return toRet;
    }

    /**
     * Null-tolerant equality; two null providers match, and a null never matches a non-null.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
