/*
 * Carries a sticker's image file name, emoji list and size between Android components as a
 * Parcelable. The public constructor leaves size at 0 until setSize is called.
 */
package com.ixnemex.wassup.maker.Dataclasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WhatsappSticker implements Parcelable
{
    /**
     * Android uses this field to rebuild instances from a Parcel.
     */
    public static final Creator<WhatsappSticker> CREATOR = new Creator<WhatsappSticker>() {
        @Override
        public WhatsappSticker createFromParcel(Parcel in) {
            return new WhatsappSticker(in);
        }

        @Override
        public WhatsappSticker[] newArray(int size) {
            return new WhatsappSticker[size];
        }
    };
    public String imageFileName;
    public List<String> emojis;
    public long size;

    public WhatsappSticker(String imageFileName, List<String> emojis)
    {
        this.imageFileName=imageFileName;
        this.emojis=emojis;
    }

    /**
     * Reads fields in the same order writeToParcel writes them (name, emojis, size); changing one
     * order without the other corrupts the rebuilt object.
     */
    protected WhatsappSticker(Parcel in) {
        imageFileName = in.readString();
        emojis = in.createStringArrayList();
        size=in.readLong();
    }

    public void setSize(long size)
    {
        this.size=size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
        dest.writeLong(size);
    }
}
