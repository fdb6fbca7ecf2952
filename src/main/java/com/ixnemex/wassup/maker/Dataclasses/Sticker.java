/*
 * Holds one sticker row: the database id, the owning pack's identifier, the image file name and
 * the emoji string. StickerAdapter joins pack_identifier and sticker into the image path under
 * files/packs.
 */
package com.ixnemex.wassup.maker.Dataclasses;

public class Sticker
{
    public long id;
    public String pack_identifier,sticker,emojis;

    public void setId(long id) {
        this.id = id;
    }

    public void setPack_identifier(String pack_identifier) {
        this.pack_identifier = pack_identifier;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public void setEmojis(String emojis) {
        this.emojis = emojis;
    }

    public long getId() {
        return id;
    }

    public String getPack_identifier() {
        return pack_identifier;
    }

    public String getSticker() {
        return sticker;
    }

    public String getEmojis() {
        return emojis;
    }
}
