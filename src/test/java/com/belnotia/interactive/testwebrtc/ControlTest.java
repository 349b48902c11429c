/*
 * Drives ControlActivity under Robolectric against the child tablet and signalling server that
 * Host runs, and checks traffic in both directions of the data channel. Each test starts
 * connected: connect stores a parent name and avatar, builds the screen for Host.CHILD_UID, and
 * waits until the tablet is connected and the connecting dialog has closed. After each click or
 * tablet message, host.pump runs queued main-thread work, service starts and jobs before anything
 * is asserted. toChild reads the tablet's messages in order, using seen as the cursor, so each
 * test must consume them in the order the app sent them.
 */
package com.belnotia.interactive.testwebrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 6 to 14: ControlActivity connected to the child tablet stand-in through the signalling
 * replacement, and what reaches the tablet or comes back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    /**
     * Tile ids in board order, so position i here matches key "i" of a board message; shownBoard
     * reads the tiles in this order.
     */
    private static final int[] TILES = {
            R.id.tile1, R.id.tile2, R.id.tile3, R.id.tile4, R.id.tile5, R.id.tile6, R.id.tile7, R.id.tile8, R.id.tile9
    };

    private Host host;
    private ActivityController<ControlActivity> controller;
    private ControlActivity control;
    private Dialog connecting;
    /**
     * Counts the tablet messages that toChild has consumed; it starts at zero in each test because
     * JUnit builds a new instance for every test.
     */
    private int seen;

    @Before
    public void connect() throws Exception {
        host = new Host();
        // commit writes synchronously, so the name and avatar are stored before the activity is
        // built, and its messages carry Dad and avatar 2.
        RuntimeEnvironment.getApplication().getSharedPreferences("KurioConnect", Context.MODE_PRIVATE).edit()
                .putString("parentName", "Dad").putInt("parentAvatar", 2).commit();
        controller = Robolectric.buildActivity(ControlActivity.class,
                new Intent().putExtra("childPairing", Host.CHILD_UID).putExtra("tvEmail", "Emma")).setup();
        control = controller.get();
        // Taken right after setup, while the latest dialog is still the one the screen opened for
        // connecting; the wait below needs this reference.
        connecting = ShadowDialog.getLatestDialog();
        host.await("the tablet to connect", () -> host.child.isConnected() && !connecting.isShowing());
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** The next data-channel message the tablet got. */
    private JSONObject toChild() throws Exception {
        host.await("a message to the tablet", () -> host.child.getMessages().size() > seen);
        // Reads the message at index seen and then advances the index, so the next call waits for
        // the message after this one.
        return new JSONObject(host.child.getMessages().get(seen++));
    }

    private void fromChild(String message) {
        // false sends a text message; the binary test passes true for raw picture bytes.
        assertTrue(host.child.send(message.getBytes(StandardCharsets.UTF_8), false));
        host.pump();
    }

    private void click(int id) {
        control.findViewById(id).performClick();
        host.pump();
    }

    private Fragment shown() {
        // The game, remote and call screens all go into the fControleChild container; null means
        // none of them is shown.
        return control.getSupportFragmentManager().findFragmentById(R.id.fControleChild);
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static Bitmap decodeBase64(String picture) {
        byte[] bytes = Base64.decode(picture, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** A board the tablet plays: X a cross, O a circle, . empty. */
    private static String board(String cells, String extra) {
        // extra is inserted right after type and player, so it must begin with a comma, as in the
        // loser test.
        StringBuilder json = new StringBuilder("{\"type\":\"player\",\"player\":\"CROSS_TILE\"" + extra);
        for (int i = 0; i < 9; i++) {
            char cell = cells.charAt(i);
            json.append(",\"").append(i).append("\":\"")
                    .append(cell == 'X' ? "CROSS_TILE" : cell == 'O' ? "CIRCLE_TILE" : "EMPTY_TILE").append('"');
        }
        return json.append('}').toString();
    }

    /** The board PlayingFragment shows, in the same letters. */
    private String shownBoard() {
        StringBuilder cells = new StringBuilder();
        for (int tile : TILES) {
            LayerDrawable background = (LayerDrawable) control.findViewById(tile).getBackground();
            // A tile whose first layer has the id empty_tile is empty; otherwise an oval first
            // layer means a circle and any other shape means a cross.
            cells.append(background.getId(0) == R.id.empty_tile ? '.'
                    : ((GradientDrawable) background.getDrawable(0)).getShape() == GradientDrawable.OVAL ? 'O' : 'X');
        }
        return cells.toString();
    }

    private boolean visible(int id) {
        return control.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void connectionDialogClosesWhenTheTabletConnects() {
        assertFalse(connecting.isShowing());
        // The service's stored status confirms the peer link itself, not only that the dialog has
        // closed.
        assertEquals("STATE_PEER_CONNECTED", host.service.getStatusPeerConnection());
        assertEquals("Emma", ((TextView) control.findViewById(R.id.tvNameChild)).getText().toString());
    }

    @Test
    public void theTabletLeavingShowsTheDisconnectDialog() {
        host.child.close();
        host.pump();

        AlertDialog disconnected = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disconnected.isShowing());
        assertEquals(control.getString(R.string.child_disconnect), shadowOf(disconnected).getTitle().toString());
        disconnected.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.pump();
        assertTrue(control.isFinishing());
    }

    @Test
    public void leavingStopsTheConnectionAndTheBindingAfterACancelledCamera() {
        click(R.id.ivPhoto);
        // The camera result is RESULT_CANCELED before the screen is paused and stopped; the checks
        // then expect the tablet disconnected and the peer list empty.
        shadowOf(control).receiveResult(shadowOf(control).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        controller.pause().stop();
        host.pump();

        assertFalse(host.child.isConnected());
        assertTrue(host.service.getWebRtcClient().getPeersList().isEmpty());
        controller.destroy();
        assertTrue(shadowOf(control.getApplication()).getBoundServiceConnections().isEmpty());

        // a screen left before its service binding is made
        Robolectric.buildActivity(ControlActivity.class, new Intent()).create().start().stop().destroy();
        assertTrue(shadowOf(control.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aTextMessageReachesTheTabletAndAnEmptyOneIsRefused() throws Exception {
        click(R.id.ivMessage);
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing OK with the field still empty must set an error on the field and send nothing
        // to the tablet.
        empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals(control.getString(R.string.message_empty),
                ((EditText) empty.findViewById(R.id.etMessage)).getError().toString());
        assertTrue(host.child.getMessages().isEmpty());

        click(R.id.ivMessage);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etMessage)).setText("Dinner is ready");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();

        JSONObject message = toChild();
        assertEquals("message", message.getString("type"));
        assertEquals("Dad", message.getString("parentName"));
        assertEquals(2, message.getInt("parentAvatar"));
        assertEquals("Dinner is ready", message.getString("message"));
    }

    @Test
    public void aPhotoAndAGalleryPictureReachTheTablet() throws Exception {
        click(R.id.ivPhoto);
        shadowOf(control).receiveResult(shadowOf(control).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        host.pump();
        JSONObject photo = toChild();
        assertEquals("picture", photo.getString("type"));
        // The 64 by 48 camera bitmap arrives at its own width, so this path sends it without
        // shrinking.
        assertEquals(64, decodeBase64(photo.getString("picture")).getWidth());

        click(R.id.ivGalerie);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(control.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg(600, 300)));
        shadowOf(control).receiveResult(shadowOf(control).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(uri));
        host.pump();
        Bitmap gallery = decodeBase64(toChild().getString("picture"));
        assertEquals(150, gallery.getWidth());
        assertEquals(150, gallery.getHeight());
    }

    @Test
    public void theGameStartsAMoveReachesTheTabletAndItsMoveRedrawsTheBoard() throws Exception {
        click(R.id.ivGame);
        assertEquals("newgame", toChild().getString("type"));
        assertTrue(shown() instanceof PlayingFragment);
        assertEquals(".........", shownBoard());

        // tile5 is index 4; the move must put a cross there and hand the turn to the circle, and
        // the screen then waits for the tablet.
        click(R.id.tile5);
        JSONObject move = toChild();
        assertEquals("player", move.getString("type"));
        assertEquals("CROSS_TILE", move.getString("4"));
        assertEquals("CIRCLE_TILE", move.getString("player"));
        assertTrue(visible(R.id.waiting_layout));

        // The tablet's reply puts a circle at index 0 and gives the turn to the cross, which hides
        // the waiting layout and makes empty tiles such as tile2 clickable again.
        fromChild(board("O...X....", ""));
        assertEquals("O...X....", shownBoard());
        assertFalse(visible(R.id.waiting_layout));
        assertTrue(control.findViewById(R.id.tile2).isClickable());

        // Opening and leaving the remote control must not lose the board the game screen was
        // showing.
        click(R.id.ivRemote);
        click(R.id.ivBackRemote);
        assertEquals("O...X....", shownBoard());
        click(R.id.tile2);
        assertEquals("OX..X....", shownBoard());
    }

    @Test
    public void aWinningMoveEndsTheGameAndANewGameStartsAfresh() throws Exception {
        // The board has crosses at 0 and 1 with the cross to play, so clicking tile3, index 2,
        // fills indices 0 to 2 and wins.
        fromChild(board("XX.OO....", ""));
        click(R.id.tile3);
        assertTrue(visible(R.id.winner_layout));
        assertEquals("end", toChild().getString("end"));

        click(R.id.winner_layout);
        // After the win, the next message is a bare newgame and nothing else, and the board is
        // cleared.
        assertEquals("{\"type\":\"newgame\"}", toChild().toString());
        assertEquals(".........", shownBoard());
    }

    @Test
    public void theLastEmptyTileIsADraw() throws Exception {
        // Eight tiles are filled with no line and index 8 is empty; a cross there fills XOX, XOO,
        // OXX with no line of three, so the draw layout shows and the winner layout does not.
        fromChild(board("XOXXOOOX.", ""));
        click(R.id.tile9);
        assertTrue(visible(R.id.draw_layout));
        assertFalse(visible(R.id.winner_layout));
        assertEquals("draw", toChild().getString("draw"));
    }

    @Test
    public void aBoardTheTabletWonShowsTheLoser() {
        // Three circles at 0 to 2 plus an end key: the loser layout shows and empty tiles stop
        // taking clicks.
        fromChild(board("OOOXX....", ",\"end\":\"end\""));
        assertTrue(visible(R.id.looser_layout));
        assertFalse(control.findViewById(R.id.tile6).isClickable());
    }

    @Test
    public void volumeAndAConfirmedShutdownReachTheTablet() throws Exception {
        click(R.id.ivRemote);
        assertTrue(shown() instanceof RemoteControlActivity);
        click(R.id.ivVolumePlus);
        click(R.id.ivVolumeMinus);
        click(R.id.ibPower);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        click(R.id.ibPower);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();

        assertEquals(1, toChild().getInt("SoundLevel"));
        assertEquals(-1, toChild().getInt("SoundLevel"));
        assertEquals("shutdown", toChild().getString("commande"));
        // seen equal to the message count shows the cancelled prompt sent nothing beyond the three
        // messages checked.
        assertEquals(seen, host.child.getMessages().size());

        click(R.id.ivBackRemote);
        assertNull(shown());
    }

    @Test
    public void aCallReachesTheTabletShowsItsAnswerAndHangsUp() throws Exception {
        click(R.id.ivTalk);
        assertTrue(shown() instanceof CallActivity);
        JSONObject call = toChild();
        assertEquals("call", call.getString("type"));
        assertEquals("Dad", call.getString("parentName"));

        // A reply_phone message from the tablet must turn into the replied status text on
        // CallActivity.
        fromChild("{\"type\":\"reply_phone\"}");
        assertEquals(control.getString(R.string.call_replied),
                ((TextView) control.findViewById(R.id.tvCallStatus)).getText().toString());

        click(R.id.ivHangUp);
        assertEquals("end_call", toChild().getString("type"));
        // Hanging up both sends end_call and pops the call fragment.
        assertNull(shown());
    }

    @Test
    public void aCallTheTabletDoesNotAnswerClosesTheCallScreen() throws Exception {
        click(R.id.ivTalk);
        fromChild("{\"type\":\"not_reply_phone\"}");
        assertNull(shown());
        assertEquals(control.getString(R.string.call_not_replied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTabletsMusicListShowsAndAPickReachesIt() throws Exception {
        MP3Activity music = Host.open(MP3Activity.class, new Intent());
        host.pump();
        assertEquals("listMusic", toChild().getString("commande"));

        // listMusic carries the song list as a JSON string inside the message, which is why the
        // escapes are doubled.
        fromChild("{\"type\":\"music\",\"commande\":\"listMusic\",\"listMusic\":"
                + "\"[{\\\"file_path\\\":\\\"/music/a.mp3\\\",\\\"file_name\\\":\\\"a.mp3\\\"},"
                + "{\\\"file_path\\\":\\\"/music/b.mp3\\\",\\\"file_name\\\":\\\"b.mp3\\\"}]\"}");
        ListView songs = music.findViewById(R.id.lvListMp3);
        assertEquals(View.VISIBLE, songs.getVisibility());
        assertEquals(2, songs.getAdapter().getCount());
        View row = songs.getAdapter().getView(1, null, songs);
        assertEquals("b.mp3", ((TextView) row.findViewById(R.id.tvNameFile)).getText().toString());

        // Picking row 1 must send that row's file_path, not its file name.
        songs.performItemClick(row, 1, 1);
        host.pump();
        JSONObject pick = toChild();
        assertEquals("sendMusic", pick.getString("commande"));
        assertEquals("/music/b.mp3", pick.getString("file"));
    }

    @Test
    public void aSocketDisconnectClosesThePeersThroughTheJob() throws Exception {
        // Dropping the signalling socket on the app's side must close the peer link through the
        // scheduled job, which pump runs.
        host.service.getWebRtcClient().getSocketClient().disconnect();
        host.await("the peers to close", () -> !host.child.isConnected());
        assertTrue(host.service.getWebRtcClient().getPeersList().isEmpty());
    }

    @Test
    public void aBinaryMessageFromTheTabletIsSavedAsAPicture() throws Exception {
        byte[] picture = jpeg(32, 32);
        // true sends the bytes as binary, and the app must save them unchanged as the only file in
        // the app-named folder under Pictures.
        assertTrue(host.child.send(picture, true));
        host.pump();

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                control.getString(R.string.app_name));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(picture, Files.readAllBytes(saved[0].toPath()));
    }
}
