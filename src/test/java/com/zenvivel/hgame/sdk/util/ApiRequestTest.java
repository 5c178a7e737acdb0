/*
 * Checks ApiRequest in two ways. The first posts a DeviceInfo.Input as a form to a local
 * PortalServer, which records the received fields, and collects the outcome from the onSuccess or
 * onFail callback by polling while calling AppHost.idle. The second feeds response bodies straight
 * into NormalParser, WXPrePayParser and WXTokenParser to show how each one reads code, message and
 * data and decides success. The portal is stopped in a finally block so a failed assertion doesn't
 * leave it running.
 */
package com.zenvivel.hgame.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvivel.hgame.AppHost;
import com.zenvivel.hgame.sdk.model.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Test
    public void formPostReachesPortalAndAnswersOnMainThread() throws Exception {
        AppHost.useWifi();
        // The test takes every address from portal.url(...) and never writes a port itself.
        PortalServer portal = new PortalServer(new File(System.getProperty("java.io.tmpdir")), 0);
        portal.start();
        try {
            List<Object> ok = post(RuntimeEnvironment.getApplication(), portal.url(PortalServer.REPORT_DEVICE_INFO));
            // The portal recorded the form field info with the value "abc" that post() set.
            assertEquals("abc", portal.received(PortalServer.REPORT_DEVICE_INFO).get(0).get("info"));
            DeviceInfo info = (DeviceInfo) ok.get(0);
            // Code 0 and message "ok" are what the portal answers for this path, parsed into
            // DeviceInfo.
            assertEquals(0, info.getCode());
            assertEquals("ok", info.getMessage());

            // Without an owner the callbacks still run.
            List<Object> fail = post(null, portal.url("/no/such/path"));
            // A path the portal doesn't serve reaches onFail with code -1 and the fixed
            // network-error message below.
            assertEquals(-1, fail.get(0));
            assertEquals("网络访问错误，请稍后重试", fail.get(1));
        } finally {
            portal.stop();
        }
    }

    /** Posts info=abc; answers [DeviceInfo] on success or [code, message] on failure. */
    private static List<Object> post(Context owner, String url) throws InterruptedException {
        // Success adds one element, the parsed DeviceInfo, and failure adds two, the code and the
        // message; the list stays empty until a callback runs.
        List<Object> result = new ArrayList<>();
        DeviceInfo.Input input = new DeviceInfo.Input();
        input.setInfo("abc");
        // owner may be null; the second call in the test passes null and still gets its callbacks.
        new ApiRequest<DeviceInfo>(owner) {
            @Override
            protected void onSuccess(DeviceInfo info) {
                result.add(info);
            }

            @Override
            protected void onFail(int code, String message, String ext) {
                result.add(code);
                result.add(message);
            }
        }.callApi(url, input, DeviceInfo.class);
        // Waits at most 200 × 50 ms = 10 s and stops as soon as a callback has added something; a
        // timeout returns the empty list.
        for (int i = 0; i < 200 && result.isEmpty(); i++) {
            Thread.sleep(50);
            AppHost.idle(0);
        }
        return result;
    }

    @Test
    public void normalParserTakesCodeMessageAndErrorData() throws Exception {
        ApiRequest.NormalParser noCode = new ApiRequest.NormalParser();
        noCode.parse(reader("{\"message\":\"m\"}"), DeviceInfo.class);
        // A body without "code" gives code -1 and counts as a failure.
        assertEquals(-1, noCode.getCode());
        assertFalse(noCode.isSuccess());

        ApiRequest.NormalParser error = new ApiRequest.NormalParser();
        // A non-zero code makes parse return null, while code, message and the data object, as
        // JSON text, stay readable.
        assertNull(error.parse(reader("{\"code\":5,\"message\":\"bad\",\"data\":{\"a\":1}}"), DeviceInfo.class));
        assertEquals(5, error.getCode());
        assertEquals("bad", error.getMessage());
        assertEquals("{\"a\":1}", error.getErrorData());

        ApiRequest.NormalParser emptyData = new ApiRequest.NormalParser();
        emptyData.parse(reader("{\"code\":5,\"data\":{}}"), DeviceInfo.class);
        // An empty data object counts as no error data and gives null.
        assertNull(emptyData.getErrorData());
    }

    @Test
    public void wxParsersUnwrapJsonpAndAcceptAnyBody() throws Exception {
        ApiRequest.WXPrePayParser prePay = new ApiRequest.WXPrePayParser();
        // The JSONP wrapper is stripped before parsing, and "msg" lands in getMessage().
        DeviceInfo info = prePay.parse(reader("prepayCallback({\"code\":0,\"msg\":\"go\"})"), DeviceInfo.class);
        assertTrue(prePay.isSuccess());
        assertEquals("go", info.getMessage());

        ApiRequest.WXTokenParser token = new ApiRequest.WXTokenParser();
        DeviceInfo mapped = token.parse(reader("{\"code\":7,\"msg\":\"x\"}"), DeviceInfo.class);
        // The token parser reports success even with code 7 and still maps the fields.
        assertTrue(token.isSuccess());
        assertEquals(7, mapped.getCode());
    }

    private static InputStreamReader reader(String body) {
        return new InputStreamReader(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }
}
