/*
 * Loads the image whose Uri arrives in the "data" extra into an EditorView, decoded at a size near
 * the screen, lets the user draw a cut-out, and then shows the result with redo and save buttons.
 * The editor listener stores each finished cut-out in output, and saveSticker later writes it out.
 * When is_tray_image is true it builds a new pack with a tray PNG; otherwise it adds the sticker
 * to the pack described by the intent extras. Stickers are encoded as WebP through the native
 * libwebp loaded in the static block, and every file goes under files/packs/<pack identifier>.
 */
package com.ixnemex.wassup.maker.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.webp.libwebp;
import com.ixnemex.wassup.maker.Dataclasses.Sticker;
import com.ixnemex.wassup.maker.Helpers.BitmapHelper;
import com.ixnemex.wassup.maker.R;
import com.ixnemex.wassup.maker.Views.EditorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;

import top.defaults.checkerboarddrawable.CheckerboardDrawable;

@SuppressLint("WrongConstant")
public class ActivityEdit extends BaseActivity {

    static {
        // Runs once when the class loads, so the native encoder behind libwebp.WebPEncodeBGRA is
        // bound before bitmapToWebp can call it; a missing library fails at class load rather than
        // at save time.
        System.loadLibrary("webp");
    }

    private EditorView editorView;
    /**
     * The latest cut-out from the editor, null until the listener receives a non-null one; both
     * save paths read it.
     */
    private Bitmap output;
    private Bitmap bitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Shows a close icon in place of the back arrow; onOptionsItemSelected finishes the screen
        // for android.R.id.home.
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_close));
        ConstraintLayout backgroundEditor = findViewById(R.id.backgroundEditor);
        // The checkerboard stays visible behind transparent areas of the image and cut-out.
        backgroundEditor.setBackgroundDrawable(CheckerboardDrawable.create());
        // Chooses the saveSticker branch: true starts a new pack, and the default false adds to an
        // existing one.
        final boolean isTrayImage = getIntent().getBooleanExtra("is_tray_image", false);
        final LinearLayout linearLayout = findViewById(R.id.editor);
        linearLayout.setVisibility(View.VISIBLE);
        editorView = findViewById(R.id.editorView);

        try {
            // getExtras() returns null for an intent with no extras, so that case throws here and
            // reaches showError through the catch below.
            Uri uri = (Uri) getIntent().getExtras().get("data");
            if (uri != null) {
                // First pass reads only the bounds to pick a sample size fitting the screen
                InputStream input = getContentResolver().openInputStream(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and
                // allocates no pixels.
                BitmapFactory.decodeStream(input, null, options);
                input.close();
                Display display = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                // The sample size is worked out from the image bounds and the screen size in
                // pixels; for example, a value of 2 decodes half the width and half the height, a
                // quarter of the pixels.
                options.inSampleSize = BitmapHelper.calculateInSampleSize(options, point.x, point.y);
                options.inJustDecodeBounds = false;
                // The first stream was read through to get the bounds, so a fresh stream is needed
                // for the real decode.
                input = getContentResolver().openInputStream(uri);
                editorView.setBitmap(BitmapFactory.decodeStream(input, null, options));
                input.close();
            } else {
                showError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }


        // The hint appears even when loading failed and showError was already called.
        Toast.makeText(this, R.string.draw_message, Toast.LENGTH_LONG).show();
        final RelativeLayout relativeLayout = findViewById(R.id.result);
        final ImageView resultImg = findViewById(R.id.resultImg);
        editorView.setListener(new EditorView.EditorListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onDrawFinishedListener(Bitmap cutOut) {
                if (cutOut != null) {
                    // A later cut-out replaces the earlier one; only a non-null result switches to
                    // the result view.
                    output = cutOut;
                    linearLayout.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.VISIBLE);
                    resultImg.setImageBitmap(cutOut);
                } else {
                    showError();
                }
            }
        });

        Button redo = findViewById(R.id.redo);
        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the editor and shows it again; output keeps the old cut-out until the
                // next one is finished.
                editorView.reset();
                relativeLayout.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            }
        });

        Button save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured as final in onCreate, so the branch is fixed for the life of this
                // screen.
                saveSticker(isTrayImage);
            }
        });
    }

    /**
     * New pack: asks for a name, then creates the pack row, its tray file and the first sticker,
     * in that order. Each step runs only if the previous one succeeded, and home opens only when
     * all did; an empty name keeps the dialog open. Existing pack: saves one
     * more sticker and refreshes the pack in the provider contents.
     */
    public void saveSticker(boolean isTrayImage) {
        if (isTrayImage) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_new_pack);
            final EditText editText = dialog.findViewById(R.id.name);
            Button savePack = dialog.findViewById(R.id.save_pack);
            savePack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityEdit.this, ActivityHome.class);
                    try {
                        String name = editText.getText().toString();

                        if (name.isEmpty()) {
                            Toast.makeText(ActivityEdit.this, R.string.name_message, Toast.LENGTH_SHORT).show();
                        } else {
                            // The identifier is "pack" plus whole seconds since the epoch, so
                            // 1700000000123 ms gives "pack1700000000", and two packs created in
                            // the same second share one identifier.
                            String pack_identifier = "pack" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                            long id = db.createPack(pack_identifier, name);
                            // Only a positive row id counts as success; anything else stops before
                            // any file is written.
                            if (id > 0) {
                                // The tray and the first sticker are both made from the same
                                // cut-out in output.
                                String tray = saveTray(pack_identifier, name, editorView.cropTray(output));
                                if (tray != null) {
                                    // Only the file name is stored; the folder is rebuilt from the
                                    // pack identifier.
                                    db.updateTray(id, tray);
                                    String image = saveImage(pack_identifier, output);
                                    if (image != null) {
                                        db.addSticker(id, image, "");
                                        dialog.dismiss();
                                        // The rate extra is added until the shown_rating
                                        // preference becomes true.
                                        if (!shared.getBoolean("shown_rating", false)) {
                                            intent.putExtra("rate", true);
                                        }
                                        startActivity(intent);
                                        // Finishing removes the editor from the back stack, so
                                        // going back from home does not return here.
                                        finish();
                                    } else {
                                        showError();
                                    }
                                } else {
                                    showError();
                                }
                            } else {
                                showError();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError();
                    }
                }
            });
            dialog.show();
        } else {
            try {
                String name = getIntent().getStringExtra("name");
                // These values come from the launching intent; a missing id defaults to 0.
                long id = getIntent().getLongExtra("id", 0);
                String trayImage = getIntent().getStringExtra("tray_image");
                boolean isPublished = getIntent().getBooleanExtra("published", false);
                String pack_identifier = getIntent().getStringExtra("pack_identifier");

                // A null image (no output, or the file could not be written) stores nothing and
                // this screen stays open.
                String image = saveImage(pack_identifier, output);
                if (image != null) {
                    db.addSticker(id, image, "");
                    List<Sticker> stickers = db.getStickers(id, pack_identifier);
                    // The provider gets the pack when it reaches 3 stickers, the same minimum
                    // ActivityHome requires before publishing. Each later sticker removes and
                    // re-adds the pack so the provider holds the full list; with fewer than 3
                    // stickers the provider is not touched. For example, the third save adds the
                    // pack and the fourth replaces it.
                    if (stickers.size() == 3) {
                        contents.addStickerPack(pack_identifier, name, trayImage, db.getStickers(id, pack_identifier));
                    } else if (stickers.size() > 3) {
                        contents.removeStickerPack(pack_identifier);
                        contents.addStickerPack(pack_identifier, name, trayImage, db.getStickers(id, pack_identifier));
                    }
                    Intent intent = new Intent(this, StickerPackActivity.class);
                    // The pack screen is reopened with every field it needs, plus showAd, and this
                    // editor is closed.
                    intent.putExtra("showAd", true);
                    intent.putExtra("id", id);
                    intent.putExtra("name", name);
                    intent.putExtra("tray_image", trayImage);
                    intent.putExtra("published", isPublished);
                    intent.putExtra("pack_identifier", pack_identifier);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }
        }
    }

    /**
     * Writes files/packs/<pack_identifier>/tray_<name>.png. It returns null for a null bitmap or
     * when writing failed. The pack name is used in the file name as typed.
     */
    public String saveTray(String pack_identifier, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(getFilesDir() + "/packs", pack_identifier);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The tray name uses the pack name as typed, while saveImage names stickers by time.
        String fileName = "tray_" + name + ".png";
        File file = new File(dir, fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality argument of 10 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return fileName;
    }


    /**
     * Writes a WebP sticker into the pack folder. The name uses whole seconds, so two saves to one
     * pack within the same second write to the same file. It returns null when writing failed.
     */
    public String saveImage(String identifier, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        File dir = new File(getFilesDir() + "/packs", identifier);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String fileName = "sticker" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + ".webp";
        File file = new File(dir, fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // The finally block closes the stream even when encoding or writing throws; the
                // catch then returns null.
                fileOutputStream.write(bitmapToWebp(bitmap));
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return fileName;
    }

    /**
     * Copies the bitmap's pixels into a byte array, reorders channels in place, and hands the
     * result to the native WebP encoder. The row stride is width times 4 bytes, which fits a
     * 4-byte-per-pixel layout such as ARGB_8888, whose bytes sit in memory as R, G, B, A.
     */
    private byte[] bitmapToWebp(Bitmap bitmap) {
        // The buffer is sized by getByteCount, so it holds exactly the pixel data that
        // copyPixelsToBuffer writes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);
        byte[] byteArray = byteBuffer.array();
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int stride = width * 4;
        // Scratch space for one pixel's first three bytes, reused for every pixel.
        byte[] rgb = new byte[3];
        // Reverse the first three bytes of each pixel so the data is in BGRA order
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < stride; col += 4) {
                for (int i = 0; i < 3; i++) {
                    rgb[i] = byteArray[row * stride + col + i];
                }
                for (int i = 0; i < 3; i++) {
                    // Writes the saved bytes back in reverse: a pixel stored as R, G, B, A becomes
                    // B, G, R, A, with alpha left in place, which is the order WebPEncodeBGRA
                    // reads.
                    byteArray[row * stride + col + 2 - i] = rgb[i];
                }
            }
        }
        // Lossy encoding at quality 30 on the encoder's 0 to 100 scale.
        return libwebp.WebPEncodeBGRA(byteArray, width, height, stride, 30F);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the editor, and rotate hands the turn to the editor view; the method returns
        // false in both cases.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.rotate:
                if (editorView != null) {
                    editorView.rotate();
                }
                break;
        }
        return false;
    }

    /**
     * Turns an EXIF orientation constant into clockwise degrees; only the three rotation constants
     * map to non-zero, and every other value, including the flip orientations, gives 0.
     */
    private int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                break;
        }
        return 0;
    }
}
