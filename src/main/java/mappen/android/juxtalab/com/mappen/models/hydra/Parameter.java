/*
 * A flat set of profile and account values with no annotations, so each field name is its JSON
 * key. Birthday and confirmed are kept as plain strings, and nothing here checks or converts them.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;

public class Parameter extends BaseMessage {
	
	public String username;
	public String name;
	public String birthday;
	public String gender;
	public String schoolId;
	public String unblockedBy;
	public String blockedBy;
	public String userId;
	public String confirmed;
	public String profile;
	public String password;
	public String dId;
	/**
	 * Starting at -1 lets an unassigned time be told apart from a real time of 0; all three update
	 * times share this default.
	 */
	public long   updateSchoolTime = -1;
	public long   updateBirthdayTime = -1;
	public long   updateNameTime = -1;
}
