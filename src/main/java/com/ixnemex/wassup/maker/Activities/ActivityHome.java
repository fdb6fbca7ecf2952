/*
 * Home screen that lists the sticker packs from the database and offers floating buttons to start
 * a new pack from the camera or the gallery, along with a publish action for each pack. A camera
 * or gallery image goes to ActivityEdit with is_tray_image set, so every image picked here begins
 * a new pack. The camera path runs through an optional interstitial, resumed in onAdClosed, then a
 * 10-pack limit, a storage permission and a camera permission, and permission results come back
 * through onRequestPermissionsResult. Publishing launches publishPack with the WHATSAPP request
 * code, and an OK result marks the pack published in both the database and the in-memory list,
 * using the position saved in publishIndex.
 */
package com.ixnemex.wassup.maker.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixnemex.wassup.maker.Adapter.StickerPackAdapter;
import com.ixnemex.wassup.maker.Dataclasses.StickerPack;
import com.ixnemex.wassup.maker.R;

import java.util.List;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

@SuppressLint("WrongConstant")
public class ActivityHome extends BaseActivity {
    /**
     * Request code for the publish result handled in onActivityResult.
     */
    private static final int WHATSAPP = 1000;
    /**
     * Permission request codes, matched in onRequestPermissionsResult: STORAGE_PERMISSION
     * continues toward the camera, STORAGE_SELECT_PERMISSION opens the gallery, and
     * CAMERA_PERMISSION opens the camera.
     */
    private static final int STORAGE_PERMISSION = 200;
    private static final int CAMERA_PERMISSION = 100;
    private static final int STORAGE_SELECT_PERMISSION = 201;

    /**
     * Activity result codes for the camera and gallery pickers.
     */
    private static final int IMAGE_CAPTURE = 1;
    private static final int IMAGE_SELECT = 2;

    /**
     * Position in mlist of the pack being published; it is set before publishPack, since the
     * result delivers only the request code.
     */
    private int publishIndex;

    /**
     * The camera writes into this Uri and its result carries no image, so onActivityResult uses
     * this stored value. It is kept in the saved state, as the screen may be recreated while the
     * camera is in front.
     */
    private Uri imageUri;
    /**
     * Loaded once in onCreate and shared with the adapter; its size enforces the limit of 10 packs
     * for both new-pack buttons.
     */
    private List<StickerPack> mlist;
    private AdView adView;

    private InterstitialAd mInterstitialAd;
    /**
     * Records which action waited for the interstitial. Only 1, the camera flow, is resumed in
     * onAdClosed; the ad shown after a publish result sets 2.
     */
    private int ad_id;
    /**
     * An interstitial can be shown only once, so this is called at setup and again after each
     * close to have the next one ready.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target before anything else, so a result that arrives after the
        // screen is recreated still finds its Uri.
        if (savedInstanceState != null) imageUri = savedInstanceState.getParcelable("imageUri");
        setContentView(R.layout.activity_main);
        getSupportActionBar().setTitle("Stickerpacks");


        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);



        mInterstitialAd = new InterstitialAd(this);
        try {
            // Any exception in ad setup is swallowed; the ad then never loads, isLoaded stays
            // false, and the capture button goes straight on to the camera checks.
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen)); mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }
                @Override
                public void onAdClosed() {
                    // Repeats the capture button's checks, which were put off while the ad was on
                    // screen.
                    if(ad_id == 1) {
                        if (mlist.size() >= 10) {
                            Toast.makeText(ActivityHome.this, R.string.stickerpack_limit_message, Toast.LENGTH_SHORT).show();
                        } else {
                            if (ContextCompat.checkSelfPermission(ActivityHome.this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(ActivityHome.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                                requestPermission(WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION);
                            } else {
                                if (ContextCompat.checkSelfPermission(ActivityHome.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                    openCamera();
                                } else {
                                    Toast.makeText(ActivityHome.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                                    requestPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION);
                                }

                            }
                        }
                    }else if(ad_id == 2){

                    }else if (ad_id == 3){

                    }else{

                    }
                    // Runs after every close, whatever ad_id is, so each path gets a fresh ad.
                    requestNewInterstitial();

                }
            });
            requestNewInterstitial();
        } catch (Exception e) { }

        mlist = db.getPacks();
        RecyclerView recyclerView = findViewById(R.id.packs);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A row tap opens the pack screen with the pack's fields as extras, under the same keys
        // that ActivityEdit reads and passes on.
        StickerPackAdapter stickerPackAdapter = new StickerPackAdapter(this, mlist, new StickerPackAdapter.onItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(ActivityHome.this, StickerPackActivity.class);
                intent.putExtra("tray_image", mlist.get(position).getTray_image());
                intent.putExtra("name", mlist.get(position).getName());
                intent.putExtra("id", mlist.get(position).getId());
                intent.putExtra("pack_identifier", mlist.get(position).getIdentifier());
                intent.putExtra("published", mlist.get(position).isPublished());
                startActivity(intent);
            }

            @Override
            public void onPublish(int position) {
                if (mlist.get(position).isPublished()) {
                    Toast.makeText(ActivityHome.this, R.string.published_message, Toast.LENGTH_SHORT).show();
                } else {
                    long id = mlist.get(position).getId();
                    String pack_identifier = mlist.get(position).getIdentifier();
                    String name = mlist.get(position).getName();
                    // The count comes from the database rather than the list, and at least 3
                    // stickers are needed before publishing.
                    int size = db.getStickers(id, pack_identifier).size();
                    if (size >= 3) {


                        publishIndex = position;
                        publishPack(mlist.get(position).getIdentifier(), name, WHATSAPP);
                    } else {
                        Toast.makeText(ActivityHome.this, R.string.minimum_message, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        recyclerView.setAdapter(stickerPackAdapter);

        FloatingActionMenu fabMenu = findViewById(R.id.fabMenu);


        // Highlights the floating menu with a circular focus after a 500 ms delay; the usage id
        // keys the library's record of whether this intro was shown.
        new MaterialIntroView.Builder(this).enableDotAnimation(true).enableIcon(false).setFocusGravity(FocusGravity.CENTER).setFocusType(Focus.MINIMUM).setDelayMillis(500).enableFadeAnimation(true).performClick(true).setInfoText("Click Here And Create Your Own Stickers.").setShape(ShapeType.CIRCLE).setTarget(fabMenu).setUsageId("intro_card").show();


        FloatingActionButton capture = findViewById(R.id.capture);
        capture.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Set before showing the ad so onAdClosed knows to resume the camera flow.
                ad_id = 1;
                // When an ad is ready, the rest of this handler runs in onAdClosed instead of
                // here.
                if (mInterstitialAd.isLoaded()) { mInterstitialAd.show(); }else{
                    if (mlist.size() >= 10) {
                        Toast.makeText(ActivityHome.this, R.string.stickerpack_limit_message, Toast.LENGTH_SHORT).show();
                    } else {

                        // Storage is checked before the camera, and a storage grant continues to
                        // the camera check through STORAGE_PERMISSION.
                        if (ContextCompat.checkSelfPermission(ActivityHome.this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(ActivityHome.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                            requestPermission(WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION);
                        } else {
                            if (ContextCompat.checkSelfPermission(ActivityHome.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                openCamera();
                            } else {
                                Toast.makeText(ActivityHome.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                                requestPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION);
                            }
                        }
                    }
                }

            }
        });
        FloatingActionButton select = findViewById(R.id.select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery path shows no interstitial and needs only the storage permission.
                if (mlist.size() >= 10) {
                    Toast.makeText(ActivityHome.this, R.string.stickerpack_limit_message, Toast.LENGTH_SHORT).show();
                } else {
                    if (ContextCompat.checkSelfPermission(ActivityHome.this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else {
                        Toast.makeText(ActivityHome.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                        requestPermission(WRITE_EXTERNAL_STORAGE, STORAGE_SELECT_PERMISSION);
                    }
                }
            }
        });
    }

    /**
     * Inserts an empty MediaStore image row to get a Uri for the camera to write into, then
     * launches the camera only if some app can handle the intent; otherwise nothing is launched,
     * though the row and imageUri are already set.
     */
    public void openCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Whatsapp sticker");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your camera");
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, because the camera app may take over long enough for
        // this screen to be destroyed.
        outState.putParcelable("imageUri", imageUri);
    }

    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.label_select)), IMAGE_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case IMAGE_CAPTURE:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, ActivityEdit.class);
                    intent.putExtra("is_tray_image", true);
                    intent.putExtra("from_camera", true);
                    // A camera given EXTRA_OUTPUT writes to that Uri instead of returning the
                    // image, so the stored imageUri is passed on rather than anything from data.
                    intent.putExtra("data", imageUri);
                    startActivity(intent);
                }
                break;
            case IMAGE_SELECT:
                if (resultCode == RESULT_OK) {
                    // A gallery pick returns the chosen image's Uri in the result intent.
                    Uri uri = data.getData();
                    Intent intent = new Intent(this, ActivityEdit.class);
                    intent.putExtra("is_tray_image", true);
                    intent.putExtra("from_camera", false);
                    intent.putExtra("data", uri);
                    startActivity(intent);
                }
                break;
            case WHATSAPP:
                if (resultCode == RESULT_OK) {
                    // publishIndex points at the row that publishPack was started for.
                    db.publishPack(mlist.get(publishIndex).getId());
                    mlist.get(publishIndex).setPublished(true);

                    // Shows an ad after a successful publish; with ad_id 2, onAdClosed only
                    // requests the next ad.
                    ad_id = 2;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                }
                break;
        }
    }

    public void requestPermission(String permission, int requestCode) {
        // Below Android 6.0 permissions are granted at install, so nothing is requested and no
        // result callback follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before index 0 is read.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            case STORAGE_SELECT_PERMISSION:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
            case STORAGE_PERMISSION:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage was the first step of the camera path; the camera permission is
                    // checked or requested next, and that grant then arrives under
                    // CAMERA_PERMISSION.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        requestPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION);
                    }
                }
                break;
        }
    }

}
