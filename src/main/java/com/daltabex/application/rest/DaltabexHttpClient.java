/*
 * Sends POST requests built from a BaseRequest to that request's absolute URL with a 15-second
 * timeout. Before each send it adds a "dil" parameter holding the language from Globals. By
 * default it also adds a session_key header from Globals.
 */
package com.daltabex.application.rest;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.daltabex.application.util.Globals;

public class DaltabexHttpClient extends AsyncHttpClient {

	public DaltabexHttpClient() {
		// setTimeout takes milliseconds, so 15000 is 15 seconds.
		setTimeout(15000);
	}

	public RequestHandle post(BaseRequest request,
							  ResponseHandlerInterface responseHandler, Boolean key) {

		// key is a boxed Boolean, so a null argument throws NullPointerException on unboxing.
		// False skips only the session_key header.
		if (key) {
			request.getRequestParams().add("dil",
					Globals.getInstance().getLanguage());
			addHeader("session_key", Globals.getInstance()
					.getSessionKey());
			return super.post(request.getAbsoluteURL(),
					request.getRequestParams(), responseHandler);
		} else {
			request.getRequestParams().add("dil",
					Globals.getInstance().getLanguage());
			return super.post(request.getAbsoluteURL(),
					request.getRequestParams(), responseHandler);
		}

	}
	/**
	 * Behaves like the three-argument post with key true: it adds both the language parameter and
	 * the session_key header.
	 */
	public RequestHandle post(BaseRequest request,
			ResponseHandlerInterface responseHandler) {

		request.getRequestParams().add("dil",
				Globals.getInstance().getLanguage());
		addHeader("session_key", Globals.getInstance()
				.getSessionKey());
		return super.post(request.getAbsoluteURL(),
				request.getRequestParams(), responseHandler);

	}

}
