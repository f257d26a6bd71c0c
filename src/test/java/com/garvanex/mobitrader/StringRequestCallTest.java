package com.garvanex.mobitrader;

import static org.junit.Assert.assertEquals;

import com.garvanex.mobitrader.helper.StringRequestCall;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StringRequestCallTest extends ServerTest {

    @Test
    public void findXYSendsTheButtonsPlaceOnTheScreen() {
        SendMail form = Robolectric.buildActivity(SendMail.class).setup().get();
        int[] place = new int[2];
        form.bttncancel.getLocationOnScreen(place);

        new StringRequestCall(form).findXY(form.bttncancel, "bttncancel");

        waitFor("the position", () -> "bttncancel".equals(last("getxy").get("name")));
        assertEquals(String.valueOf(place[0]), last("getxy").get("x"));
        assertEquals(String.valueOf(place[1]), last("getxy").get("y"));
        assertEquals("https", last("getxy").get("scheme"));
    }
}
