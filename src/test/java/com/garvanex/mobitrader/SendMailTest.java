/*
 * Robolectric tests of the mail form as the ad screen leaves it. The owner and the ad come from
 * the preferences, the fields are checked in a fixed order, and a valid message is written to
 * target/outbox.txt and recorded as a contact. Success and failure each show a dialog, and the
 * fonts depend on the language. openForm writes the preferences and then builds the activity; fill
 * sets the three editable fields.
 */
package com.garvanex.mobitrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SendMailTest extends ServerTest {

    /** Opens the form as the ad screen leaves it: the owner and the ad in the preferences. */
    private static SendMail openForm(String ownerMail, String language) {
        // The preferences must be written before the activity is built, because the form reads
        // them as it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("tradersettings", Context.MODE_PRIVATE).edit()
                .putString("owner_mail", ownerMail)
                .putString("owner_name", "Nimal Perera")
                .putString("adtitle", "Samsung Galaxy S21 128GB")
                .putString("postid", "1")
                .putString("adtype", "1")
                .putString("selected_language", language)
                .commit();
        return Robolectric.buildActivity(SendMail.class).setup().get();
    }

    private static void fill(SendMail form, String name, String email, String message) {
        form.txtName.setText(name);
        form.txtEmail.setText(email);
        form.txtMsg.setText(message);
    }

    private static String font(TextView view) {
        Typeface typeface = view.getTypeface();
        // Returns null for a view with no typeface set; otherwise it returns the family name
        // Robolectric recorded, which for an asset font is its path.
        return typeface == null ? null : shadowOf(typeface).getFontDescription().getFamilyName();
    }

    @Test
    public void aValidFormMailsTheOwnerAndCloses() throws IOException {
        SendMail form = openForm("nimal@mail.example", "en");
        // The title and subject are built from the owner's name and the ad title. The subject
        // field is disabled so the user cannot edit it.
        assertEquals("Send an email to Nimal Perera", form.txttitle.getText().toString());
        assertEquals("Inquiry on - Samsung Galaxy S21 128GB", form.txtSubject.getText().toString());
        assertFalse(form.txtSubject.isEnabled());

        fill(form, "Kasun", "kasun@my-mail.example", "Is it still for sale?");
        form.bttnsend.performClick();
        // The success dialog follows the send, so the test polls for it instead of checking at
        // once.
        waitFor("the success dialog", () -> form.alert != null && form.alert.isShowing());

        // The mail is stored as headers, a blank line and the body, with the sender shown as a
        // name followed by the address in angle brackets.
        String outbox = new String(Files.readAllBytes(Paths.get("target/outbox.txt")), StandardCharsets.UTF_8);
        assertTrue(outbox.contains("To: nimal@mail.example\nFrom: Kasun <kasun@my-mail.example>\n"
                + "Subject: Inquiry on - Samsung Galaxy S21 128GB\n\nIs it still for sale?"));
        // The contact is recorded with clicktype 4 and the message text.
        waitFor("the contact's record", () -> "4".equals(last("appcountclicks").get("clicktype")));
        assertEquals("Is it still for sale?", last("appcountclicks").get("message"));
        // Dismissing the success dialog finishes the form; idling the main looper runs the click's
        // queued work before the check.
        form.alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void theFieldsAreCheckedInOrder() {
        SendMail form = openForm("nimal@mail.example", "en");
        // Each row holds the expected message, then the name, email and message. Each row clears
        // the previous row's failure so the next check is reached; for example, an address without
        // a dot in its domain fails the validity check.
        String[][] steps = {
                {"Please Enter Your Name", "", "", ""},
                {"Please Enter Your Email", "Kasun", "", ""},
                {"Please Enter a Valid Email", "Kasun", "kasun@mail", ""},
                {"Please Enter The Message", "Kasun", "kasun@mail.example", ""}};
        for (String[] step : steps) {
            fill(form, step[1], step[2], step[3]);
            form.bttnsend.performClick();
            assertEquals(step[0], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // The subject is checked after the message, and it can only fail here because it is
        // emptied in code, since the field is disabled.
        form.txtSubject.setText("");
        form.bttnsend.performClick();
        assertEquals("Please Enter The Subject", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aRefusedOrUnsentMailKeepsTheForm() throws IOException {
        // An empty owner address makes the send fail and brings up the error dialog.
        SendMail form = openForm("", "en");
        fill(form, "Kasun", "kasun@mail.example", "Hello");
        form.bttnsend.performClick();
        waitFor("the error dialog", () -> form.alert != null && form.alert.isShowing());
        assertEquals("Something went wrong, Please try again.", shadowOf(form.alert).getMessage().toString());
        // Closing the error dialog leaves the form open so the user can try again.
        form.alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());

        // A closed port gives a Connection Error toast, and the form stays open.
        throughPort(closedPort(), () -> {
            form.bttnsend.performClick();
            waitFor("the connection error", () -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(form.isFinishing());
    }

    @Test
    public void theViewsTakeTheirFontFromTheLanguage() {
        SendMail english = openForm("nimal@mail.example", "en");
        assertEquals("fonts/Exo-Medium.ttf", font(english.txttitle));
        // In English the button keeps a font other than the Sinhala one.
        assertFalse("fonts/iskpota.ttf".equals(font(english.bttnsend)));

        // With "si", the Sinhala font is set on both the title and the button.
        SendMail sinhala = openForm("nimal@mail.example", "si");
        assertEquals("fonts/iskpota.ttf", font(sinhala.txttitle));
        assertEquals("fonts/iskpota.ttf", font(sinhala.bttnsend));
    }
}
