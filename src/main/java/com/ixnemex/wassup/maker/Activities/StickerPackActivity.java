/*
 * Screen for one sticker pack, which lists its stickers from the database in a three-column grid.
 * From here the user can add a sticker by camera or gallery, remove one sticker or the whole pack,
 * and publish the pack to the external sticker app. Pack identity comes in through intent extras.
 * Adding an image forwards those same extras and the image URI to ActivityEdit and finishes this
 * screen. Every removal updates the database, the shared sticker list and the contents helper's
 * copy of the pack, in that order. An interstitial ad may come before the gallery pick, and its
 * close listener uses ad_id to resume that pick.
 */
package com.ixnemex.wassup.maker.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixnemex.wassup.maker.Adapter.MenuAdapter;
import com.ixnemex.wassup.maker.Adapter.StickerAdapter;
import com.ixnemex.wassup.maker.Dataclasses.MenuItem;
import com.ixnemex.wassup.maker.Dataclasses.Sticker;
import com.ixnemex.wassup.maker.R;
import com.ixnemex.wassup.maker.Views.EditorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongConstant")
public class StickerPackActivity extends BaseActivity {
    /**
     * Request codes: 1, 2 and 1000 are matched in onActivityResult, and 100, 200 and 201 in
     * onRequestPermissionsResult. Each must stay distinct within its own switch.
     */
    private static final int IMAGE_CAPTURE = 1;
    private static final int CAMERA_PERMISSION = 100;
    private static final int IMAGE_SELECT = 2;
    private static final int STORAGE_PERMISSION = 200;
    private static final int STORAGE_SELECT_PERMISSION = 201;
    private static final int WHATSAPP = 1000;
    /**
     * The same list object is handed to StickerAdapter, so any removal here has to be followed by
     * an adapter notify call.
     */
    private List<Sticker> mlist;
    /**
     * String identifier that names the pack's folder under filesDir/packs and its entry in the
     * contents helper; pack_id is the database id.
     */
    private String pack_identifier;
    private String name;
    /**
     * File name of the tray image inside the pack folder; it is replaced when the first sticker is
     * removed.
     */
    private String tray_image;
    /**
     * Never shown on screen; it exists only so cropTray can build a new tray bitmap.
     */
    private EditorView editorView;
    /**
     * Database id of the pack, which is 0 if the "id" extra is missing.
     */
    private long pack_id;
    /**
     * Starts from the "published" extra and becomes true after a successful publish result; while
     * it is true, the menu refuses to publish again.
     */
    private boolean isPublished;
    private AdView adView;
    private InterstitialAd mInterstitialAd;
    /**
     * Records which action opened the interstitial, so onAdClosed can continue it. Only 1 (pick
     * from gallery) has a follow-up; the ad shown after a publish result sets 2.
     */
    private int ad_id;
    /**
     * The MediaStore URI the camera writes to. It is saved and restored with the instance state,
     * so the capture result can still be found if this activity is recreated while the camera is
     * open.
     */
    private Uri imageUri;

    /**
     * Loads the next interstitial. It is called once at setup and again after every close, so an
     * ad can be ready for the next gallery tap.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else, so a capture result that reaches a recreated activity
        // still reads the right image.
        if (savedInstanceState != null) imageUri = savedInstanceState.getParcelable("imageUri");
        setContentView(R.layout.activity_stickerpack);

        // Any extra that is missing leaves its field null, or false and 0 for the flag and the id.
        tray_image = getIntent().getStringExtra("tray_image");
        name = getIntent().getStringExtra("name");
        pack_id = getIntent().getLongExtra("id", 0);
        pack_identifier = getIntent().getStringExtra("pack_identifier");
        isPublished = getIntent().getBooleanExtra("published", false);

        editorView = new EditorView(this, null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(name);

        mlist = db.getStickers(pack_id, pack_identifier);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        adView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        // If setting up the ad unit or listener throws, the error is swallowed and no ad ever
        // loads. isLoaded then stays false, and the select button takes its direct path.
        try {
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @SuppressLint("WrongConstant")
                @Override
                public void onAdClosed() {
                    // ad_id 1 means the ad opened from the select button, so the same limit and
                    // permission checks run as on the direct path.
                    if (ad_id == 1) {
                        // A pack holds at most 30 stickers, so no new image is picked once the
                        // list reaches 30.
                        if (mlist.size() >= 30)
                            Toast.makeText(StickerPackActivity.this, R.string.sticker_limit_message, Toast.LENGTH_SHORT).show();
                        else if (ContextCompat.checkSelfPermission(StickerPackActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            openGallery();
                        } else {
                            Toast.makeText(StickerPackActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_SELECT_PERMISSION);
                        }
                    } else if (ad_id == 2 || ad_id == 3) {

                    } else {

                    }
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
        } catch (Exception e) {

        }
        RecyclerView rv = findViewById(R.id.stickers);
        rv.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);


        final StickerAdapter stickerAdapter = new StickerAdapter(this, mlist);
        stickerAdapter.setOnItemClickListener(new StickerAdapter.onItemClickListener() {
            @Override
            public void onItemClick(final int index) {
                // A new one-item dialog is built on each tap. Position 0 is "Remove", and index is
                // the grid position that was tapped.
                final Dialog dialog = new Dialog(StickerPackActivity.this);
                dialog.setContentView(R.layout.dialog_menu);

                List<MenuItem> menuItems = new ArrayList<>();
                menuItems.add(new MenuItem("Remove"));

                RecyclerView rv = dialog.findViewById(R.id.menu);
                rv.setHasFixedSize(false);

                LinearLayoutManager layoutManager = new LinearLayoutManager(StickerPackActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rv.setLayoutManager(layoutManager);


                MenuAdapter adapter = new MenuAdapter(StickerPackActivity.this, menuItems, new MenuAdapter.onItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 0) {
                            try {
                                dialog.dismiss();
                                Log.d("Sticker Studio", "Index: " + index);
                                Log.d("Sticker Studio", "Sticker id: " + mlist.get(index).getId());
                                // The database row is deleted by sticker id before the list entry
                                // goes, because the id is read from mlist at that same index.
                                db.removeSticker(mlist.get(index).getId());
                                mlist.remove(index);
                                // The contents helper copy is rebuilt by removing the pack and
                                // then adding it again with the shortened list and the current
                                // tray.
                                contents.removeStickerPack(pack_identifier);
                                contents.addStickerPack(pack_identifier, name, tray_image, mlist);
                                // Both notify calls run after mlist has already shrunk, so the
                                // adapter sees the new size.
                                stickerAdapter.notifyItemRemoved(index);
                                stickerAdapter.notifyDataSetChanged();

                                // Removing the last sticker deletes the pack row and its contents
                                // entry, then returns to ActivityHome.
                                if (mlist.size() == 0) {
                                    db.removePack(pack_id);
                                    contents.removeStickerPack(pack_identifier);
                                    startActivity(new Intent(StickerPackActivity.this, ActivityHome.class));
                                    finish();
                                } else if (index == 0) {
                                    // The first sticker was removed, so the tray is rebuilt from the new first one
                                    String tray = saveNewTray(pack_identifier,
                                            name,
                                            editorView.cropTray(
                                                    BitmapFactory.decodeFile(new File(getFilesDir() + "/packs",
                                                            pack_identifier + "/" + mlist.get(index).getSticker()).getPath())));
                                    // The pack is rebuilt in the contents helper a second time,
                                    // now with the tray made from the sticker that is first after
                                    // the removal. tray_image is updated so that later removals
                                    // use it.
                                    contents.removeStickerPack(pack_identifier);
                                    contents.addStickerPack(pack_identifier, name, tray, mlist);
                                    tray_image = tray;
                                }
                            } catch (Exception e) {
                                // An exception stops the remaining steps, and any step that
                                // already ran stays applied.
                                e.printStackTrace();
                            }
                        }
                    }
                });
                rv.setAdapter(adapter);
                dialog.show();
            }
        });

        rv.setAdapter(stickerAdapter);

        // Checks run in order: sticker limit, then storage permission, then camera permission. A
        // storage grant is handled under STORAGE_PERMISSION, which goes on to check the camera.
        findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mlist.size() >= 30)
                    Toast.makeText(StickerPackActivity.this, R.string.sticker_limit_message, Toast.LENGTH_SHORT).show();
                else if (ContextCompat.checkSelfPermission(StickerPackActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(StickerPackActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                    requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION);
                } else if (ContextCompat.checkSelfPermission(StickerPackActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(StickerPackActivity.this, R.string.permission_camera_message, Toast.LENGTH_SHORT).show();
                    requestPermission(android.Manifest.permission.CAMERA, CAMERA_PERMISSION);
                } else {
                    openCamera();
                }
            }
        });

        findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ad_id is set before the ad is shown so onAdClosed knows to continue the gallery
                // flow. With no ad loaded, the same checks run here at once.
                ad_id = 1;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    if (mlist.size() >= 30)
                        Toast.makeText(StickerPackActivity.this, R.string.sticker_limit_message, Toast.LENGTH_SHORT).show();
                    else if (ContextCompat.checkSelfPermission(StickerPackActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else {
                        Toast.makeText(StickerPackActivity.this, R.string.permission_storage_message, Toast.LENGTH_SHORT).show();
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_SELECT_PERMISSION);
                    }
                }
            }
        });

    }

    /**
     * A MediaStore entry is inserted first so the camera writes the full image to imageUri. The
     * capture result is then read from imageUri, not from the returned intent, and imageUri is kept
     * in the saved state. If no camera app resolves, nothing is started.
     */
    public void openCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Whatsapp sticker");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your camera");
        imageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(cameraIntent, IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * Opens a chooser for any image type titled with label_select. The picked URI comes back under
     * IMAGE_SELECT.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.label_select)), IMAGE_SELECT);
    }

    /**
     * Writes the bitmap as a PNG to filesDir/packs/<identifier>/tray_<name>.png, creating the
     * folder if needed, and returns only the file name. For example, name "Cats" gives
     * "tray_Cats.png", so each call for the same pack and name overwrites the same file. If
     * writing fails, the error is printed and the name is still returned.
     */
    public String saveNewTray(String identifier, String name, Bitmap bitmap) {
        File dir = new File(getFilesDir() + "/packs", identifier);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String tray = "tray_" + name + ".png";
        File file = new File(dir, tray);
        try {
            if (!file.exists()) file.createNewFile();
            OutputStream stream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                // Runs even if compress throws, so the stream is always closed.
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tray;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            // The camera result is read from imageUri, not from data, because the full image was
            // written to that URI. ActivityEdit receives the pack extras and this activity
            // finishes.
            case IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(StickerPackActivity.this, ActivityEdit.class);
                    intent.putExtra("name", name);
                    intent.putExtra("id", pack_id);
                    intent.putExtra("pack_identifier", pack_identifier);
                    intent.putExtra("published", isPublished);
                    intent.putExtra("tray_image", tray_image);
                    intent.putExtra("is_tray_image", false);
                    intent.putExtra("from_camera", true);
                    intent.putExtra("data", imageUri);
                    startActivity(intent);
                    finish();
                }
                break;

            // The gallery result is taken from data.getData() and forwarded the same way, with
            // from_camera false.
            case IMAGE_SELECT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    Intent intent = new Intent(this, ActivityEdit.class);
                    intent.putExtra("name", name);
                    intent.putExtra("id", pack_id);
                    intent.putExtra("pack_identifier", pack_identifier);
                    intent.putExtra("published", isPublished);
                    intent.putExtra("tray_image", tray_image);
                    intent.putExtra("is_tray_image", false);
                    intent.putExtra("from_camera", false);
                    intent.putExtra("data", uri);
                    startActivity(intent);
                    finish();
                }
                break;
            // Only RESULT_OK marks the pack as published, in memory and in the database. For ad_id
            // 2, closing the ad only loads the next one.
            case WHATSAPP:
                if (resultCode == Activity.RESULT_OK) {
                    isPublished = true;
                    db.publishPack(pack_id);
                    ad_id = 2;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
                break;
        }
    }

    /**
     * Below API 23, permissions are granted at install, so nothing is requested. If the permission
     * is already granted, no request is made and no onRequestPermissionsResult callback follows.
     */
    public void requestPermission(String permission, int requestCode) {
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
                if (grantResults.length != 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    }
                }
                break;
            case STORAGE_PERMISSION:
                if (grantResults.length != 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // After storage is granted, the camera still needs its own permission.
                        // Camera is requested here, and once granted, openCamera runs under
                        // CAMERA_PERMISSION.
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        } else {
                            requestPermission(android.Manifest.permission.CAMERA, CAMERA_PERMISSION);
                        }
                    }
                }
                break;
            case STORAGE_SELECT_PERMISSION:
                if (grantResults.length != 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stickerpack, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.add_whatsapp:
                // A pack needs at least 3 stickers before it can be published.
                if(mlist.size()>=3){
                    try {
                        if (isPublished) {
                            Toast.makeText(this, R.string.published_message, Toast.LENGTH_SHORT).show();
                        } else {
                            publishPack(pack_identifier, name, WHATSAPP);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(this, R.string.minimum_message, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.remove:
                try {
                    // The contents entry, all sticker rows and the pack row are deleted before
                    // going home. An exception skips the navigation and leaves earlier deletions
                    // in place.
                    contents.removeStickerPack(pack_identifier);
                    db.removeAllStickers(pack_id);
                    db.removePack(pack_id);
                    startActivity(new Intent(StickerPackActivity.this, ActivityHome.class));
                    finish();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }
}
