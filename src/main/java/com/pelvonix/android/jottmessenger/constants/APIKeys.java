/*
 * Holds constants for the MQTT and HTTP clients, grouped in two nested classes. Each public server
 * address is read once, when its class is initialized, from a JVM system property and falls back
 * to the literal default when that property is unset. A different address therefore has to be set
 * as a property before the class is first used.
 */
package com.pelvonix.android.jottmessenger.constants;

public class APIKeys {

    public static final String APP_ID = "YOUR_APP_ID";

    public static class MQTT {

        public static final String MQTT_SERVER = System.getProperty("mappen.mqtt.server", "ssl://broker.example:443");

        private static final String MQTT_SSL_DEVELOPMENT_SERVER = "ssl://mqtt.messenger.example:443";

        public static final boolean MQTT_CLEAN_SESSION = false;

        public static final int MQTT_TTL = 10;

        public static final int MQTT_TIMEOUT = 60;

        public static final boolean MQTT_TRACE_ENABLED = false;

    }

    public static class API {
        public static final String BASE_URL = System.getProperty("mappen.api.url", "https://api.backend.example/v3/");
        public static final String UPLOAD_URL = System.getProperty("mappen.upload.url", "https://api.upload-service.example/v3/");
        public static final String ETA_URL = System.getProperty("mappen.eta.url", "https://maps.googleapis.com/maps/api/distancematrix/json");
        private static final String DEVELOPMENT_BASE_URL = "https://api.messenger.example/v3/";

        public static final String CONTENT_TYPE = "application/json";

        public static final boolean IS_DEBUG = true;

        public static final String BUILD_TYPE = "Development";

        public static final String TERMS_AND_CONDITIONS = "http://www.messenger.example/privacyandterms/";
    }
}
