/*
 * Base activity that gives its subclasses shared helpers and two shared actions. onCreate builds
 * the database helper, the contents helper and the private "stickerstudio" preferences with their
 * editor, so subclasses must call super.onCreate before touching db, contents, shared or editor.
 * It then sends an empty update to the sticker content provider, starts a background load that
 * fetches and validates every sticker pack, and initialises SoLoader. showError and publishPack
 * are called from subclasses; publishPack hands its result back through the subclass's
 * onActivityResult under the request code it was given.
 */
package com.ixnemex.wassup.maker.Activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.facebook.soloader.SoLoader;
import com.ixnemex.wassup.maker.Common;
import com.ixnemex.wassup.maker.Dataclasses.WhatsappStickerPack;
import com.ixnemex.wassup.maker.Helpers.ContentsHelper;
import com.ixnemex.wassup.maker.Helpers.DatabaseHelper;
import com.ixnemex.wassup.maker.R;
import com.ixnemex.wassup.maker.WhatsApp.StickerPackLoader;
import com.ixnemex.wassup.maker.WhatsApp.StickerPackValidator;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
    public DatabaseHelper db;
    public ContentsHelper contents;
    public SharedPreferences.Editor editor;
    public SharedPreferences shared;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db=new DatabaseHelper(this);
        contents = new ContentsHelper(this);
        shared = getSharedPreferences("stickerstudio", MODE_PRIVATE);
        editor = shared.edit();
        // Sends an update with no values or selection to the root URI of the app's own provider
        // authority; it runs synchronously, so it finishes before the background pack load below
        // starts.
        this.getContentResolver().update(new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(Common.CONTENT_PROVIDER_AUTHORITY).build(), null, null, null);
        // Runs doInBackground off the main thread; every failure there is caught and logged, so it
        // never throws into onCreate.
        new LoadListAsyncTask(this).execute();

        try {
            // Initialisation errors are only printed, and onCreate carries on without the native
            // loader.
            SoLoader.init(this, 0);
        } catch (Exception e) {
            // Something goes wrong
            e.printStackTrace();
        }
    }

    /**
     * Tapping the dialog's only button dismisses it and finishes the current activity.
     */
    public void showError(){
        new AlertDialog.Builder(this).setMessage("Something went wrong, please try again")
                .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
    }

    /**
     * Fires the enable-sticker-pack action for the pack with this identifier and authority, with a
     * space appended to the name. The answer comes back to onActivityResult under the given code.
     * If no installed app handles the action, a long toast is shown instead of throwing.
     */
    public void publishPack(String identifier,String name,int code){
        final Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", String.valueOf(identifier));
        intent.putExtra("sticker_pack_authority", Common.CONTENT_PROVIDER_AUTHORITY);
        intent.putExtra("sticker_pack_name", name+" ");
        try {
            startActivityForResult(intent, code);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.whatsapp_error_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The result pair holds an error message first and the pack list second. On success the
     * message is null; every other path returns a null list, and the message can itself be null
     * when a caught throwable has none.
     */
    private class LoadListAsyncTask extends AsyncTask<Void, Void, Pair<String, ArrayList<WhatsappStickerPack>>> {
        private Context context;

        private LoadListAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected Pair<String, ArrayList<WhatsappStickerPack>> doInBackground(Void... params) {
            try {
                if (context == null) {
                    return new Pair<>("could not fetch sticker packs", null);
                }
                ArrayList<WhatsappStickerPack> stickerPackList = StickerPackLoader.fetchStickerPacks(context);
                if (stickerPackList.size() == 0) {
                    return new Pair<>("could not find any packs", null);
                }
                // Each pack is validated in turn, so the first pack that fails stops the loop and
                // is reported through the catch below.
                for (WhatsappStickerPack whatsappStickerPack : stickerPackList) {
                    StickerPackValidator.verifyStickerPackValidity(context, whatsappStickerPack);
                }
                return new Pair<>(null, stickerPackList);
            } catch (Throwable throwable) {
                Log.e("EntryActivity", "error fetching sticker packs", throwable);
                return new Pair<>(throwable.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<WhatsappStickerPack>> stringListPair) {
        }
    }
}
