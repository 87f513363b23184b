// Stand-in for the Facebook SDK's Graph object: a wrapper around the JSON answer.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();
}
