/*
 * Checks the path from IAPHelper's game-facing calls through IAPBase to its channels, and back to
 * the game's IAP manager. Each test starts from a cleared IAPBase singleton and a newly set-up
 * MainActivity, so registrations and user info do not carry over between tests. Answers are read
 * from the Unity player's log as "method message" pairs addressed to (Singleton)_IAPManager. The
 * store channel refuses purchases as unpaid and product queries as not sold. A second registered
 * channel shows how purchases are routed by their channel key.
 */
package com.welmelin.noah;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import iap.iapbase.IAPBase;
import iap.iapbase.IAPInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPHelperTest {
    /**
     * A second channel, which takes every purchase.
     */
    public static class OtherChannel implements IAPInterface {
        public void Init() { }
        public void Uninit() { }
        public void SetUserInfo(String userInfo) { }
        public void Refresh() { }
        public void RequestRemoteProduct(String productIds) { }
        public void GetInfo(String channelParam) { }
        /**
         * Reports a successful purchase, using the request itself as the info.
         */
        public void Purchase(String channelParam) { IAPBase.Instance().OnPurchase(channelParam); }
        public void Finish(String transactionId) { }
        public void OnActivityResult(int requestCode, int resultCode, Intent data) { }
    }

    @Before
    public void startWithNewIAPBase() throws Exception {
        // Nulls IAPBase's private static s_instance by reflection before the activity is set up,
        // so no test sees a singleton left by an earlier one.
        Field instance = IAPBase.class.getDeclaredField("s_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Setting up MainActivity binds IAPBase to it; the log is then cleared so that start-up
        // calls are not counted.
        Robolectric.buildActivity(MainActivity.class).setup();
        Sent.toPlayer();
    }

    /**
     * Each answer to "(Singleton)_IAPManager" as "method message".
     */
    private static List<String> answers() {
        // Every logged call is assumed to be addressed to the IAP manager; only the prefix is cut
        // off, and nothing is checked.
        String prefix = "UnitySendMessage (Singleton)_IAPManager ";
        List<String> answers = new ArrayList<>();
        for (String call : Sent.toPlayer()) {
            answers.add(call.substring(prefix.length()));
        }
        return answers;
    }

    private static String reason(String answer) throws Exception {
        // Parses the message after the first space as JSON and returns its reason.
        return new JSONObject(answer.substring(answer.indexOf(' ') + 1)).getString("reason");
    }

    @Test
    public void storeAnswersUnpaid() throws Exception {
        IAPHelper.IAP_Init();
        IAPHelper.IAP_Purchase("{\"productId\":\"gems\"}");
        List<String> answers = answers();
        assertEquals(1, answers.size());
        // A purchase from the store fails, and the reason echoes the request after "unpaid: ".
        assertEquals("OnPurchaseFailed", answers.get(0).split(" ")[0]);
        assertEquals("unpaid: {\"productId\":\"gems\"}", reason(answers.get(0)));

        // A product query fails, and the reason echoes the comma-separated ids.
        IAPHelper.IAP_RequestRemoteProduct("gems,coins");
        answers = answers();
        assertEquals("OnRemoteProductFailed", answers.get(0).split(" ")[0]);
        assertEquals("not sold here: gems,coins", reason(answers.get(0)));
    }

    @Test
    public void purchaseIsRoutedByChannel() throws Exception {
        // Registered before IAP_Init, because channels are built from the registrations on Init.
        IAPBase.Instance().Register("other", OtherChannel.class);
        IAPHelper.IAP_Init();
        IAPHelper.IAP_Purchase("{\"channel\":\"other\"}");
        IAPHelper.IAP_Purchase("{\"channel\":\"store\"}");
        // An unknown channel, and a request with no channel at all, each fail with an empty
        // message.
        IAPHelper.IAP_Purchase("{\"channel\":\"none\"}");
        IAPHelper.IAP_Purchase("{}");
        List<String> answers = answers();
        assertEquals("OnPurchase {\"channel\":\"other\"}", answers.get(0));
        assertEquals("unpaid: {\"channel\":\"store\"}", reason(answers.get(1)));
        assertEquals("OnPurchaseFailed ", answers.get(2));
        assertEquals("OnPurchaseFailed ", answers.get(3));
        // Exactly one answer comes back for each of the four purchases.
        assertEquals(4, answers.size());
    }

    @Test
    public void getInfoCarriesUserInfoAndWorldIdOfTheCurrentChannel() throws Exception {
        IAPHelper.IAP_Init();
        IAPHelper.IAP_SetUserInfo("user-1");
        // The world id is set through NativeInterface, not IAPHelper, and still shows in the
        // channel's info.
        NativeInterface.External_ReportWorldId("world-7");
        IAPHelper.IAP_GetInfo("{}");
        // After Uninit and a new Init, the user info set earlier no longer shows.
        IAPHelper.IAP_Uninit();
        IAPHelper.IAP_Init();
        IAPHelper.IAP_GetInfo("{}");
        List<String> answers = answers();
        JSONObject info = new JSONObject(answers.get(0).substring("OnGetInfo ".length()));
        assertEquals("user-1", info.getString("userInfo"));
        assertEquals("world-7", info.getString("worldId"));
        info = new JSONObject(answers.get(1).substring("OnGetInfo ".length()));
        assertEquals("", info.getString("userInfo"));
    }
}
