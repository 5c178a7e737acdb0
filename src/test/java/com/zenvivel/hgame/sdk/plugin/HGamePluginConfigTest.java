/*
 * Checks the static action registry in HGamePluginConfig: which actions register as active, how
 * registering again and unregistering change it, and its JSON form. The shared map is swapped for
 * an empty one before each test and put back afterwards, so registrations made here do not leak
 * into other tests.
 */
package com.zenvivel.hgame.sdk.plugin;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HGamePluginConfigTest {

    private HashMap<String, Boolean> saved;

    @Before
    public void clearRegistry() {
        saved = HGamePluginConfig.mActiveActionList;
        HGamePluginConfig.mActiveActionList = new HashMap<String, Boolean>();
    }

    @After
    public void restoreRegistry() {
        HGamePluginConfig.mActiveActionList = saved;
    }

    @Test
    public void fourActionsAreRegisteredAsFalseOthersAsTrue() {
        String[] off = {"showLoginView", "showShareView", "getTicket", "createShortCut"};
        for (String action : off) {
            // The plugin name does not matter: these four actions are stored as false whichever
            // plugin registers them.
            HGamePluginConfig.registerAction("X", action);
        }
        HGamePluginConfig.registerAction("Pay", "checkPay");

        HashMap<String, Boolean> list = HGamePluginConfig.getActiveActionList();
        for (String action : off) {
            assertEquals(action, Boolean.FALSE, list.get(action));
        }
        assertEquals(Boolean.TRUE, list.get("checkPay"));
        // Five distinct actions give exactly five entries, so registering adds nothing else.
        assertEquals(5, list.size());
    }

    @Test
    public void reRegisterReplacesAndUnregisterRemoves() throws Exception {
        // An empty registry gives an empty string, not "{}".
        assertEquals("", HGamePluginConfig.getActiveActions());

        HGamePluginConfig.mActiveActionList.put("checkPay", false);
        // Registering again overwrites the stale false with true.
        HGamePluginConfig.registerAction("Pay", "checkPay");
        assertEquals("{\"checkPay\":true}", HGamePluginConfig.getActiveActions());

        HGamePluginConfig.unregisterAction("Pay", "checkPay");
        assertFalse(HGamePluginConfig.mActiveActionList.containsKey("checkPay"));
        assertEquals("", HGamePluginConfig.getActiveActions());
    }
}
