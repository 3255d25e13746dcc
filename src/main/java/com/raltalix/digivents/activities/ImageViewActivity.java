/*
 * Shows one or more images full-screen in a swipeable pager, each page zoomable, with an optional
 * caption and a button that saves the current image into the public Pictures folder. onCreate
 * reads the image list and titles from the launching intent, picks the starting page by matching
 * the "image" extra, and attaches the inner adapter, which builds one view per entry and loads it
 * from a local file or a URL. Page changes refresh the caption through onPageSelected. Downloads
 * run on a worker thread and report back on the UI thread; below SDK level TIRAMISU a
 * storage-permission check comes first, and the download resumes in onRequestPermissionsResult
 * once it is granted.
 */
package com.raltalix.digivents.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltalix.digivents.R;
import com.raltalix.digivents.ThemeSettings;
import com.raltalix.digivents.Utility;
import com.raltalix.digivents.application.ApplicationData_V2;
import com.raltalix.digivents.synchro.IoUtils;
import com.raltalix.digivents.ui.components.fontawesome.TextAwesome;
import com.raltalix.digivents.ui.components.imagezoom.ImageViewTouch;
import com.raltalix.digivents.utils.PermissionsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ImageViewActivity extends DeaActivity implements ViewPager.OnPageChangeListener {

    private static final int REQUEST_CODE_WRITE_GALLERY = 1;

    private ViewPager imgPager;
    /**
     * Entries may be local file paths, absolute http(s) URLs or paths relative to BASE_URL; titles
     * is matched to it by index.
     */
    private String[] urls;
    private String[] titles;
    /**
     * Page to open first, chosen in onCreate; it stays 0 when the "image" extra matches no entry.
     */
    private int imageCurrentIdx;
    private TextView tvImgTitle;
    private ViewGroup llImgTitleCntr;

    /**
     * Builds one ImageViewTouch per entry of urls, so urls must be filled before the adapter is
     * attached, as onCreate does.
     */
    public class ImageViewAdapter extends PagerAdapter{
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            String url = urls[position];

            // onPageSelected reads the pager's current item rather than position, so the caption
            // follows the page actually shown.
            onPageSelected(position);

            ImageViewTouch imageViewTouch = new ImageViewTouch(ImageViewActivity.this, null);
            imageViewTouch.setFitToScreen(true);
            // A path that exists on disk is decoded at once; any other string not starting with
            // "http" is taken as relative, e.g. "img/a.jpg" becomes BASE_URL + "img/a.jpg".
            if (new File(url).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(url);
                imageViewTouch.setImageBitmap(bitmap);
            }
            else {
                if (!url.startsWith("http")){
                    url = ApplicationData_V2.BASE_URL + url;
                }
            }
            ImageLoader.getInstance().displayImage(url, imageViewTouch);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            imageViewTouch.setLayoutParams(params);
            container.addView(imageViewTouch);
            return imageViewTouch;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view is itself the key object returned by instantiateItem, so it can be
            // removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the very view it added.
            return view == object;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_image_view_new);

        //Inizializzo il bottone per scaricare l'immagine
        TextAwesome btnDownload = findViewById(R.id.button_extra);

        tvImgTitle = findViewById(R.id.tvImgTitle);
        llImgTitleCntr = findViewById(R.id.llImgTitleCntr);
        imgPager = findViewById(R.id.imgPager);
        imgPager.addOnPageChangeListener(this);

        llImgTitleCntr.setBackground(ThemeSettings.getGradientDrawable(getDigiventsContext(), Color.WHITE));

        tvImgTitle.setTextColor(Color.BLACK);


        btnDownload.setText(R.string.fa_download);
        btnDownload.setVisibility(View.VISIBLE);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Sotto Android 13 servono i permessi sull'archivio esterno
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (!PermissionsUtils.checkForPermissionsExternalStorage(ImageViewActivity.this)) {
                        return;
                    }
                    downloadImageToGallery();
                }else{
                    downloadImageToGallery();
                }
            }
        });

        // Any exception here is only printed; if it happens before setAdapter the pager stays
        // empty.
        try {
            imageCurrentIdx = 0;
            Intent intent = getIntent();
            String relativeUrl = intent.getStringExtra("image");
            if (intent.hasExtra("urls")){
                urls = intent.getStringArrayExtra("urls");
                // Matching ignores case and stops at the first hit, e.g. urls {"a.jpg", "B.jpg"}
                // with image "b.jpg" gives index 1.
                for (int i = 0; i < urls.length; i++){
                    if (urls[i].equalsIgnoreCase(relativeUrl)){
                        imageCurrentIdx = i;
                        break;
                    }
                }
            }
            else {
                // Without a list the pager holds just the "image" extra.
                urls = new String[1];
                urls[0] = relativeUrl;
            }
            // With neither extra, titles stays null and onPageSelected hides the caption
            // container.
            if (intent.hasExtra("titles")){
                titles =  intent.getStringArrayExtra("titles");
            }
            else if (intent.hasExtra("title")) {
                titles = new String[1];
                titles[0] = intent.getStringExtra("title");
            }
            ImageViewAdapter a = new ImageViewAdapter();
            a.notifyDataSetChanged();
            imgPager.setAdapter(a);
            // Set after setAdapter so the pager has pages to move to.
            imgPager.setCurrentItem(imageCurrentIdx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getEventBackgroundUrl() {
        Intent intent = getIntent();

        // When the flag is set, the layout's own background is cleared and the parent's URL is
        // used; otherwise an empty string is returned in its place.
        boolean showAppBg = intent.getBooleanExtra("SHOW_BACKGROUND_APP", false);
        if (showAppBg) {
            findViewById(R.id.rlMainLayout).setBackground(null);
            return super.getEventBackgroundUrl();
        } else {
            return "";
        }
    }



    private void downloadImageToGallery() {
        // With no network connection the click does nothing and shows no message.
        if (IoUtils.isNetworkConnected(getDigiventsContext())) {

            // Downloads the page currently shown. Relative paths get the BASE_URL prefix, as on
            // display.
            String url = urls[imgPager.getCurrentItem()];

            if (!url.startsWith("http")){
                url = ApplicationData_V2.BASE_URL + url;
            }


            // The dialog is dismissed on every outcome path below, success, null result or
            // exception.
            final ProgressDialog dialog = ProgressDialog.show(ImageViewActivity.this,
                    getString(R.string.app_name), getString(R.string.please_wait));

          // Copied into a final local so the worker lambda can capture it.
          final String urlDownload = url;
            new Thread(() -> {
                //Target directory for the image file
                File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // Files go into a subfolder of the public Pictures directory named after the
                // app_name string.
                final File mediaDir = new File(mediaStorageDir, getString(R.string.app_name));

                try {
                    final File mediaFile = IoUtils.downloadFileNoCache(getDigiventsContext(), urlDownload, mediaDir);
                    // Dialog and toast must be handled on the UI thread, as this code runs on the
                    // worker thread.
                    runOnUiThread(() -> {
                        dialog.dismiss();
                        // A null result means the download failed and gets an error toast, as an
                        // exception does.
                        if (mediaFile != null) {
                            Utility.showToast(ImageViewActivity.this, getString(R.string.download_image_complete));
                            // The media scanner broadcast makes the new file show up in gallery
                            // apps.
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                            mediaScanIntent.setData(Uri.fromFile(mediaFile));
                            sendBroadcast(mediaScanIntent);
                        }else{
                            Utility.showToast(ImageViewActivity.this, getString(R.string.download_image_error));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        dialog.dismiss();
                        Utility.showToast(ImageViewActivity.this, getString(R.string.download_image_error));
                    });
                }
            }).start();
        }
    }


    @Override
    protected void onActionBarBuildComplete(ViewGroup actionBarContainer) {
        //Devo Nascondere il bottone del touch menu
        View touchMenu = actionBarContainer.findViewById(R.id.menu_button);
        touchMenu.setVisibility(View.GONE);
    }

    @Override
    public boolean showHeaderImage() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Reached after the user answers the request made by PermissionsUtils; the permission is
        // checked again and the download resumes only if it is now granted, while other request
        // codes go to the parent.
        if(requestCode == PermissionsUtils.REQUEST_EXTERNAL_STORAGE){
            if(PermissionsUtils.checkForPermissionsExternalStorage(this)){
                downloadImageToGallery();
            }
        }else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The caption is shown only for a non-null, non-empty title at the current index, e.g.
        // titles {"Stage", ""} shows "Stage" on page 0 and hides the container on page 1.
        if (titles != null && titles.length > 0 &&
                titles[imgPager.getCurrentItem()] != null &&
                !titles[imgPager.getCurrentItem()].isEmpty()) {
            tvImgTitle.setText(titles[imgPager.getCurrentItem()]);
            llImgTitleCntr.setVisibility(View.VISIBLE);
        }
        else
            llImgTitleCntr.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
