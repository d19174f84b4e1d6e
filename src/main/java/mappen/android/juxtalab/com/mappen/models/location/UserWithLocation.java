/*
 * A User extended with one LocationWithPlaceMark field, which is null until set.
 */
package mappen.android.juxtalab.com.mappen.models.location;

import mappen.android.juxtalab.com.mappen.db.data.User;

public class UserWithLocation extends User {
	public LocationWithPlaceMark location;

}
