/*
 * Stores sticker packs and their stickers in two SQLite tables linked by stickers.pack_id to
 * packs._id. Each method opens the database, runs one statement or query and closes it again, so
 * callers hold no connection between calls. Packs start unpublished, get a tray file name and a
 * published flag later, and are read back with a per-pack sticker count. Stickers carry a file
 * name and an emoji string.
 */
package com.ixnemex.wassup.maker.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnemex.wassup.maker.Dataclasses.Sticker;
import com.ixnemex.wassup.maker.Dataclasses.StickerPack;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper
{
    	/**
    	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on existing
    	 * installs.
    	 */
    	private static final int DB_VERSION=2;
	private static final String DB_NAME="StickerMaker";

	private static final String KEY_ID_PACK="_id";
	private static final String KEY_PACK_IDENTIFIER="identifier";
	private static final String KEY_NAME_PACK="name";
	private static final String KEY_TRAY_IMAGE="tray_image";
	private static final String KEY_PUBLISHED="published";

	private static final String KEY_ID_STICKER="_id";
	/**
	 * Holds the packs._id of the owning pack, not its identifier string.
	 */
	private static final String KEY_PACK_ID_STICKER="pack_id";
	private static final String KEY_FILE_STICKER="sticker";
	private static final String KEY_EMOJIS_STICKER="emojis";

	private static final String TABLE_PACKS="packs";
	private static final String TABLE_STICKERS="stickers";

	private static final String SQLITE_UPDATE_1_PACK_IDENTIFIER=
		"DROP TABLE "+TABLE_PACKS;

	public DatabaseHelper(Context context)
	{
		super(context,DB_NAME,null,DB_VERSION);
	}
	public void onCreate(SQLiteDatabase db)
	{
		String pack_table="CREATE TABLE "+TABLE_PACKS+" ( "+
			KEY_ID_PACK+" INTEGER PRIMARY KEY, "+
			KEY_PACK_IDENTIFIER+" TEXT, "+
			KEY_NAME_PACK+" TEXT, "+
			KEY_TRAY_IMAGE+" TEXT, "+
			KEY_PUBLISHED+" INTEGER )";
		String sticker_table="CREATE TABLE "+TABLE_STICKERS+" ( "+
			KEY_ID_STICKER+" INTEGER PRIMARY KEY, "+
			KEY_FILE_STICKER+" TEXT, "+
			KEY_EMOJIS_STICKER+" TEXT, "+
			KEY_PACK_ID_STICKER+" INTEGER )";

		db.execSQL(pack_table);
		db.execSQL(sticker_table);
	}

	public void onUpgrade(SQLiteDatabase db,int oldV,int newV)
	{
		// Upgrading from version 1 drops the packs table, and the stickers table whose rows point
		// at those packs, and reruns onCreate, so old rows are discarded rather than migrated.
		if(oldV<2)
		{
			db.execSQL(SQLITE_UPDATE_1_PACK_IDENTIFIER);
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_STICKERS);
			onCreate(db);
		}
	}

	public long createPack(String identifier,String name)
	{
		// getWritableDatabase creates or upgrades the database on first use, running onCreate or
		// onUpgrade.
		SQLiteDatabase sql=getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put(KEY_PACK_IDENTIFIER,identifier);
		values.put(KEY_NAME_PACK,name);
		values.put(KEY_PUBLISHED,0);
		// insert returns the new row's _id, or -1 on failure; this id is what updateTray,
		// publishPack, removePack and addSticker expect.
		long key=sql.insert(TABLE_PACKS,null,values);
		sql.close();
		return key;
	}

	public void updateTray(long id,String tray)
	{
		SQLiteDatabase sql=getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put(KEY_TRAY_IMAGE,tray);
		// Updates only the matching row; an unknown id changes nothing.
		sql.update(TABLE_PACKS,values,KEY_ID_PACK+" =? ",new String[]{String.valueOf(id)});
		sql.close();
	}

	public void publishPack(long id)
	{
		SQLiteDatabase sql=getWritableDatabase();
		ContentValues values=new ContentValues();
		// Published is stored as 1, createPack stores 0, and getPacks reads any value other than 1
		// as false.
		values.put(KEY_PUBLISHED,1);
		sql.update(TABLE_PACKS,values,KEY_ID_PACK+" =? ",new String[]{String.valueOf(id)});
		sql.close();
	}

	public void removePack(long id)
	{
		SQLiteDatabase sql=getWritableDatabase();
		// Deletes only the pack row; its stickers remain until removeAllStickers is called with
		// the same id, since the tables have no cascade.
		sql.delete(TABLE_PACKS,KEY_ID_PACK + " =? ",new String[]{String.valueOf(id)});
		sql.close();
	}

	public List<StickerPack> getPacks()
	{
		List<StickerPack> mlist=new ArrayList<>();

		SQLiteDatabase sql=getReadableDatabase();
		Cursor c=sql.rawQuery("SELECT * FROM "+TABLE_PACKS,null);
		// moveToFirst is false on an empty table, so no packs gives an empty list.
		if(c.moveToFirst())
		{
			do
			{
				StickerPack pack=new StickerPack();
				pack.setId(c.getLong(c.getColumnIndex(KEY_ID_PACK)));
				pack.setIdentifier(c.getString(c.getColumnIndex(KEY_PACK_IDENTIFIER)));
				pack.setName(c.getString(c.getColumnIndex(KEY_NAME_PACK)));
				pack.setTray_image(c.getString(c.getColumnIndex(KEY_TRAY_IMAGE)));
				int published=c.getInt(c.getColumnIndex(KEY_PUBLISHED));
				if(published==1)
				{
					pack.setPublished(true);
				}
				else
				{
					pack.setPublished(false);
				}
				// The count comes from loading every sticker of the pack, which is one extra query
				// per pack. The identifier here only fills Sticker.pack_identifier.
				pack.setStickerCount(getStickers(c.getLong(c.getColumnIndex(KEY_ID_PACK)),
					c.getString(c.getColumnIndex(KEY_PACK_IDENTIFIER))).size());
				mlist.add(pack);
			}
			while(c.moveToNext());
		}
		c.close();
		sql.close();
		return mlist;
	}

	/**
	 * pack_id must be a packs._id from createPack; nothing checks that the pack exists.
	 */
	public void addSticker(long pack_id,String sticker,String emojis)
	{
		SQLiteDatabase sql=getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put(KEY_PACK_ID_STICKER,pack_id);
		values.put(KEY_FILE_STICKER,sticker);
		values.put(KEY_EMOJIS_STICKER,emojis);
		sql.insert(TABLE_STICKERS,null,values);
		sql.close();
	}

	/**
	 * Replaces the file name and emojis of one sticker, matched by its own _id; its pack stays the
	 * same.
	 */
	public void editSticker(long id,String sticker,String emojis)
	{
		SQLiteDatabase sql=getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put(KEY_FILE_STICKER,sticker);
		values.put(KEY_EMOJIS_STICKER,emojis);
		sql.update(TABLE_STICKERS,values,KEY_ID_STICKER+" =? ",new String[]{String.valueOf(id)});
		sql.close();
	}

	public void removeAllStickers(long pack_id)
	{
		SQLiteDatabase sql=getWritableDatabase();
		// Removes every sticker whose pack_id matches; this is the counterpart to removePack.
		sql.delete(TABLE_STICKERS,KEY_PACK_ID_STICKER+" =? ",new String[]{String.valueOf(pack_id)});
		sql.close();
	}

	public void removeSticker(long id)
	{
		SQLiteDatabase sql=getWritableDatabase();
		sql.delete(TABLE_STICKERS,KEY_ID_STICKER+" =? ",new String[]{String.valueOf(id)});
		sql.close();
	}

	/**
	 * identifier is not queried; it is copied into each Sticker so StickerAdapter can build the
	 * image path under files/packs.
	 */
	public List<Sticker> getStickers(long pack_id,String identifier)
	{
		List<Sticker> mlist=new ArrayList<>();
		SQLiteDatabase sql=getReadableDatabase();
		// Selects by pack_id only, with no ORDER BY, so row order is whatever SQLite returns.
		Cursor c=sql.rawQuery("SELECT * FROM "+TABLE_STICKERS+" WHERE "+KEY_PACK_ID_STICKER+" =?",new String[]{String.valueOf(pack_id)});
		if(c.moveToFirst())
		{
			do
			{
				Sticker sticker=new Sticker();
				sticker.setId(c.getLong(c.getColumnIndex(KEY_ID_STICKER)));
				sticker.setPack_identifier(identifier);
				sticker.setSticker(c.getString(c.getColumnIndex(KEY_FILE_STICKER)));
				sticker.setEmojis(c.getString(c.getColumnIndex(KEY_EMOJIS_STICKER)));
				mlist.add(sticker);
			}
			while(c.moveToNext());
		}
		c.close();
		sql.close();
		return mlist;
	}

}
