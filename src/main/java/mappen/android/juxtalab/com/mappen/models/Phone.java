/*
 * Serializable phone number with its type label, plus helpers that match numbers by prefix and by
 * substring.
 */
package mappen.android.juxtalab.com.mappen.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Phone implements Serializable {
    public String type;
    public String number;

    public Phone(String type, String number) {
        this.type = type;
        this.number = number;
    }


    /**
     * Returns false for a null number instead of throwing.
     */
    public boolean startsWith(String str) {
        return number != null && number.startsWith(str);
    }

    /**
     * Returns null if either argument is null, and an empty list for an empty query. Otherwise it
     * keeps the phones whose number contains str anywhere, so 55 matches 0551234, and skips phones
     * with a null number.
     */
    public static List<Phone> filterByPartialStr(String str,
                                                 List<Phone> list) {
        List<Phone> filtered = null;
        if (str != null && list != null) {
            filtered = new ArrayList<>();
            if (!str.isEmpty()) {
                for (Phone phone :
                        list) {
                    if (phone.number != null && phone.number.contains(str)) {
                        filtered.add(phone);
                    }
                }
            }
        }
        return filtered;
    }
}
