/*
 * Base for the sticker effects. Callers set the host view (which also sets context), the card id
 * and an asset name, and each subclass implements prepare, play and stop.
 */
package com.galverix.notification.stickers.animation;

import android.content.Context;
import android.view.View;

public abstract class BaseAnimation {
    protected View view;

    protected String cardId;

    protected String assetName;

    protected Context context;

    public abstract void prepare();

    public void setView(View view) {
        this.view = view;
        this.context = this.view.getContext();
    }

    public void setAssetName(String assetName)
    {
        this.assetName = assetName;
    }

    public abstract void play();

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public abstract void stop();

}
