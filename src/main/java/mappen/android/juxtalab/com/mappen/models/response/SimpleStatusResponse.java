/*
 * Base reply carrying only a status string, and Serializable so its subclasses are too.
 */
package mappen.android.juxtalab.com.mappen.models.response;

import java.io.Serializable;

public class SimpleStatusResponse implements Serializable{

    public String status;

}
