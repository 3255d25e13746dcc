/*
 * Checks ThemeSettings colour lookups against the current event, which each test sets by parsing
 * JSON into an Evento with the app's Gson. Without an event the lookups fall back to grays. With
 * an event, valid hex colours are used and bad or empty ones fall back, cell colours get alpha
 * 180, and the action bar's dark and light shades are derived from its fill.
 */
package com.raltalix.digivents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.raltalix.digivents.application.services.ServiceFactory;
import com.raltalix.digivents.domain.models.Evento;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsTest {

    /**
     * Replaces the event held by the app data; null leaves the app with no event.
     */
    private static Digivents event(String json) {
        Digivents app = TestSupport.app();
        app.getApplicationData().setEvento(json == null ? null : ServiceFactory.GSON.fromJson(json, Evento.class));
        return app;
    }

    @Test
    public void withoutAnEventTheScreensFallBackToGrays() {
        Digivents app = event(null);
        assertEquals(Color.LTGRAY, ThemeSettings.ActionBar.fillColor(app));
        assertEquals(Color.DKGRAY, ThemeSettings.ActionBar.textColor(app));
        assertEquals(Color.BLACK, ThemeSettings.textColorDefault(app));
        // Cell fills carry alpha 180 (0xB4) over the fallback gray 0xCCCCCC.
        assertEquals(Color.argb(180, 0xCC, 0xCC, 0xCC), ThemeSettings.Cell.fillColor(app));
        assertEquals("#444444", ThemeSettings.Cell.textColorHex(app));
        // With no event there is no text fill colour; 0 is fully transparent.
        assertEquals(0, ThemeSettings.textFillColor(app));
        // A delta of 0 requires an exact match with the corner_radius dimension.
        assertEquals(app.getResources().getDimension(R.dimen.corner_radius), ThemeSettings.cornerRadius(app), 0f);
    }

    @Test
    public void theEventsColoursAreUsedAndBadOnesFallBack() {
        // "nonsense" and the empty CellFontColor are the bad values here.
        Digivents app = event("{\"TopBar\":\"#C86432\",\"TopBarIconColor\":\"nonsense\",\"BgCellColor\":\"#FF0000\","
                + "\"CellFontColor\":\"\",\"FontColor\":\"#112233\"}");
        // A valid hex colour comes back opaque: #C86432 gives 0xFFC86432.
        assertEquals(0xFFC86432, ThemeSettings.ActionBar.fillColor(app));
        // The bad icon colour falls back to the same gray as with no event.
        assertEquals(Color.DKGRAY, ThemeSettings.ActionBar.textColor(app));
        // #FF0000 with alpha 180 gives 0xB4FF0000.
        assertEquals(0xB4FF0000, ThemeSettings.Cell.fillColor(app));
        // The empty CellFontColor falls back to FontColor, not to a gray.
        assertEquals(0xFF112233, ThemeSettings.Cell.textColor(app));
        assertEquals(0xB4112233, ThemeSettings.Cell.textColorAlpha(app));
        assertEquals(0xFF112233, ThemeSettings.textColorDefault(app));
        // The expected shades match scaling each channel of 0xC86432, i.e. (200,100,50). Scaled by
        // 0.7 it gives (140,70,35) = 0x8C4623, and by 1.1 it gives (220,110,55) = 0xDC6E37.
        assertEquals(0xFF8C4623, ThemeSettings.ActionBar.fillColorDark(app));
        assertEquals(0xFFDC6E37, ThemeSettings.ActionBar.fillColorLight(app));
        // Button backgrounds take the TopBar colour.
        assertEquals(0xFFC86432, ((GradientDrawable) ThemeSettings.Buttons.getBackgroundDrawable(app)).getColor().getDefaultColor());
    }

    @Test
    public void missingColoursGiveNoDrawableAndNearWhiteDarkens() {
        // An empty TopBar counts as missing, and BgCellColor #F0F0F0 is near white.
        Digivents app = event("{\"TopBar\":\"\",\"BgCellColor\":\"#F0F0F0\"}");
        assertNull(ThemeSettings.ActionBar.getBackgroundDrawable(app));
        assertNull(ThemeSettings.Chat.getLayoutSendBackgroundDrawable(app));
        // Near-white 240 darkens to 168 (240 × 0.7) for the light cell fill, still with alpha 180.
        assertEquals(Color.argb(180, 168, 168, 168), ThemeSettings.Cell.fillColorLight(app));
        // With neither CellFontColor nor FontColor set, the hex text colour is null, unlike the
        // no-event case, which gives #444444.
        assertNull(ThemeSettings.Cell.textColorHex(app));
        // A colour argument that does not parse gives a gray drawable.
        assertEquals(Color.GRAY, ((GradientDrawable) ThemeSettings.Cell.getBackgroundDrawable(app, "bad")).getColor().getDefaultColor());
        // fillColorDefault needs no app and takes the alpha as given, here 100 over 0xCCCCCC.
        assertEquals(Color.argb(100, 0xCC, 0xCC, 0xCC), ThemeSettings.Buttons.fillColorDefault(100));
    }
}
