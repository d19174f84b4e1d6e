// Binder of LocationService; MainActivity starts and stops the location updates through it.
package mappen.android.juxtalab.com.mappen;

interface LocationServiceBinder {

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
            double aDouble, String aString);

    void startListening();

    void stopListening();
}
