/*
 * Empty Serializable root of the event and update message classes, so all of them can be handled
 * as one type.
 */
package mappen.android.juxtalab.com.mappen.models;

import java.io.Serializable;

public class BaseMessage implements Serializable{

}
