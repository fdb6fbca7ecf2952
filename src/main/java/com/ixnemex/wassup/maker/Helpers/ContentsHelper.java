/*
 * Keeps the contents.json file under files/packs, a JSON object with a store link and a
 * sticker_packs array. The constructor creates the file with an empty array if it is absent. Each
 * later change reads the whole file with read, edits the parsed object and writes the full text
 * back. Every instance points at the same file, so the last write wins.
 */
package com.ixnemex.wassup.maker.Helpers;

import android.content.Context;
import android.util.Log;

import com.ixnemex.wassup.maker.Dataclasses.Sticker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentsHelper
{
    private static final String PUBLISHER="Sticker Studio for WhatsApp";
    private static final String PLAYSTORE_URL="https://play.google.com/store/apps/details?id=com.ixnemex.wassup.maker";
    private File contents;

    public ContentsHelper(Context context)
    {
        try
        {
            String rootDir=context.getFilesDir()+"/packs";
            contents = new File(rootDir, "contents.json");

            // An existing file is left as it is, even if empty or malformed; read will then throw
            // on it.
            if(!contents.exists())
            {
                contents.createNewFile();
                JSONObject obj = new JSONObject();
                obj.put("android_play_store_link", PLAYSTORE_URL);
                obj.put("sticker_packs", new JSONArray());

                String data = obj.toString();
                Log.d("Sticker Maker", "contents.json: " + data);
                BufferedWriter writer = new BufferedWriter(new FileWriter(contents));
                writer.write(data);
                writer.flush();
                writer.close();
            }
        }
        catch (Exception e)
        {
            // Any failure here, such as a missing packs directory making createNewFile throw, is
            // only printed, so read and the edit methods may later throw on a missing file.
            e.printStackTrace();
        }
    }

    /**
     * Appends without checking identifiers, so adding the same identifier twice leaves two
     * entries. Only each sticker's image_file is written; emojis are not.
     */
    public void addStickerPack(String identifier,String name,String trayImageFile,List<Sticker> stickers)throws Exception
    {
        JSONObject obj=read();
        JSONArray sticker_packs=obj.getJSONArray("sticker_packs");

        JSONObject newPack=new JSONObject();
        newPack.put("identifier",identifier);
        newPack.put("name",name);
        newPack.put("publisher",PUBLISHER);
        newPack.put("tray_image_file",trayImageFile);

        JSONArray sticker_array=new JSONArray();
        for(Sticker s:stickers)
        {
            JSONObject sticker=new JSONObject();
            sticker.put("image_file",s.getSticker());
            sticker_array.put(sticker);
        }

        newPack.put("stickers",sticker_array);

        sticker_packs.put(newPack);

        String data = obj.toString();
        Log.d("Sticker Maker", "contents.json: " + data);
        // FileWriter truncates the file, so the whole object replaces the old contents.
        BufferedWriter writer = new BufferedWriter(new FileWriter(contents));
        writer.write(data);
        writer.flush();
        writer.close();

    }

    public void removeStickerPack(String identifier)throws Exception
    {
        JSONObject obj=read();
        JSONArray sticker_packs=obj.getJSONArray("sticker_packs");

        JSONArray new_sticker_packs=new JSONArray();

        // Copies every pack except those matching identifier, so all duplicates go; with no match
        // the file is rewritten unchanged.
        for(int i=0;i<sticker_packs.length();i++)
        {
            JSONObject pack=sticker_packs.getJSONObject(i);
            String pack_identifier=pack.getString("identifier");
            if(!identifier.equals(pack_identifier))
            {
                new_sticker_packs.put(pack);
            }
        }

        obj.put("sticker_packs",new_sticker_packs);

        String data = obj.toString();
        Log.d("Sticker Maker", "contents.json: " + data);
        BufferedWriter writer = new BufferedWriter(new FileWriter(contents));
        writer.write(data);
        writer.flush();
        writer.close();
    }

    public JSONArray getStickerPacks() throws Exception
    {
        JSONObject obj=read();
        return obj.getJSONArray("sticker_packs");
    }

    public JSONObject read() throws Exception
    {
        String str = "";
        String line;
        // Lines are joined without separators, which parsing tolerates because line breaks in JSON
        // are only whitespace between tokens.
        BufferedReader reader = new BufferedReader(new FileReader(contents));
        while ((line = reader.readLine()) != null)
        {
            str += line;
        }
        reader.close();

        return new JSONObject(str);
    }
}
