/*
 * Asks the portal which micro-client version code is abandoned, using one blocking call on a
 * worker thread and a bounded wait for that thread.
 */
package com.zenvivel.hgame;

import android.content.Context;

import com.zenvivel.hgame.sdk.util.Config;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 门户接口：查询被废弃的微端版本号
 */
public class RequestApi {

    /**
     * Caps the whole HTTP call; the join below waits one second longer.
     */
    private static final long TIMEOUT_SECONDS = 10;

    private final Context mContext;

    public RequestApi(Context context) {
        mContext = context;
    }

    /**
     * Called on the main thread, so the request runs on a worker thread that is waited for. Any
     * failure answers 0, so every version opens the game.
     */
    public int checkIsAbandon() {
        // A one-element array, so the anonymous Runnable can write the result. It stays 0 when the
        // reply is not 2xx, is not JSON, or lacks data.version_code.
        final int[] abandon = {0};
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .callTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).build();
                Request request = new Request.Builder().url(Config.HGAME_CHECK_ABANDON)
                        .header("User-Agent", Config.getUserAgent(mContext)).build();
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        // For a body {"data":{"version_code":3}} this stores 3.
                        abandon[0] = new JSONObject(response.body().string())
                                .getJSONObject("data").getInt("version_code");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        worker.start();
        try {
            // Waits 11 s, so the call's own 10 s timeout normally ends the worker first.
            worker.join(TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS + 1));
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller, then answers whatever the worker had
            // stored by then.
            Thread.currentThread().interrupt();
        }
        return abandon[0];
    }
}
