package mappen.android.juxtalab.com.mappen.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtil {

    public static void vibrate(Context context, int vibrateTime) {
        Vibrator v = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Stop any previous vibration before starting a new one.
        v.cancel();
        v.vibrate(vibrateTime);
    }

}
