// Stand-in for the Facebook SDK's com.facebook.GraphRequest ("me" request only, answered from the token's profile).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main looper, as the real request does after its network round trip.
     */
    public void executeAsync() {
        // Returns nothing, whereas the SDK's executeAsync returns a GraphRequestAsyncTask.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    /**
     * Built from the token's own fields with no network call, whereas the SDK queries the Graph
     * API.
     */
    private GraphResponse execute() {
        if (token == null) {
            return new GraphResponse(null, new FacebookRequestError("No access token: log in first"));
        }
        try {
            // "id" always comes back; the other fields only when asked for (all when "fields" is unset).
            String fields = parameters.getString("fields");
            List<String> asked = fields == null ? null : Arrays.asList(fields.split(","));
            JSONObject me = new JSONObject().put("id", token.getUserId());
            if (asked == null || asked.contains("token_for_business")) {
                me.put("token_for_business", token.getBusinessToken());
            }
            if (asked == null || asked.contains("name")) {
                me.put("name", token.getName());
            }
            if (asked == null || asked.contains("picture")) {
                me.put("picture", new JSONObject().put("data",
                        new JSONObject().put("url", token.getPictureUrl())));
            }
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
