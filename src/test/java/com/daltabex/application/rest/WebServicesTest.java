/*
 * Drives the WebServices client end to end: it registers an account, reads the issued password out
 * of the registration reply, logs in with it, then checks that a wrong password and a repeated
 * username are refused. One shared handler stores whichever response arrives, success or failure,
 * in a single field, so requests must run one at a time through call.
 */
package com.daltabex.application.rest;

import com.daltabex.application.AppTest;
import com.daltabex.application.util.Globals;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class WebServicesTest extends AppTest {

    /**
     * Last response handed to the handler; null means none has arrived yet for the current
     * request.
     */
    private BaseResponse reply;

    private final WebServices.ResponseHandler handler = new WebServices.ResponseHandler() {
        @Override
        public void onSuccess(BaseResponse baseResponse) {
            reply = baseResponse;
        }

        @Override
        public void onFailure(BaseResponse baseResponse) {
            reply = baseResponse;
        }
    };

    /**
     * Clears reply first, fires the request, then polls with await until the handler sets it.
     * Without the clearing, the previous call's response would end the wait at once and be
     * returned instead.
     */
    private BaseResponse call(Runnable request) {
        reply = null;
        request.run();
        await(() -> reply != null);
        return reply;
    }

    @Test
    public void registersThenLogsInAndRefusesAWrongPasswordOrATakenName() throws Exception {
        Globals.getInstance().setDeviceId("device-1");
        BaseResponse registered = call(() -> WebServices.registerUser("ayse", "ayse@example.com",
                "1990-01-02", "2", "1", "", "", handler));
        assertEquals(0, registered.getStatus());
        // The password issued at registration sits in the second element (index 1) of the giris
        // array.
        JSONObject login = registered.getDataJson().getJSONObject("result").getJSONArray("giris").getJSONObject(1)
                .getJSONObject("result");
        String password = login.getString("sifre");

        BaseResponse loggedIn = call(() -> WebServices.login("ayse", password, "", "", "", handler));
        assertEquals(0, loggedIn.getStatus());
        JSONObject user = loggedIn.getDataJson().getJSONObject("result");
        assertFalse(user.getString("session_key").isEmpty());
        assertEquals("ayse", user.getJSONObject("users").getString("USERNAME"));
        assertTrue(user.getJSONObject("users").getInt("ID") > 0);
        // Only checks that VIPCREDIT is present and numeric; getDouble throws otherwise.
        user.getJSONObject("users").getDouble("VIPCREDIT");
        assertNotNull(user.getJSONObject("avatar").getString("buyuk"));

        // Appending one character guarantees the password differs from the issued one.
        BaseResponse wrong = call(() -> WebServices.login("ayse", password + "x", "", "", "", handler));
        assertNotEquals(0, wrong.getStatus());
        assertFalse(wrong.getMessage().isEmpty());

        BaseResponse taken = call(() -> WebServices.registerUser("ayse", "other@example.com",
                "1990-01-02", "2", "1", "", "", handler));
        // Same username with a different email must fail with status 118, so the refusal rests on
        // the name alone.
        assertEquals(118, taken.getStatus());
    }
}
