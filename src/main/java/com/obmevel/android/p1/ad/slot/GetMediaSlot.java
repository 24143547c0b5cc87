/*
 * Fetches slot configuration for one media key and channel by posting a JSON MediaSlotReq to the
 * slots path on the API hosts, then parsing the DataResult envelope. Callers set the key and
 * channel first, then call request(). It runs execute() before reading the response and stamps the
 * result with the current time.
 */
package com.obmevel.android.p1.ad.slot;

import android.content.Context;

import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.HTTPRequester;
import com.obmevel.android.p1.ad.common.Hosts;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.ad.model.MediaSlotReq;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.obmevel.android.p1.common.utils.SystemUtils;

public class GetMediaSlot extends HTTPRequester {
    public String mMediaKey = null;
    public String mChannel = null;

    public GetMediaSlot(Context context) {
        super(context, "GetMediaSlot");

        setRequestPath("adx/api/slots/v1");
        setTargetHosts(Hosts.APIS);
    }

    public void setMediaKey(String mediaKey) {
        mMediaKey = mediaKey;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public MediaSlot request() {
        // An empty media key makes no request, and null is returned.
        if (!ObjUtils.empty(mMediaKey)) {
            MediaSlotReq req = new MediaSlotReq();
            req.appkey = mMediaKey;
            req.channel = mChannel;
            // Of the BasicReq fields, only package name and version code are filled here.
            req.app_bundle = mContext.getPackageName();
            req.app_vc = "" + SystemUtils.getVersionCode(mContext);

            String reqMsg = GSONUtils.toJson(req);
            LOG.i(TAG, "get media slot: parameter=" + reqMsg);

            // 往服务端请求配置的广告账号信息
            setRequestBody(reqMsg);
            execute();

            // 解析返回的数据
            MediaSlot mediaSlot = getResponseData(new MediaSlotType(this).getType());

            mediaSlot.produce_time = System.currentTimeMillis();
            return mediaSlot;
        }
        return null;
    }
}
