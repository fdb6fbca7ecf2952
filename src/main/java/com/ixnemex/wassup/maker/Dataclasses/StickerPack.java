package com.ixnemex.wassup.maker.Dataclasses;

/**
 * One row of the packs table: its numeric key, the text identifier that names its folder under
 * files/packs, the name, the tray file name, whether it was published and how many stickers it has.
 */
public class StickerPack
{
    public long id;
    public String identifier,name,tray_image;
    public boolean published;
    public int stickerCount;

    public void setId(long id) {
        this.id = id;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTray_image(String tray_image) {
        this.tray_image = tray_image;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setStickerCount(int stickerCount) {
        this.stickerCount = stickerCount;
    }

    public long getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getTray_image() {
        return tray_image;
    }

    public boolean isPublished() {
        return published;
    }

    public int getStickerCount() {
        return stickerCount;
    }
}
