/*
 * Holds one media record that Gson fills from JSON. SerializedName binds compact keys such as "cr"
 * and "ex" to these fields, so editing an annotation value changes the expected JSON key, while
 * renaming a field does not.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;

public class MQTTMediaData extends BaseMessage{

	@SerializedName("id")
	public String mediaId;

	@SerializedName("t")
	public String mediaType;

	@SerializedName("cr")
	public long created;

	@SerializedName("ex")
	public long expiration;

	@SerializedName("o")
	public int order;
	
	@SerializedName("permanent")
	public int permanent;

	@SerializedName("pre")
	public String stillImage;
	
	@SerializedName("ct")
	public String contentType;
}
