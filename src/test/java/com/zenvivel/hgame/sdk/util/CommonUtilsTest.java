/*
 * Checks two CommonUtils helpers. getRealUrl chooses between the given URL,
 * Config.BASE_H5_GAME_URL and a new-game URL saved in app storage, and getType names a NetworkInfo
 * from its type and subtype names.
 */
package com.zenvivel.hgame.sdk.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void realUrlPrefersShortcutThenUnclickedNewGameOnce() {
        Context ctx = RuntimeEnvironment.getApplication();
        String url = "http://game.example/?uid=1";
        // An empty URL falls back to the built-in game URL.
        assertEquals(Config.BASE_H5_GAME_URL, CommonUtils.getRealUrl(ctx, ""));

        CommonUtils.saveLastNewGame(ctx, 7, "http://game.example/new");
        String shortcut = url + "&from=shortcut";
        // A URL carrying from=shortcut is returned unchanged even while an unclicked new game is
        // saved.
        assertEquals(shortcut, CommonUtils.getRealUrl(ctx, shortcut));
        assertEquals("http://game.example/g?from=shortcut", CommonUtils.getRealUrl(ctx, "http://game.example/g?from=shortcut"));

        // The new game is shown once, then recorded as clicked.
        assertEquals("http://game.example/new", CommonUtils.getRealUrl(ctx, url));
        // The second call gets the original URL because the first one marked the new game as
        // clicked.
        assertEquals(url, CommonUtils.getRealUrl(ctx, url));
    }

    @Test
    public void typeNamesWifiCellGenerationsUnknownAndNone() {
        assertEquals("wifi", CommonUtils.getType(info("WIFI", "")));
        assertEquals("cell_2g", CommonUtils.getType(info("MOBILE", "GPRS")));
        assertEquals("cell_3g", CommonUtils.getType(info("MOBILE", "CDMA - EvDo rev. A")));
        assertEquals("cell_4g", CommonUtils.getType(info("MOBILE", "LTE")));
        // A subtype the helper doesn't list, such as NR, gives "unknown", and so does any type
        // other than WIFI and MOBILE.
        assertEquals("unknown", CommonUtils.getType(info("MOBILE", "NR")));
        assertEquals("unknown", CommonUtils.getType(info("ETHERNET", "")));
        assertEquals("none", CommonUtils.getType(null));
    }

    private static NetworkInfo info(String type, String subtype) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                0, 0, true, NetworkInfo.State.CONNECTED);
        // getTypeName and getSubtypeName read these fields, so setting them by reflection controls
        // what getType sees.
        ReflectionHelpers.setField(info, "mTypeName", type);
        ReflectionHelpers.setField(info, "mSubtypeName", subtype);
        return info;
    }
}
