/*
 * Runs DownloadThread synchronously against a local PortalServer and two single-use HttpServers to
 * check how it saves, resumes, verifies and fails downloads. Each test serves 20000 seeded random
 * bytes as app.apk and knows their MD5. download() fills a DownloadBaseInfo, calls the thread's
 * run method on the calling thread and turns the listener's callback into "ok" or "error: " plus
 * the message. The save folder starts empty unless a test first writes a partial or a complete
 * file there.
 */
package com.zenvivel.hgame.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenvivel.hgame.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PortalServer portal;
    private File saved;
    /**
     * Gets the same content in every test because the Random is seeded with 1.
     */
    private byte[] data = new byte[20000];
    private String md5;

    @Before
    public void setUp() throws Exception {
        AppHost.useWifi();
        new Random(1).nextBytes(data);
        // BigInteger with signum 1 keeps a high first byte from making the value negative, and
        // %032x pads with leading zeros so the hex is always 32 characters.
        md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        File served = tmp.newFolder("served");
        Files.write(new File(served, "app.apk").toPath(), data);
        portal = new PortalServer(served, 0);
        portal.start();
        // Served and saved files are in separate folders, so the download never reads the file it
        // is writing.
        saved = new File(tmp.newFolder("save"), "app.apk");
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /** Runs a download on this thread; answers "ok" or the error message. */
    private String download(String url, String fileMd5) {
        DownloadBaseInfo info = new DownloadBaseInfo();
        info.baseUrl = url;
        // The folder is given with a trailing slash and the file name separately.
        info.baseFilePath = saved.getParent() + "/";
        info.baseFileName = saved.getName();
        info.baseFileMD5 = fileMd5;
        // A one-element array lets the anonymous listener hand back its result. run() is called
        // directly rather than start(), so the listener has fired by the time run returns.
        String[] result = {null};
        new DownloadThread(info, new DownloadListener() {
            @Override
            public void onSuccess(DownloadBaseInfo baseInfo) {
                result[0] = "ok";
            }

            @Override
            public void onError(String errorMsg) {
                result[0] = "error: " + errorMsg;
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
            }
        }, RuntimeEnvironment.getApplication()).run();
        return result[0];
    }

    @Test
    public void md5DecidesTheOutcome() throws Exception {
        assertEquals("ok", download(portal.url("/files/app.apk"), md5));
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));

        // Deleted so the second download starts from nothing instead of finding a complete file.
        saved.delete();
        // With a digest that does not match the data, the thread reports an md5 mismatch and
        // deletes the file it wrote.
        assertEquals("error: md5 mismatch for downloaded file",
                download(portal.url("/files/app.apk"), "00000000000000000000000000000000"));
        assertFalse(saved.exists());
    }

    @Test
    public void resumesPartialFileWithRange() throws Exception {
        // a plain 200 answer would end the resume with "http error 200"
        Files.write(saved.toPath(), Arrays.copyOf(data, 5000));
        assertEquals("ok", download(portal.url("/files/app.apk"), md5));
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void completeFileIsNotFetchedAgain() throws Exception {
        // A file already on disk that matches the MD5 is reported as a success and left unchanged.
        Files.write(saved.toPath(), data);
        assertEquals("ok", download(portal.url("/files/app.apk"), md5));
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void writeErrorEndsTheDownload() throws Exception {
        // The file opens on a device that is always full, so every write fails.
        HttpServer full = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        full.createContext("/", exchange -> {
            // The link is created when the request arrives, before the response, so the thread
            // opens it as its target file.
            Files.createSymbolicLink(saved.toPath(), Paths.get("/dev/full"));
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        full.start();
        String[] result = {null};
        // Runs on a daemon thread joined for at most 10 s so a hung download cannot stall the
        // suite; if the thread has not finished, result[0] is null, String.valueOf turns it into
        // "null" and the assertion fails with that message.
        Thread thread = new Thread(() -> result[0] = download("http://127.0.0.1:" + full.getAddress().getPort() + "/get", md5));
        thread.setDaemon(true);
        try {
            thread.start();
            thread.join(10000);
            assertTrue(result[0], String.valueOf(result[0]).startsWith("error: java.io.IOException"));
        } finally {
            full.stop(0);
        }
    }

    @Test
    public void followsRedirect() throws Exception {
        HttpServer redirect = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        redirect.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Location", portal.url("/files/app.apk"));
            // A 302 with no body (length -1) whose Location points at the portal file; the thread
            // must follow it and save the file.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        redirect.start();
        try {
            assertEquals("ok", download("http://127.0.0.1:" + redirect.getAddress().getPort() + "/get", md5));
            assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        } finally {
            redirect.stop(0);
        }
    }

    @Test
    public void httpErrorFails() {
        // A 404 answer is reported as an error with the status code in the message.
        assertEquals("error: http error 404", download(portal.url("/files/missing.apk"), md5));
    }
}
