/*
 * Parses a JSON array reply whose first element carries an error number and message and whose
 * second carries the payload object. The constructor parses it once and the getters return the
 * stored values.
 */
package com.daltabex.application.rest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.daltabex.application.util.Const;

public class BaseResponse {
	private static final String TAG = BaseResponse.class.getName();
	private final JSONArray responseJson;
	private static final String ERROR_NO = "errno";
	private static final String ERROR_MESSAGE = "error";
	int errorNo = Const.INT_NULL;
	private String message;
	private JSONObject dataJson;

	/**
	 * A JSONException ends parsing at the failing step and is only printed. A short or malformed
	 * array leaves errorNo at Const.INT_NULL and message and dataJson null.
	 */
	public BaseResponse(JSONArray jsonObject) {
		this.responseJson = jsonObject;
		try {
			JSONObject errors = this.responseJson.getJSONObject(0);
			errorNo = errors.getInt(ERROR_NO);
			message = errors.getString(ERROR_MESSAGE);

			dataJson = this.responseJson.getJSONObject(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public JSONObject getDataJson() {
		return dataJson;
	}

	public int getStatus() {
		return errorNo;
	}

	public String getMessage() {
		return message;
	}

	public JSONArray getResponseJson() {
		return this.responseJson;
	}

}
