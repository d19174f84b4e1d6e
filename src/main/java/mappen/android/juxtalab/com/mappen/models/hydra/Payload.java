/*
 * Pairs a nested Parameter with function, token and type strings, bound to the keys fn, p, tk and
 * n; note that type is read from key n.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import com.google.gson.annotations.SerializedName;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;

public class Payload extends BaseMessage{

	@SerializedName("fn")
	public String function;

	@SerializedName("p")
	public Parameter parameter;
	
	@SerializedName("tk")
	public String token;
	
	@SerializedName("n")
	public String type;

	
}
