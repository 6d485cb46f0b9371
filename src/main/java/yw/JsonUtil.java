/*
 * Reads one JSON field as text, returning an empty string when the object or the field is absent.
 */
package yw;

import org.json.JSONObject;

public class JsonUtil {
	
	private static final String TAG = "JsonTool";
	
	public String parseJSON(JSONObject json, String field) {
		String str = "";
		if(json == null) {
			return str;
		}
		Object obj = json.opt(field);   
		if(obj == null) {
			return str;
		}
		str = obj.toString();
		return str;
    }  
	
}
