package com.ixnemex.wassup.maker;

public final class Common {

    /**
     * Kept next to the provider authority below, which starts with this same value.
     */
    public static final String APPLICATION_ID = "com.hozos.sticker.maker";

    // Must match the authority of the sticker content provider declared in the manifest
    public static final String CONTENT_PROVIDER_AUTHORITY = "com.hozos.sticker.maker.stickercontentprovider";

}
