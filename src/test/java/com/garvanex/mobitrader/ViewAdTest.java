package com.garvanex.mobitrader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvanex.mobitrader.helper.SearchBid;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ViewAdTest extends ServerTest {

    private static final String HOST = "http://trader-host.example/uploads/adverts/";

    /** Opens the ad as the search grid does, through the stored post id, and waits for its details. */
    private static ViewAdMobiles openAd(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("tradersettings", Context.MODE_PRIVATE)
                .edit().putString("postid", id).commit();
        ViewAdMobiles ad = Robolectric.buildActivity(ViewAdMobiles.class).setup().get();
        waitFor("the ad's details", () -> ad.owner_contact != null);
        return ad;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** How far the time that the server received under this key is from now, read as the app writes it. */
    private static long offFromNow(String tag, String key) throws ParseException {
        SimpleDateFormat colombo = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
        colombo.setTimeZone(TimeZone.getTimeZone("Asia/Colombo"));
        return Math.abs(colombo.parse(last(tag).get(key)).getTime() - System.currentTimeMillis());
    }

    @Test
    public void detailsAreShownAndTheVisitIsCounted() throws ParseException {
        ViewAdMobiles ad = openAd("4");

        assertEquals("Samsung Galaxy A52 with cover", text(ad.txtTitle));
        assertEquals("Rs.45000", text(ad.txtprice));
        assertTrue(text(ad.txtpostDays).matches("Posted : \\d+ (day|hour|minute)s? ago"));
        assertEquals("Sold with a flip cover and a screen guard.", text(ad.txtDesc));
        assertEquals("Condition : Good", text(ad.txtCondition));
        assertEquals("Age : 3 to 6 months", text(ad.txtAge));
        assertEquals("District : Kalutara", text(ad.txtdistrict));
        assertEquals("Area : Kalutara", text(ad.txttown));
        assertEquals("Name : Dilini Jayasuriya", text(ad.txtOwnerName));
        assertEquals("E-mail : dilini@mail.example", text(ad.txtOwnerMail));
        assertEquals("Contact No. : 0759876543", text(ad.txtOwnerContactNo));
        assertEquals("Preferrable contact method : Email", text(ad.txtpreferx));
        assertEquals("Accesory Details : Flip cover, screen guard", text(ad.phone_details));
        waitFor("the view count", () -> "4".equals(last("countviews").get("adid")));

        int visits = server.received("appcountviews").size();
        ad.onBackPressed();
        waitFor("the visit", () -> server.received("appcountviews").size() > visits);
        assertEquals("4", last("appcountviews").get("adid"));
        assertEquals("https", last("appcountviews").get("scheme"));
        // on a 24-hour clock, so afternoon times are not twelve hours off
        assertTrue(offFromNow("appcountviews", "timein") < 600000);
        assertTrue(offFromNow("appcountviews", "timeout") < 600000);
    }

    @Test
    public void withoutTheMapsServiceTheDetailsStillShow() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        ViewAdMobiles ad = openAd("4");

        assertEquals("Sorry! unable to create maps", ShadowToast.getTextOfLatestToast());
        assertEquals("Samsung Galaxy A52 with cover", text(ad.txtTitle));
        assertEquals("Preferrable contact method : Email", text(ad.txtpreferx));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePagerShowsThePhotosThatExist() {
        ViewAdMobiles ad = openAd("1");
        waitFor("the photos", () -> ad.pager != null && ad.pager.getAdapter() != null);
        assertArrayEquals(new String[]{HOST + "1/img1.jpg", HOST + "1/img2.jpg"}, ad.imageUrls);

        ViewAdMobiles none = openAd("3");
        waitFor("the photos", () -> none.pager != null && none.pager.getAdapter() != null);
        assertEquals(1, none.pager.getAdapter().getCount());
        View page = (View) none.pager.getAdapter().instantiateItem(none.pager, 0);
        ImageView image = (ImageView) page.findViewById(R.id.image);
        assertEquals(R.drawable.img_def, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theMarkerOpensThePlace() {
        ViewAdMobiles ad = openAd("4");
        TextView map = (TextView) ad.getFragmentManager().findFragmentById(R.id.map).getView();
        assertEquals("Samsung Galaxy A52 with cover", text(map));

        map.performClick();

        Intent place = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, place.getAction());
        assertTrue(place.getDataString().startsWith("geo:6.5854,79.9607?q=6.5854%2C79.9607(Samsung"));
    }

    @Test
    public void callTextAndMailReachTheOwnerAndAreRecorded() {
        ViewAdMobiles ad = openAd("4");

        ad.bttnCall.performClick();
        assertEquals("tel:0759876543", shadowOf(ad).getNextStartedActivity().getDataString());
        waitFor("the call's record", () -> "2".equals(last("appcountclicks").get("clicktype")));

        ad.bttnsms.performClick();
        assertEquals("sms:0759876543", shadowOf(ad).getNextStartedActivity().getDataString());
        waitFor("the text's record", () -> "3".equals(last("appcountclicks").get("clicktype")));

        ad.bttnMail.performClick();
        assertEquals(SendMail.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = ad.getSharedPreferences("tradersettings", Context.MODE_PRIVATE);
        assertEquals("dilini@mail.example", prefs.getString("owner_mail", null));
        assertEquals("Dilini Jayasuriya", prefs.getString("owner_name", null));
        assertEquals("Samsung Galaxy A52 with cover", prefs.getString("adtitle", null));
        waitFor("the mail's record", () -> "1".equals(last("appcountclicks").get("clicktype")));
        assertEquals("4", last("appcountclicks").get("adid"));
        assertEquals("https", last("appcountclicks").get("scheme"));
    }

    /** Opens the offer pop-up and fills it in. */
    private static void offer(ViewAdMobiles ad, String name, String amount, int method) {
        ad.bttnoffer.performClick();
        ad.popfname.setText(name);
        ad.popmail.setText("buyer@mail.example");
        ad.popmobile.setText("0770000000");
        ad.popoffer.setText(amount);
        ad.confirmation_method.setSelection(method);
        ad.popSubmit.performClick();
    }

    @Test
    public void theOfferFormChecksItsFieldsInOrder() {
        ViewAdMobiles ad = openAd("4");
        ad.bttnoffer.performClick();
        String[][] steps = {
                {"Please enter the First name", null},
                {"Please enter your email", "Amal"},
                {"Please enter your mobile number", "amal@mail.example"},
                {"Please eneter your offer amount", "0770000000"},
                {"Please select the confirmation method", "40000"}};
        TextView[] fields = {null, ad.popfname, ad.popmail, ad.popmobile, ad.popoffer};
        for (int i = 0; i < steps.length; i++) {
            if (fields[i] != null) {
                fields[i].setText(steps[i][1]);
            }
            ad.popSubmit.performClick();
            assertEquals(steps[i][0], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anOfferConfirmedByMailGoesBackToTheSearchAndIsListed() {
        ViewAdMobiles ad = openAd("7");

        offer(ad, "Amal", "24000", 1);
        waitFor("the thank-you dialog", () -> ad.alert != null && ad.alert.isShowing());
        assertEquals("1", last("addBids").get("confirm_method"));
        ad.alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivitySplash.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());

        ViewAdMobiles again = openAd("7");
        waitFor("the offers", () -> again.list.getCount() > 0);
        SearchBid bid = (SearchBid) again.list.getItemAtPosition(again.list.getCount() - 1);
        assertEquals("Amal", bid.getName());
        assertEquals("24000", bid.getPrice());
        assertEquals("Just now", bid.getDate());
    }

    @Test
    public void anOfferConfirmedBySmsTakesOnlyItsCode() {
        ViewAdMobiles ad = openAd("5");

        offer(ad, "Nuwan", "28000", 2);
        waitFor("the offer's id", () -> ad.offer_id != null);
        assertEquals(String.valueOf(ad.code), last("addBids").get("code"));
        assertEquals("https", last("addBids").get("scheme"));

        ad.sms_verify_code.setText(String.valueOf(ad.code + 1));
        ad.sms_verify_submit.performClick();
        assertEquals("Incorrect verification code. Please try again", ShadowToast.getTextOfLatestToast());

        ad.sms_verify_code.setText(String.valueOf(ad.code));
        ad.sms_verify_submit.performClick();
        waitFor("the confirmation", () -> ad.alert != null && ad.alert.isShowing());
        assertEquals("You have successfully verified your number.", shadowOf(ad.alert).getMessage().toString());
        assertEquals(ad.offer_id, last("confirmBid").get("offer_id"));
    }
}
