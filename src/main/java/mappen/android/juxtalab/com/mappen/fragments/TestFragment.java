/*
 * Declares an empty class with no members.
 */
package mappen.android.juxtalab.com.mappen.fragments;

public class TestFragment {
}
