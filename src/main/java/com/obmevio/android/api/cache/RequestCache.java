/*
 * Persists requests in a private SharedPreferences file, one JSON Entry per tag, holding the URL,
 * method, content type and the body read out as UTF-8 text. store replaces any entry with the same
 * tag text. load rebuilds every entry, sends it on the shared ApiServices client and, once the
 * server answers code 0, deletes it and tells WGSDK. delete and clear remove entries by tag or all
 * at once.
 */
package com.obmevio.android.api.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obmevio.android.GsonHolder;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiServices;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Keeps requests (purchase reports) by their tag across restarts, so a report the server never
 * accepted is sent again on the next load.
 */
public class RequestCache {

    private final SharedPreferences prefs;

    public RequestCache(Context context) {
        prefs = context.getSharedPreferences("wg_request_cache", Context.MODE_PRIVATE);
    }

    public void store(Request request) {
        Entry entry = new Entry();
        entry.url = request.url().toString();
        entry.method = request.method();
        RequestBody body = request.body();
        if (body != null) {
            try {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                // If writing the body fails, the entry is still stored, with neither body nor
                // content type.
                entry.body = buffer.readUtf8();
                entry.contentType = String.valueOf(body.contentType());
            } catch (IOException e) {
                Log.e(WGSDK.TAG, "request cache: body not stored", e);
            }
        }
        // The key is String.valueOf(tag), so a null tag is kept under the text null, and the tag
        // comes back from load as a String.
        prefs.edit().putString(String.valueOf(request.tag()), GsonHolder.gson.toJson(entry)).apply();
    }

    public void delete(Object tag) {
        prefs.edit().remove(String.valueOf(tag)).apply();
    }

    public void load() {
        // All entries are sent at once, in no set order, and each answer arrives on an OkHttp
        // thread, not the main one.
        for (Map.Entry<String, ?> kept : prefs.getAll().entrySet()) {
            final String tag = kept.getKey();
            Entry entry = GsonHolder.gson.fromJson((String) kept.getValue(), Entry.class);
            RequestBody body = entry.body == null ? null
                    : RequestBody.create(MediaType.parse(entry.contentType), entry.body);
            // The rebuilt request carries the key text as its tag, which is what delete and
            // onCacheAccepted receive.
            Request request = new Request.Builder().url(entry.url).method(entry.method, body).tag(tag).build();

            ApiServices.getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Kept for the next load.
                    Log.e(WGSDK.TAG, "request cache: resend failed", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ApiResponse answer = GsonHolder.gson.fromJson(response.body().string(), ApiResponse.class);
                        // Any other code, an empty body or unreadable JSON leaves the entry in
                        // place, so it is sent again on the next load.
                        if (answer != null && answer.getCode() == 0) {
                            delete(tag);
                            WGSDK.get().onCacheAccepted(tag);
                        }
                    } catch (RuntimeException e) {
                        Log.e(WGSDK.TAG, "request cache: bad answer", e);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    public boolean hasCache() {
        return !prefs.getAll().isEmpty();
    }

    // What is needed to build the request again.
    private static class Entry {
        String url;
        String method;
        String contentType;
        String body;
    }
}
