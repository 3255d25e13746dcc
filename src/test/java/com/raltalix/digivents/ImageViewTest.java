/*
 * Tests ImageViewActivity, which is given its images through the image, urls and titles extras and
 * fetches them from the stub server. The pager opens at the position of image within urls. The
 * title bar appears only when the current page has a non-empty title. The extra button saves the
 * page being shown and announces the file to the media scanner, and an image the server lacks ends
 * in the error toast.
 */
package com.raltalix.digivents;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.raltalix.digivents.activities.ImageViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageViewTest {

    private static ImageViewActivity open(Intent intent) throws Exception {
        // Loads the event before the screen is built, and setClass overrides any component already
        // set on the intent.
        TestSupport.loadEvent();
        return Robolectric.buildActivity(ImageViewActivity.class, intent.setClass(TestSupport.app(), ImageViewActivity.class)).setup().get();
    }

    @Test
    public void pagesWithTitlesAndSavesTheShownImage() throws Exception {
        ImageViewActivity a = open(new Intent().putExtra("image", "files/galleria2.png")
                .putExtra("urls", new String[]{"files/galleria1.png", "files/galleria2.png"})
                .putExtra("titles", new String[]{"Ingresso", ""}));
        ViewPager pager = a.findViewById(R.id.imgPager);
        View titleBar = a.findViewById(R.id.llImgTitleCntr);
        // image is the second of urls, so the pager starts at position 1, and that page's empty
        // title hides the bar.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, titleBar.getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals("Ingresso", ((android.widget.TextView) a.findViewById(R.id.tvImgTitle)).getText().toString());

        // After paging back to 0, the saved file is galleria1, the shown page, not galleria2 from
        // the image extra.
        a.findViewById(R.id.button_extra).performClick();
        String done = a.getString(R.string.download_image_complete);
        assertTrue(TestSupport.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Digivents/galleria1.png");
        assertTrue(saved.length() > 0);
        List<Intent> sent = shadowOf(TestSupport.app()).getBroadcastIntents();
        // The last broadcast is the media-scan request, and its data is the URI of the saved file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        assertEquals(Uri.fromFile(saved), sent.get(sent.size() - 1).getData());
    }

    @Test
    public void anImageTheServerLacksGivesTheErrorToast() throws Exception {
        // This intent has no urls, only a single image. SHOW_BACKGROUND_APP leaves the main layout
        // without a background.
        ImageViewActivity a = open(new Intent().putExtra("image", "files/nessuna.png").putExtra("SHOW_BACKGROUND_APP", true));
        assertNull(a.findViewById(R.id.rlMainLayout).getBackground());
        a.findViewById(R.id.button_extra).performClick();
        String error = a.getString(R.string.download_image_error);
        assertTrue(TestSupport.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast())));
    }
}
