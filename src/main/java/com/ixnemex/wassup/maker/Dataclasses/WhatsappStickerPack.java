package com.ixnemex.wassup.maker.Dataclasses;

import java.util.List;

/**
 * A sticker pack as the sticker content provider serves it to WhatsApp: read back by
 * StickerPackLoader and checked by StickerPackValidator.
 */
public class WhatsappStickerPack
{
    public String identifier,name,publisher,trayImageFile,androidPlayStoreLink;
    public List<WhatsappSticker> stickers;

    public WhatsappStickerPack(String identifier,String name,String publisher,String trayImageFile,String androidPlayStoreLink)
    {
        this.identifier=identifier;
        this.name=name;
        this.publisher=publisher;
        this.trayImageFile=trayImageFile;
        this.androidPlayStoreLink=androidPlayStoreLink;
    }

    public void setStickers(List<WhatsappSticker> stickers)
    {
        this.stickers=stickers;
    }
}
