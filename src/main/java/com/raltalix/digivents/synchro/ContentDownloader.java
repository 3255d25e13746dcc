package com.raltalix.digivents.synchro;

import android.content.Context;
import android.net.Uri;

import com.raltalix.digivents.Digivents;
import com.raltalix.digivents.application.ApplicationData_V2;
import com.raltalix.digivents.domain.models.Appuntamento;
import com.raltalix.digivents.domain.models.Beacon;
import com.raltalix.digivents.domain.models.Evento;
import com.raltalix.digivents.domain.models.FsEntry;
import com.raltalix.digivents.domain.models.TipoOggetto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * Downloads the event's XML exports from the server, parses them into model objects and keeps them under
 * files/export/&lt;Tipo&gt;.xml, where ApplicationData_V2.restore() reads them back.
 */
public class ContentDownloader
{
    /**
     * The exports that make up an event's data, in download order, with the class of their rows.
     */
    private static final Map<String, Class<?>> EXPORTS = new LinkedHashMap<>();

    static
    {
        EXPORTS.put("Evento", Evento.class);
        EXPORTS.put("TipiOggetto", TipoOggetto.class);
        EXPORTS.put("Agenda", Appuntamento.class);
        EXPORTS.put("Beacon", Beacon.class);
        EXPORTS.put("Repository", FsEntry.class);
    }

    /**
     * Downloads and parses an export; with store the XML is also kept as files/export/&lt;Tipo&gt;.xml (Tipo read
     * from the url's query). A non-200 answer throws (FileNotFoundException for a 404).
     */
    public static List<?> readObjectData(Context ctx, ObjectContentHandler handler, String url, boolean store) throws Exception
    {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        try (InputStream in = IoUtils.openStream(url))
        {
            IoUtils.copy(in, xml);
        }

        parse(new ByteArrayInputStream(xml.toByteArray()), handler);

        if (store)
        {
            File file = storedFile(ctx, Uri.parse(url).getQueryParameter("Tipo"));
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file))
            {
                xml.writeTo(out);
            }
        }

        return handler.getResult();
    }

    /**
     * Parses a stored export; null when it was never stored.
     */
    public static List<?> readStoredData(Context ctx, ObjectContentHandler handler, String tipo) throws Exception
    {
        File file = storedFile(ctx, tipo);
        if (!file.exists())
            return null;

        try (InputStream in = new FileInputStream(file))
        {
            parse(in, handler);
        }
        return handler.getResult();
    }

    public static String exportUrl(Context ctx, String tipo)
    {
        ApplicationData_V2 data = ((Digivents) ctx.getApplicationContext()).getApplicationData();
        return ApplicationData_V2.BASE_URL + "Export.ashx?IdEvento=" + data.ID_EVENTO() + "&Tipo=" + tipo + "&Lingua=" + data.LINGUA;
    }

    /**
     * Downloads and stores the event's exports. With onlyIfMissing the stored ones are skipped. An export that the
     * server does not have (404) is skipped too, except Evento, whose absence throws. With reload the app's data
     * is then read again from what is stored.
     */
    public static void downloadAll(Context ctx, boolean onlyIfMissing, boolean reload) throws Exception
    {
        for (Map.Entry<String, Class<?>> export : EXPORTS.entrySet())
        {
            String tipo = export.getKey();
            if (onlyIfMissing && storedFile(ctx, tipo).exists())
                continue;

            try
            {
                readObjectData(ctx, new ObjectContentHandler(ctx, export.getValue()), exportUrl(ctx, tipo), true);
            }
            catch (FileNotFoundException e)
            {
                if (tipo.equals("Evento"))
                    throw e;
            }
        }

        if (reload)
            ((Digivents) ctx.getApplicationContext()).getApplicationData().restore();
    }

    private static File storedFile(Context ctx, String tipo)
    {
        return new File(new File(ctx.getFilesDir(), "export"), tipo + ".xml");
    }

    private static void parse(InputStream in, ObjectContentHandler handler) throws Exception
    {
        SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
    }
}
