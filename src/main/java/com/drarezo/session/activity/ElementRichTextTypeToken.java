/*
 * Captures the generic type List of IMMessage.ElementRichText so Gson can parse JSON into that
 * list; also holds an ImageViewerActivity.
 */
package com.drarezo.session.activity;

import com.google.gson.reflect.TypeToken;
import com.drarezo.im.api.model.IMMessage;

import java.util.List;

public class ElementRichTextTypeToken extends TypeToken<List<IMMessage.ElementRichText>> {
    public final ImageViewerActivity activity;

    public ElementRichTextTypeToken(ImageViewerActivity activity) {
        this.activity = activity;
    }

}
