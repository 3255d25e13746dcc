package com.raltalix.digivents.synchro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state, downloads to files and the cache folder.
 */
public class IoUtils
{
    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Deletes everything in the app's cache folder, leaving the folder itself.
     */
    public static void clearCache(Context context)
    {
        deleteContents(context.getCacheDir());
    }

    /**
     * Deletes everything in dir, leaving dir itself.
     */
    public static void deleteContents(File dir)
    {
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files)
                delete(f);
    }

    private static void delete(File f)
    {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                delete(c);
        f.delete();
    }

    /**
     * Downloads url into the cache folder, the file named after the url's last path segment.
     */
    public static File saveFileToCacheDir(Context context, String url) throws Exception
    {
        return download(url, context.getCacheDir());
    }

    /**
     * Downloads url into files/documents, the file named after the url's last path segment.
     */
    public static File saveFileNoCrypt(Context context, String url) throws Exception
    {
        return download(url, new File(context.getFilesDir(), "documents"));
    }

    /**
     * Downloads url into dir (created when missing); null when the download fails.
     */
    public static File downloadFileNoCache(Context context, String url, File dir)
    {
        try
        {
            return download(url, dir);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves url into dir under its last path segment; a partial file is removed when the transfer fails.
     */
    private static File download(String url, File dir) throws IOException
    {
        dir.mkdirs();
        File file = new File(dir, Uri.parse(url).getLastPathSegment());
        try (InputStream in = openStream(url); OutputStream out = new FileOutputStream(file))
        {
            copy(in, out);
        }
        catch (IOException e)
        {
            file.delete();
            throw e;
        }
        return file;
    }

    static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
    }

    /**
     * Opens a GET of url; any answer but 200 throws (FileNotFoundException for a 404).
     */
    static InputStream openStream(String url) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_NOT_FOUND)
            throw new FileNotFoundException(url);
        if (code != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + code + ": " + url);
        return conn.getInputStream();
    }
}
