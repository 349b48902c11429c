/*
 * Tests the paired-tablet list and the pairing screen against a Host that is created before each
 * test and stopped after it. The list tests store Items through ItemDAO and check each row's name,
 * its connection icon, its Boolean tag and which activity a click starts. The pairing tests feed
 * PairingActivity a QR read of Host.CHILD_UID and read the security code from host.server. They
 * type that code, or one that differs from it, into the four digit fields and press OK. A right
 * code must lead to one name dialog and a stored Item; a wrong one must close the checking dialog
 * and store nothing.
 */
package com.belnotia.interactive.testwebrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotia.interactive.testwebrtc.Adapter.AdapterListChild;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.DataBase.DAO.ItemDAO;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.Model.Item;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.PairingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 and 5, with the signalling replacement and the child tablet stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    private Host host;
    private final ItemDAO items = new ItemDAO(RuntimeEnvironment.getApplication());

    @Before
    public void startHost() throws Exception {
        host = new Host();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /**
     * Reads the resource id that Robolectric's shadow records for the drawable in the row's
     * ivConnection view, so tests compare against R.mipmap ids instead of images.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.ivConnection)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsEachStoredTabletWithTheServersAnswer() throws Exception {
        // Only the first Item uses Host.CHILD_UID; the test expects the rows to end with tab_etat1
        // for it and tab_etat3 for the other uid.
        items.ajouterItem(new Item(Host.CHILD_UID, "Emma"));
        items.ajouterItem(new Item("tablet-not-connected", "Leo"));
        ListChild list = Host.open(ListChild.class, new Intent());
        ListView rows = list.findViewById(R.id.LvListChild);

        // A null tag marks a row still waiting for its answer, so the condition holds only once
        // both rows have been answered.
        host.await("both answers", () -> rows.getChildAt(0).getTag() != null && rows.getChildAt(1).getTag() != null);
        assertEquals("Emma", ((TextView) rows.getChildAt(0).findViewById(R.id.tvNameTab)).getText().toString());
        assertEquals(R.mipmap.tab_etat1, icon(rows.getChildAt(0)));
        assertEquals(R.mipmap.tab_etat3, icon(rows.getChildAt(1)));

        // Clicking the row whose answer was false must start nothing, so getNextStartedActivity
        // gives null.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertNull(shadowOf(list).getNextStartedActivity());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent control = shadowOf(list).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals(Host.CHILD_UID, control.getStringExtra("childPairing"));

        // Emma's row reused for Leo keeps Leo's answer when Emma is asked about again
        AdapterListChild adapter = (AdapterListChild) rows.getAdapter();
        // Passing row 0's view as the convertView makes the adapter rebind Emma's view to Leo's
        // position. The fresh getView for position 0 then asks about Emma again while that view
        // now shows Leo.
        View reused = adapter.getView(1, rows.getChildAt(0), rows);
        View emma = adapter.getView(0, null, rows);
        // The condition is that no receiver for an IS_CONNECTED intent is left registered on the
        // application, so the tags below are read only after every pending answer has been taken.
        host.await("every answer", () -> shadowOf(list.getApplication()).getReceiversForIntent(new Intent("IS_CONNECTED")).isEmpty());
        assertEquals(false, reused.getTag());
        assertEquals(R.mipmap.tab_etat3, icon(reused));
        assertEquals(true, emma.getTag());
    }

    @Test
    public void emptyListOpensPairing() {
        ListChild list = Host.open(ListChild.class, new Intent());
        assertEquals(PairingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** Reads the child's QR code, then types the code and presses OK. */
    private PairingActivity enterCode(boolean right) throws Exception {
        // The Intent passed is empty, so the screen starts with no extras.
        PairingActivity pairing = Host.open(PairingActivity.class, new Intent());
        // Hands CHILD_UID to onQRCodeRead as the decoded text, with an empty array of points.
        pairing.onQRCodeRead(Host.CHILD_UID, new PointF[0]);
        // The digits cannot be typed until the server holds a code for this uid, since type reads
        // it from there.
        host.await("the security code", () -> host.server.securityCode(Host.CHILD_UID) != null);
        type(pairing, right);
        return pairing;
    }

    private void type(PairingActivity pairing, boolean right) {
        String code = host.server.securityCode(Host.CHILD_UID);
        if (!right) {
            // A code that is one higher, taken modulo 10000 and padded to four digits, so it
            // always differs from the right one. For example, 0427 gives 0428 and 9999 gives 0000.
            // The server's code must be four decimal digits for parseInt and substring to work.
            code = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        }
        int[] digits = {R.id.etNub1, R.id.etNub2, R.id.etNub3, R.id.etNub4};
        for (int i = 0; i < 4; i++) {
            EditText digit = pairing.findViewById(digits[i]);
            // Each field gets focus before its digit is set, as it would when a user types into
            // it.
            shadowOf(pairing).setCurrentFocus(digit);
            digit.setText(code.substring(i, i + 1));
        }
        pairing.findViewById(R.id.tvOk).performClick();
    }

    @Test
    public void theRightCodeStoresTheNamedTablet() throws Exception {
        PairingActivity pairing = enterCode(true);
        // The name dialog is recognised as the latest dialog that contains a tvSendMessage view.
        host.await("the name dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvSendMessage) != null);

        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pairing.getString(R.string.what_name_tablet),
                ((TextView) name.findViewById(R.id.tvSendMessage)).getText().toString());
        ((EditText) name.findViewById(R.id.etMessage)).setText("Emma's tablet");
        // The name is typed before the positive button is pressed, so the stored Item must carry
        // it.
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();

        // The store held nothing before this test, so the new Item is at index 0.
        assertEquals(Host.CHILD_UID, items.getListitem().get(0).getDevice_id());
        assertEquals("Emma's tablet", items.getListitem().get(0).getName());
        assertEquals(Activity.RESULT_OK, shadowOf(pairing).getResultCode());
        assertTrue(pairing.isFinishing());
    }

    @Test
    public void aWrongCodeShowsTheRefusalAndARetryAsksTheNameOnce() throws Exception {
        PairingActivity pairing = enterCode(false);
        // The latest dialog right after OK is taken as the checking dialog; the refusal is then
        // awaited as that dialog ceasing to show.
        Dialog checking = ShadowDialog.getLatestDialog();
        host.await("the refusal", () -> !checking.isShowing());

        // Still being the latest dialog means the refusal opened no other dialog, such as the name
        // dialog.
        assertSame(checking, ShadowDialog.getLatestDialog());
        assertTrue(items.getListitem().isEmpty());
        assertFalse(pairing.isFinishing());

        // a second try with the right code asks for the name once
        type(pairing, true);
        host.await("the name dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvSendMessage) != null);
        host.pump();
        // Counts every dialog shown during the test that has a tvSendMessage view. Exactly 1 means
        // the refused first try left no name dialog of its own behind the second.
        int names = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            names += dialog.findViewById(R.id.tvSendMessage) != null ? 1 : 0;
        }
        assertEquals(1, names);
    }
}
