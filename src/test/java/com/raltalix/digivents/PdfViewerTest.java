/*
 * Tests PdfViewerActivity, where a relative pdf path is fetched from the stub server into the
 * cache, a slow or missing file is handled, and an absolute path is used where it lies. open loads
 * the event and returns the controller, so a test can recreate the screen and save its state. The
 * share button opens a popup whose items are run through its listener. Download goes to
 * DownloadManager and Share sends a content URI of the app's authority. The page number survives a
 * recreate.
 */
package com.raltalix.digivents;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.raltalix.digivents.activities.PdfViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

    private static ActivityController<PdfViewerActivity> open(Intent intent) throws Exception {
        TestSupport.loadEvent();
        return Robolectric.buildActivity(PdfViewerActivity.class, intent.setClass(TestSupport.app(), PdfViewerActivity.class)).setup();
    }

    private static void click(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Taps Share with a mail app installed; returns what was sent. */
    private static Uri share(PdfViewerActivity a) {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail";
        mail.activityInfo.name = "mail.Send";
        // Registers an activity for ACTION_SEND with any type, so the send intent has somewhere to
        // resolve.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), mail);
        a.findViewById(R.id.share_button).performClick();
        click(R.id.share);
        Intent send = TestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void downloadsIntoTheCacheSharesAndKeepsThePage() throws Exception {
        ActivityController<PdfViewerActivity> c = open(new Intent().putExtra("pdf", "files/programma.pdf")
                .putExtra("titolo", "Programma").putExtra("LOCK_NAVIGATION", true));
        PdfViewerActivity a = c.get();
        File cached = new File(a.getCacheDir(), "programma.pdf");
        // Waits until the file is in the cache while the screen is still open, since a failed
        // download closes it.
        assertTrue(TestSupport.idleUntil(() -> cached.length() > 0 && !a.isFinishing()));
        assertEquals("Programma", ((TextView) a.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) a.findViewById(R.id.relativeLayoutMain)).getDrawerLockMode(GravityCompat.START));
        assertEquals(View.GONE, a.findViewById(R.id.menu_button).getVisibility());

        a.findViewById(R.id.share_button).performClick();
        // The bookmark item is hidden for this document.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.add_to_bookmarks).isVisible());
        click(R.id.download);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
        // The request URI is the server's URL followed by the relative path from the pdf extra.
        assertEquals(Uri.parse(TestSupport.server().url() + "files/programma.pdf"), request.getUri());
        assertTrue(request.getDestination().toString().endsWith("/Download/programma.pdf"));

        assertEquals(Uri.parse("content://com.raltalix.digivents/cache/programma.pdf"), share(a));

        // Reports page 4 of 9. After recreate, the new screen's saved state still holds page 4, so
        // the page is carried across the rebuild.
        a.onPageChanged(4, 9);
        c.recreate();
        Bundle state = new Bundle();
        c.saveInstanceState(state);
        assertEquals(4, state.getInt("pdf_page_num"));

        // a document saved on the device is shared from where it is
        File saved = new File(a.getFilesDir(), "documents/mappa.pdf");
        saved.getParentFile().mkdirs();
        // Copies a stub document into files/documents. Its absolute path in the pdf extra makes
        // the viewer use the file as it is.
        Files.copy(new File(System.getProperty("stubs.data"), "files/mappa.pdf").toPath(), saved.toPath());
        assertEquals(Uri.parse("content://com.raltalix.digivents/files/documents/mappa.pdf"), share(open(new Intent().putExtra("pdf", saved.getPath())).get()));
    }

    @Test
    public void turnedWhileTheServerIsSlowTheOldWaitDialogGoes() throws Exception {
        ActivityController<PdfViewerActivity> c;
        // Port 0 picks a free port. The connection is accepted by the system but never answered,
        // so the download hangs.
        try (ServerSocket slow = new ServerSocket(0)) { // takes the request and answers nothing
            c = open(new Intent().putExtra("pdf", "http://127.0.0.1:" + slow.getLocalPort() + "/lento.pdf"));
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait.isShowing());
            // Recreating the screen dismisses the wait dialog of the old instance.
            c.recreate();
            assertFalse(wait.isShowing());
        }
        // Once the socket is closed the download fails and the new screen closes.
        assertTrue(TestSupport.idleUntil(c.get()::isFinishing));
    }

    @Test
    public void aDocumentTheServerLacksGivesTheErrorAndCloses() throws Exception {
        PdfViewerActivity a = open(new Intent().putExtra("pdf", "files/nessuno.pdf").putExtra("ALLOW_SHARE", false)).get();
        // ALLOW_SHARE false hides the share button.
        assertEquals(View.GONE, a.findViewById(R.id.share_button).getVisibility());
        assertTrue(TestSupport.idleUntil(a::isFinishing));
        assertEquals(a.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
    }
}
