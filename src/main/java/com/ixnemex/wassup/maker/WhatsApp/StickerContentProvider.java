/*
 * Each call is first matched to one of four codes. A query then reads contents.json afresh through
 * ContentsHelper and copies the matching packs into a MatrixCursor, row by row. Metadata rows take
 * each pack's identifier, name, publisher and tray file, plus the store link from the top level of
 * contents.json, and sticker rows give each image_file with an empty emoji string. Files are
 * streamed read-only from files/packs/<identifier>/, and StickerPackLoader reads all of this back
 * through the same URIs and column names. Nothing is ever stored.
 */
package com.ixnemex.wassup.maker.WhatsApp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ixnemex.wassup.maker.Common;
import com.ixnemex.wassup.maker.Helpers.ContentsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Serves the packs of files/packs/contents.json and their image files to WhatsApp, at
 * Common.CONTENT_PROVIDER_AUTHORITY, in WhatsApp's sticker provider contract: metadata (every
 * pack), metadata/<identifier> (one pack), stickers/<identifier> (its stickers) and
 * stickers_asset/<identifier>/<file name> (a sticker or tray file, opened as an asset).
 */
public class StickerContentProvider extends ContentProvider
{
    /**
     * StickerPackLoader imports these path names statically to build its URIs, so both sides
     * change together when one of them changes.
     */
    public static final String METADATA="metadata";
    public static final String STICKERS="stickers";
    public static final String STICKERS_ASSET="stickers_asset";

    /**
     * Column names of WhatsApp's contract; the loader finds each column by name, not by position.
     */
    public static final String STICKER_PACK_IDENTIFIER="sticker_pack_identifier";
    public static final String STICKER_PACK_NAME="sticker_pack_name";
    public static final String STICKER_PACK_PUBLISHER="sticker_pack_publisher";
    public static final String STICKER_PACK_ICON="sticker_pack_icon";
    public static final String ANDROID_PLAY_STORE_LINK="android_play_store_link";
    public static final String STICKER_FILE_NAME="sticker_file_name";
    public static final String STICKER_FILE_EMOJI="sticker_emoji";
    /**
     * query fills these by position: there are ten columns, so each metadata row must add exactly
     * ten values in this order.
     */
    private static final String[] PACK_COLUMNS={STICKER_PACK_IDENTIFIER,STICKER_PACK_NAME,STICKER_PACK_PUBLISHER,
        STICKER_PACK_ICON,ANDROID_PLAY_STORE_LINK,
        // Further columns of the contract that this app has no values for
        "ios_app_download_link","sticker_pack_publisher_email","sticker_pack_publisher_website",
        "sticker_pack_privacy_policy_website","sticker_pack_license_agreement_website"};

    private static final int METADATA_CODE=1;
    private static final int METADATA_SINGLE_CODE=2;
    private static final int STICKERS_CODE=3;
    private static final int STICKERS_ASSET_CODE=4;
    private static final UriMatcher MATCHER=new UriMatcher(UriMatcher.NO_MATCH);

    static
    {
        MATCHER.addURI(Common.CONTENT_PROVIDER_AUTHORITY,METADATA,METADATA_CODE);
        MATCHER.addURI(Common.CONTENT_PROVIDER_AUTHORITY,METADATA+"/*",METADATA_SINGLE_CODE);
        MATCHER.addURI(Common.CONTENT_PROVIDER_AUTHORITY,STICKERS+"/*",STICKERS_CODE);
        // Each * stands for exactly one path segment, so stickers/abc matches code 3, while
        // stickers_asset needs both an identifier and a file name, as in
        // stickers_asset/abc/1.webp.
        MATCHER.addURI(Common.CONTENT_PROVIDER_AUTHORITY,STICKERS_ASSET+"/*/*",STICKERS_ASSET_CODE);
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    /**
     * Reads contents.json anew on every query, so a change made by the app shows at once. A
     * contents.json that cannot be read (no pack made yet) throws.
     */
    @Override
    public Cursor query(Uri uri,String[] projection,String selection,String[] selectionArgs,String sortOrder)
    {
        // The code is taken before the read, and the read happens even for an unknown URI, so with
        // no readable contents.json an unknown URI also ends in the IllegalStateException below.
        int code=MATCHER.match(uri);
        try
        {
            JSONObject contents=new ContentsHelper(getContext()).read();
            JSONArray packs=contents.getJSONArray("sticker_packs");
            if(code==METADATA_CODE || code==METADATA_SINGLE_CODE)
            {
                MatrixCursor cursor=new MatrixCursor(PACK_COLUMNS);
                for(int i=0;i<packs.length();i++)
                {
                    JSONObject pack=packs.getJSONObject(i);
                    // For metadata/<identifier> the last segment is the identifier; one that
                    // matches no pack yields an empty cursor, not an error.
                    if(code==METADATA_CODE || pack.getString("identifier").equals(uri.getLastPathSegment()))
                    {
                        // Values go in PACK_COLUMNS order: the store link is the same top-level
                        // value for every pack, and the five trailing columns are empty strings.
                        cursor.newRow().add(pack.getString("identifier")).add(pack.getString("name"))
                            .add(pack.getString("publisher")).add(pack.getString("tray_image_file"))
                            .add(contents.getString("android_play_store_link")).add("").add("").add("").add("").add("");
                    }
                }
                return cursor;
            }
            if(code==STICKERS_CODE)
            {
                MatrixCursor cursor=new MatrixCursor(new String[]{STICKER_FILE_NAME,STICKER_FILE_EMOJI});
                for(int i=0;i<packs.length();i++)
                {
                    JSONObject pack=packs.getJSONObject(i);
                    if(pack.getString("identifier").equals(uri.getLastPathSegment()))
                    {
                        JSONArray stickers=pack.getJSONArray("stickers");
                        for(int j=0;j<stickers.length();j++)
                        {
                            // The emoji column is always empty; StickerPackLoader splits it into
                            // an empty list, so no sticker reaches the validator's emoji limit.
                            cursor.addRow(new Object[]{stickers.getJSONObject(j).getString("image_file"),""});
                        }
                    }
                }
                return cursor;
            }
        }
        catch (Exception e)
        {
            // Any failure inside, including a missing key on the root, a pack or a sticker, leaves
            // as this one exception type.
            throw new IllegalStateException("could not read contents.json",e);
        }
        // Reached for stickers_asset and for unmatched URIs, since only codes 1 to 3 return a
        // cursor.
        throw new IllegalArgumentException("Unknown URI: "+uri);
    }

    /**
     * Opens files/packs/<identifier>/<file name> read-only.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri,String mode) throws FileNotFoundException
    {
        // The mode argument is never consulted: the file opens read-only whatever mode is asked
        // for.
        if(MATCHER.match(uri)!=STICKERS_ASSET_CODE)
        {
            throw new FileNotFoundException("Unknown URI: "+uri);
        }
        List<String> segments=uri.getPathSegments();
        // Segment 0 is stickers_asset, 1 the identifier and 2 the file name, so
        // stickers_asset/abc/1.webp opens files/packs/abc/1.webp.
        File file=new File(getContext().getFilesDir()+"/packs",segments.get(1)+"/"+segments.get(2));
        // A missing file makes ParcelFileDescriptor.open throw FileNotFoundException; the
        // descriptor covers the whole file from offset 0.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY),0,file.length());
    }

    @Override
    public String getType(Uri uri)
    {
        switch(MATCHER.match(uri))
        {
            case METADATA_CODE:
                return "vnd.android.cursor.dir/vnd."+Common.CONTENT_PROVIDER_AUTHORITY+"."+METADATA;
            case METADATA_SINGLE_CODE:
                return "vnd.android.cursor.item/vnd."+Common.CONTENT_PROVIDER_AUTHORITY+"."+METADATA;
            case STICKERS_CODE:
                return "vnd.android.cursor.dir/vnd."+Common.CONTENT_PROVIDER_AUTHORITY+"."+STICKERS;
            case STICKERS_ASSET_CODE:
                // Chosen from the extension alone: names ending in .png, such as tray files, are
                // image/png, and every other name is reported as image/webp.
                return uri.getLastPathSegment().endsWith(".png")?"image/png":"image/webp";
        }
        return null;
    }

    /**
     * BaseActivity calls this at every start only to start the provider: nothing changes.
     */
    @Override
    public int update(Uri uri,ContentValues values,String selection,String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public Uri insert(Uri uri,ContentValues values)
    {
        // Inserting and deleting through the provider are refused with an exception.
        throw new UnsupportedOperationException("The sticker packs are read-only here");
    }

    @Override
    public int delete(Uri uri,String selection,String[] selectionArgs)
    {
        throw new UnsupportedOperationException("The sticker packs are read-only here");
    }
}
