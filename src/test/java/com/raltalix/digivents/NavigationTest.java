/*
 * Checks that rows of the drawer menu on OptionsActivity start the right screen with the right
 * extras. TestSupport.openMenu opens the drawer, which must then be open at the START edge.
 * Clicking a row by its text starts AgendaActivity with the object type and title,
 * PdfViewerActivity with the document path and label, or ImageViewActivity with the first image
 * and the list of all images.
 */
package com.raltalix.digivents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.raltalix.digivents.activities.AgendaActivity;
import com.raltalix.digivents.activities.ImageViewActivity;
import com.raltalix.digivents.activities.OptionsActivity;
import com.raltalix.digivents.activities.PdfViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void theDrawerOpensTheEventsScreens() throws Exception {
        TestSupport.loadEvent();
        OptionsActivity landing = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        ListView menu = TestSupport.openMenu(landing);
        assertTrue(((DrawerLayout) landing.findViewById(R.id.relativeLayoutMain)).isDrawerOpen(GravityCompat.START));

        // Clicks the first row whose views contain this text, so a label shared by two rows would
        // select the upper one.
        shadowOf(menu).clickFirstItemContainingText("Workshop");
        Intent agenda = TestSupport.nextStartedActivity();
        assertEquals(AgendaActivity.class.getName(), agenda.getComponent().getClassName());
        assertEquals(11, agenda.getLongExtra("IdTipoOggetto", 0));
        assertEquals("Workshop", agenda.getStringExtra("titolo"));

        shadowOf(menu).clickFirstItemContainingText("Mappa.pdf");
        Intent pdf = TestSupport.nextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        // The row's label is passed as titolo, while pdf carries the path relative to the server.
        assertEquals("files/mappa.pdf", pdf.getStringExtra("pdf"));
        assertEquals("Mappa.pdf", pdf.getStringExtra("titolo"));

        shadowOf(menu).clickFirstItemContainingText("Galleria");
        Intent image = TestSupport.nextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("files/galleria1.png", image.getStringExtra("image"));
        // A gallery with one picture passes it both as image and as the single element of urls.
        assertArrayEquals(new String[]{"files/galleria1.png"}, image.getStringArrayExtra("urls"));
    }
}
