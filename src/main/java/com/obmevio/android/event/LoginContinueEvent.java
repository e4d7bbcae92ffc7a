/*
 * Sends a loginContinue event for one server and date to the event service, signed with the
 * current access token. The result is passed on to the caller's EventCallback.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiServices;

import java.util.HashMap;
import java.util.Map;

/**
 * The daily login report: the user played long enough on this server today.
 */
public class LoginContinueEvent extends AppEvent {

    private final String serverCode;
    private final String date;

    public LoginContinueEvent(String serverCode, String date) {
        this.serverCode = serverCode;
        this.date = date;
    }

    @Override
    public void execute(final EventCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The token is read when execute runs, not at construction, so an event built earlier
        // still goes out under the latest login.
        params.put("token", WGSDK.get().getUserContext().getAccessToken());
        params.put("serverCode", serverCode);
        params.put("date", date);

        ApiServices.getInstance().getEventService().sendEvent("loginContinue", params).enqueue(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                // The callback may be null, and then the result is dropped; a success always
                // reports null, and a failure reports the EventError unchanged.
                if (callback != null) {
                    callback.onEventResponse(null);
                }
            }

            @Override
            public void onFailed(EventError error) {
                if (callback != null) {
                    callback.onEventResponse(error);
                }
            }
        });
    }
}
