/*
 * Gson type token for DataResult<MediaSlot>, so the generic response is parsed with its payload
 * type intact.
 */
package com.obmevel.android.p1.ad.slot;

import com.google.gson.reflect.TypeToken;
import com.obmevel.android.p1.ad.model.DataResult;
import com.obmevel.android.p1.ad.model.MediaSlot;

public class MediaSlotType extends TypeToken<DataResult<MediaSlot>> {
    public MediaSlotType(GetMediaSlot slot) {
    }
}
