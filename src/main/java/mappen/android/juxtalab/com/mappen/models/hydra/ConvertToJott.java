/*
 * Declares no fields or methods, so only the type itself exists.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class ConvertToJott {
}
