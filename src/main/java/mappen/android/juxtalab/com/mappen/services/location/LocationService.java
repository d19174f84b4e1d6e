/*
 * Tracks the device's location as a bound service and shares each accepted fix with the rest of
 * the app. In onCreate the service asks the fused client for its last fix and builds three
 * listeners (network, GPS, passive). Those listeners do nothing until a client calls
 * startListening through the binder. That call posts the listen task, which registers the
 * listeners for updates at most every five minutes or 500 m and seeds a fix from the providers'
 * cached locations. Each listener keeps a fix only if isBetterLocation prefers it to
 * mCurrentBestLocation, and updateLocation stores it in the data manager and posts a Coordinate on
 * the event bus. stopListening unregisters the listeners, and onDestroy also drops any pending
 * listen task.
 */
package mappen.android.juxtalab.com.mappen.services.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

import mappen.android.juxtalab.com.mappen.LocationServiceBinder;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.models.location.Coordinate;

public class LocationService extends Service {
    private static final String LOG_TAG = "LocationService";

    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private LocationManager mLocationManager;
    private Object mLocationLock = new Object();
    /**
     * Set by updateLocation and read by the three listeners as the fix a new reading must beat;
     * null until the first fix, which makes any reading acceptable.
     */
    private Location mCurrentBestLocation = null;

    private LocationListener mLocationListenerPassive;
    private LocationListener mLocationListenerNetwork;
    private LocationListener mLocationListenerGPS;

    private FusedLocationProviderClient mFusedLocationClient;

    private static final int TIME_TO_EXTRACT_LOCATION = 300000;         //1000*60*5 5 min
    private static final int DISTANCE_EXTRACT_LOCATION_IN_METER = 500;  //500m
    private Criteria mCriteria;

    /**
     * Made with the no-argument constructor while the service is built, so it runs listen on that
     * thread's looper, and update callbacks are delivered on that same looper.
     */
    private Handler listenHandler = new Handler();
    private Runnable listen = new Runnable() {
        @Override
        public void run() {
            // The three registrations run in order inside one try, so an exception from the
            // network request skips the GPS and passive requests and the cached-fix seeding; it is
            // only logged.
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
                // Runs after registering so a fix can be reported at once instead of after the
                // first five-minute or 500 m update.
                getLastKnownLocation();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception: " + e);
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(LOG_TAG, "onCreate()");

        mCriteria = new Criteria();
        mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        mCriteria.setAltitudeRequired(false);
        mCriteria.setBearingRequired(false);
        mCriteria.setCostAllowed(true);

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mFusedLocationClient= LocationServices.getFusedLocationProviderClient(this);

        // The fused client's last fix goes straight to updateLocation with no isBetterLocation
        // check, so when it arrives it replaces whatever fix is held.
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
                // Holds mLocationLock across the compare and the update so the read of
                // mCurrentBestLocation and its replacement happen as one step.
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
    }

    /**
     * Publishes in a fixed order: the data manager first, then mCurrentBestLocation, then the
     * event bus, so bus subscribers that query the data manager see this fix.
     */
    private void updateLocation(Location l)
    {
        Log.d(LOG_TAG, "update location:" + l);
        ManagerFactory.getSharedContext().getDataManager().setLastLocation(l);
        mCurrentBestLocation = l;
        Coordinate coordinate = new Coordinate(l);
        ManagerFactory.getSharedContext().getEventBusManager().post(coordinate);
    }

    /**
     * Picks the best cached fix among all providers, comparing candidates only with each other,
     * never with mCurrentBestLocation. The winner goes to updateLocation unconditionally, and
     * nothing happens when every provider returns null.
     */
    private void getLastKnownLocation() {
        // get last known location
        List<String> providers = mLocationManager.getAllProviders();
        Location bestLocation = null;
        Log.d(LOG_TAG, "getLastKnownLocation():" + providers.size());
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            Log.d("getLastKnowLocation", String.format("last known location, provider: %s, location: %s", provider, l));
            // The null check matters because isBetterLocation calls methods on its first argument.
            if (l != null && isBetterLocation(l, bestLocation)) {
                Log.d("getLastKnowLocation", String.format("found best last known location: %s", l));
                bestLocation = l;
            }
        }
        if (bestLocation != null) {
            updateLocation(bestLocation);
        }
    }

    @Override
    public void onDestroy() {
        listenHandler.removeCallbacks(listen);
        try {
            // Called on the local stub object rather than across a process, but the binder
            // interface declares RemoteException, so the catch is required to compile.
            mGPSServiceStub.stopListening();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub, and its calls act on this service's shared listeners
        // and handler.
        return mGPSServiceStub;
    }

    private final LocationServiceBinder.Stub mGPSServiceStub=new LocationServiceBinder.Stub() {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
                               double aDouble, String aString) throws RemoteException {
        }

        @Override
        public void startListening()
        {
            try {
                // Removing before posting leaves at most one queued listen. Re-registering a
                // listener that is already registered replaces its earlier request instead of
                // adding a second one.
                listenHandler.removeCallbacks(listen);
                listenHandler.post(listen);
            }
            catch (Exception e) {
                Log.e("GPSService", "Exception: " + e);
            }
        }

        @Override
        public void stopListening()
        {
            Log.d("GPSService", "stopListening()");
            // A null manager means onCreate has not run, so there is nothing to unregister.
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
        }
    };

    /** Determines whether one Location reading is better than the current Location fix
     * @param location The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Returns true when the candidate should replace the current fix. Worked example: current
        // fix at t=0 with 20 m accuracy, candidate at t=60000 with 50 m. The time delta is 60000,
        // within two minutes either way, and the accuracy delta is 30, so the candidate is less
        // accurate but not by more than 200. That gives true if both fixes share a provider, and
        // false otherwise.
        boolean toRet = false;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            toRet = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // The comparisons are strict, so a delta of exactly 120000 ms counts as neither
            // significantly newer nor significantly older and falls through to the accuracy
            // checks.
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
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(),
                        currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    toRet = true;
                } else if (isNewer && !isLessAccurate) {
                    // A newer fix with equal accuracy passes here, and so does an older fix that
                    // is within two minutes and more accurate, through the branch above.
                    toRet = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    toRet = true;
                }
            }
        }
        return toRet;
    }

    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same, while a null and a non-null provider do not.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
