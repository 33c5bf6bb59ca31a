/*
 * Checks how NotificationMessage reads its JSON: keys that are left out keep their defaults (id 0,
 * an empty message, number 1 and fireDate 0), and text that is not JSON makes the constructor
 * throw JSONException.
 */
package com.welmelin.noah.notification;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationMessageTest {
    @Test
    public void missingKeysKeepTheirDefaults() throws Exception {
        NotificationMessage message = new NotificationMessage("{\"title\":\"Crops\"}");
        assertEquals(0, message.id);
        assertEquals("Crops", message.title);
        assertEquals("", message.message);
        assertEquals(1, message.number);
        assertEquals(0L, message.fireDate);
    }

    @Test(expected = JSONException.class)
    public void invalidJsonThrows() throws Exception {
        new NotificationMessage("not json");
    }
}
