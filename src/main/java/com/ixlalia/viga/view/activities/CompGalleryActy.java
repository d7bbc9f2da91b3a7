package com.ixlalia.viga.view.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlalia.viga.MyAppInit;
import com.ixlalia.viga.R;
import com.ixlalia.viga.model.CatCompaniesResult;

import java.util.List;

/**
 * Shows the photo list handed over through MyAppInit rather than through the intent. The list is
 * cleared when this screen finishes, so each opening needs a fresh setLsCPhotos call first; a
 * screen recreated for a configuration change keeps it.
 */
public class CompGalleryActy extends AppCompatActivity {

    /* Private Members */

    private List<CatCompaniesResult.CCPhotos> LsPhotos;

    private LinearLayout lyThumbnails;
    private ImageView imgVFullImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Set Screen Layout */

        setContentView(R.layout.activity_comp_gallery_acty);
        getSupportActionBar().setHomeButtonEnabled(true);

        /* Get Photos */

        LsPhotos = MyAppInit.getLsCPhotos();

        // A null or empty list closes the screen at once, before any view is looked up.
        if(LsPhotos != null && LsPhotos.size() > 0){

            /* Loading Controls */

            lyThumbnails = findViewById(R.id.lyThumbnails);
            imgVFullImage = findViewById(R.id.imgVFullImage);

            for(int i=0; i < LsPhotos.size(); i++){

                // Final so the click listener below loads this thumbnail's own big image.
                final CatCompaniesResult.CCPhotos mCLogo = LsPhotos.get(i);

                // Inflated without a parent, so its size and margins come from the params given to
                // addView.
                ImageView imgVThumbnail = (ImageView) LayoutInflater.from(this).inflate(R.layout.ly_thumbnail_gallery_item, null, false);

                Glide
                    .with(this)
                    .load(mCLogo.getDisplayThumb())
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(imgVThumbnail);

                imgVThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Glide
                            .with(CompGalleryActy.this)
                            .load(mCLogo.getDisplayBig())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imgVFullImage);
                    }
                });

                LinearLayout.LayoutParams mLyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Margins are in pixels, so neighbouring thumbnails end up 32 px apart.
                mLyParams.setMarginStart(16);
                mLyParams.setMarginEnd(16);

                lyThumbnails.addView(imgVThumbnail, mLyParams);
            }

            /* Show the first photo */

            Glide
                    .with(this)
                    .load(LsPhotos.get(0).getDisplayBig())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgVFullImage);

        }else
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dropping the shared list frees it, and a later opening without a new list finishes
        // instead of showing these photos. A recreation (rotation) still needs it.
        if (isFinishing()) MyAppInit.setLsCPhotos(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
