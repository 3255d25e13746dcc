/*
 * Displays a PDF passed in by intent extras, either straight from a local path or after fetching
 * it into the cache directory on a worker thread. It also offers a popup menu to save the PDF
 * through the system download manager or to share it. onCreate reads the "id", "titolo" and "pdf"
 * extras and any saved page, then calls showPdf, which picks the local or the remote route. Both
 * routes load the viewer with this activity as the page-change and load listener. onPageChanged
 * keeps mCurrentPageNumber current so that onSaveInstanceState can bring back the same page after
 * recreation. A storage-permission result comes back through onRequestPermissionsResult, which
 * repeats the download.
 */
package com.raltalix.digivents.activities;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.raltalix.digivents.R;
import com.raltalix.digivents.Utility;
import com.raltalix.digivents.application.ApplicationData_V2;
import com.raltalix.digivents.data.bookmarks.EvtUserBookmarkService;
import com.raltalix.digivents.data.bookmarks.EvtUserBookmarkType;
import com.raltalix.digivents.synchro.IoUtils;
import com.raltalix.digivents.utils.PermissionsUtils;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.List;

public class PdfViewerActivity extends DeaActivity implements OnPageChangeListener, OnLoadCompleteListener{
    private static final int CAPTURE_REQUEST_PERMISSION = 1234;
    private DownloadManager mDownloadManager;
    private PopupMenu mPopupMenu;

    private PDFView mPdfView;
    /**
     * Zero-based page shown by the viewer: it starts at 0, is overwritten from the saved bundle in
     * onCreate and by onPageChanged, and is passed as defaultPage on every load.
     */
    private Integer mCurrentPageNumber = 0;
    /**
     * Holds either a local file path or a URL, which may be absolute or relative to the public
     * path; the download thread can rewrite it to the full URL, and downloadPDF, share visibility
     * and bookmarking later use whatever value it holds then.
     */
    private String mPdfUrl;
    /**
     * Stays null until showPdf assigns it, directly for a local file or after the download
     * finishes for a remote one.
     */
    private File mPdfFile;
    private String mPdfName;
    private long mIdOggetto;
    private ProgressDialog progressDialog;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under "pdf_page_num", the key onCreate reads back.
        savedInstanceState.putInt("pdf_page_num", mCurrentPageNumber);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer_activity);

        // With LOCK_NAVIGATION set, the side drawer is locked closed and the menu button is
        // hidden, so the drawer cannot be opened by swipe or by the button.
        if ( getIntent().getBooleanExtra("LOCK_NAVIGATION", false)) { 
            ((DrawerLayout) findViewById(R.id.relativeLayoutMain)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            findViewById(R.id.menu_button).setVisibility(View.GONE);
        }

        Intent caller = getIntent();
        // A missing id becomes 0, and mPdfName becomes the header text through getHeaderText.
        mIdOggetto = caller.getLongExtra("id", 0);
        mPdfName = caller.getStringExtra("titolo");
        mPdfUrl = caller.getStringExtra("pdf");

        mPdfView = findViewById(R.id.pdf_view);
        
        // The page is restored only on recreation, so a fresh start opens page 0.
        if(savedInstanceState != null) mCurrentPageNumber = savedInstanceState.getInt("pdf_page_num", 0);
        
        // Must run after mPdfView and mCurrentPageNumber are set, because the loader reads both.
        showPdf();
    }

    /**
     * Procedura di richiesta permessi e scaricamento PDF
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // <editor-fold desc="Permessi SCRITTURA SCHEDA">
        if (requestCode == PermissionsUtils.REQUEST_EXTERNAL_STORAGE)
        {
            // Re-checks the permission instead of reading grantResults, so the download starts
            // only when access is now granted; a denial does nothing.
            if (PermissionsUtils.checkForPermissionsExternalStorage(PdfViewerActivity.this))
            {
                downloadPDF();
            }
        }
        // </editor-fold>
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy(){
        // A download still running when the screen goes (e.g. on rotation) must not leave its
        // dialog on the old window.
        if(progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onStop(){
        if(mPopupMenu != null) mPopupMenu.dismiss();
        super.onStop();
    }


    private void showPdf(){
        // A string that names an existing file is loaded directly; anything else is treated as
        // remote and fetched first.
        if(new File(mPdfUrl).exists()) {
            mPdfFile = new File(mPdfUrl);
            // The viewer opens at the saved page, renders annotations, allows double tap, and
            // reports page changes and load completion back to this activity.
            mPdfView.fromFile(mPdfFile)
                .defaultPage(mCurrentPageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .enableDoubletap(true)
                .enableAntialiasing(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .load();
        }
        else{
            // The dialog stays up until the worker dismisses it on either success or failure.
            progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.please_wait));

            Thread downloadFileThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // A relative value such as "docs/a.pdf" becomes PUBLIC_PATH_URL +
                        // "docs/a.pdf", while anything starting with "http" (https included) is
                        // kept; after that, a "/export." segment is replaced by "/cms.".
                        if(!mPdfUrl.startsWith("http")) mPdfUrl = ApplicationData_V2.PUBLIC_PATH_URL + mPdfUrl;
                        mPdfUrl = mPdfUrl.replace("/export.", "/cms.");

                        // This runs on the worker thread, and a downloaded PDF's mPdfFile is
                        // assigned here.
                        // Every view update is posted back with runOnUiThread.
                        mPdfFile = IoUtils.saveFileToCacheDir(getDigiventsContext(), mPdfUrl);
                        // The viewer may only be touched on the UI thread, so loading is posted
                        // there once the file exists.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();

                                mPdfView.fromFile(mPdfFile)
                                    .defaultPage(mCurrentPageNumber)
                                    .onPageChange(PdfViewerActivity.this)
                                    .enableAnnotationRendering(true)
                                    .enableDoubletap(true)
                                    .enableAntialiasing(true)
                                    .onLoad(PdfViewerActivity.this)
                                    .scrollHandle(new DefaultScrollHandle(PdfViewerActivity.this))
                                    .load();
                            }
                        });
                    }
                    catch (Exception e) {
                        // Any failure in the URL rewrite or the fetch shows the download error
                        // toast and closes the activity, since there is nothing to display.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Utility.showToast(PdfViewerActivity.this, getString(R.string.download_error));
                                finish();
                            }
                        });
                    }
                }
            });

            downloadFileThread.start();
        }
    }


    @Override
    protected boolean showShareButton() {
        // The share button shows unless the caller passes ALLOW_SHARE as false.
        return getIntent().getBooleanExtra("ALLOW_SHARE", true);
    }

    @Override
    protected void buildPopupMenu(View view) {
        mPopupMenu = new PopupMenu(this, view);
        mPopupMenu.inflate(R.menu.share_button_menu);
        MenuItem bmItem = mPopupMenu.getMenu().findItem(R.id.add_to_bookmarks);
        // The bookmark entry is hidden in this menu even though the click handler keeps a branch
        // for it.
        if(bmItem != null) bmItem.setVisible(false);
        MenuItem shareItem = mPopupMenu.getMenu().findItem(R.id.share);
        if (shareItem != null)  {
            // Share is offered only with a non-empty URL and the SHARE_PDF configuration flag set.
            shareItem.setVisible(mPdfUrl != null && !mPdfUrl.isEmpty() && getConfigConstants().SHARE_PDF);
        }


        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.download) {
                    // Below API 33 (TIRAMISU) the storage permission is checked first; if the
                    // check fails, the download happens only later from onRequestPermissionsResult
                    // on a REQUEST_EXTERNAL_STORAGE result. From API 33 on, it downloads at once.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ){
                        if (PermissionsUtils.checkForPermissionsExternalStorage(PdfViewerActivity.this)) {
                            downloadPDF();
                        }
                    }
                    else {
                        downloadPDF();
                    }
                    return true;
                }
                else if (item.getItemId() == R.id.share) {
                    sendPDFViaEmail();
                    return true;
                }
                else if(item.getItemId() == R.id.add_to_bookmarks){
                    addPDFToBookmark();
                    return true;
                }
                else return false;
            }
        });

        mPopupMenu.show();
    }

    @Override
    public String getHeaderText() {
        return mPdfName;
    }

    @Override
    public boolean hideHeaderText() { return false;}


    @Override
    public boolean showHeaderImage() { return false;}
    
    private void downloadPDF(){
        // With a null or empty URL nothing happens and no message is shown.
        if(mPdfUrl != null && !mPdfUrl.isEmpty()) {
            // Verifico Connessione
            if (!IoUtils.isNetworkConnected(getDigiventsContext()))
            {
                Utility.showToast(this, getString(R.string.download_error));
                return;
            }

            try {
                // The file name taken from the URL serves both as the notification title and as
                // the file name in the public Downloads folder.
                String title = Utility.getFileNameFromPath(mPdfUrl);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mPdfUrl));
                request.setTitle(title);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);

                request.setMimeType("application/pdf");

                // Any error while building or enqueuing the request is printed and shown as the
                // download error toast.
                mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                mDownloadManager.enqueue(request);
            }catch (Throwable t) { t.printStackTrace(); Utility.showToast(this, getString(R.string.download_error)); }
        }
    }
    
    private void sendPDFViaEmail(){
        try {
            // The package name is used as the FileProvider authority. Any exception, including one
            // from mPdfFile still missing while the download runs, is swallowed silently.
            Uri path = FileProvider.getUriForFile(this, getPackageName(), mPdfFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The wildcard type lets any app that accepts a stream be offered the file.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, path);

            // Verify that the intent will resolve to an activity
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }catch (Exception e){}
    }
    
    private void addPDFToBookmark(){
        ProgressDialog pd = Utility.showWaitDialog(this, true);
        // Stores a Repository-type bookmark keyed by mPdfUrl. The wait dialog closes on any
        // result, but a toast appears only on success.
        EvtUserBookmarkService.setBookmark(getDigiventsContext(), EvtUserBookmarkType.Repository, mPdfUrl, true, r -> {
            pd.dismiss();
            if (r.success)
            {
                Utility.showToast(this, getString(R.string.successsfully_added));
            }
        });
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Keeps the page so that onSaveInstanceState and a later reload reopen it.
        mCurrentPageNumber = page;
    }

    @Override
    public void loadComplete(int nbPages) {
        // Walks the table of contents once the document has loaded.
        List<PdfDocument.Bookmark> bookmarks = mPdfView.getTableOfContents();
        printBookmarksTree(bookmarks, "-");
    }

    /**
     * Recurses depth-first into every bookmark that has children, adding one "-" to sep per
     * nesting level.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {
            if (b.hasChildren())
                printBookmarksTree(b.getChildren(), sep + "-");
        }
    }

}
