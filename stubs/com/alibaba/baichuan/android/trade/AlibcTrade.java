// Stand-in for Alibaba Baichuan's AlibcTrade: opens a Taobao page. The page's URL, with the taoke
// ids and the extra parameters added to its query, goes to an ACTION_VIEW intent (the Taobao app or
// a browser takes it); the callback hears of the page opened, or of the failure to open it.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {
    public static void show(Activity activity, AlibcBasePage page, AlibcShowParams showParams,
                            AlibcTaokeParams taokeParams, Map<String, String> exParams, AlibcTradeCallback callback) {
        Uri.Builder builder = Uri.parse(page.getUrl()).buildUpon();
        if (taokeParams != null) {
            if (taokeParams.pid != null) {
                builder.appendQueryParameter("pid", taokeParams.pid);
            }
            if (taokeParams.adzoneid != null) {
                builder.appendQueryParameter("adzoneid", taokeParams.adzoneid);
            }
            appendAll(builder, taokeParams.extraParams);
        }
        appendAll(builder, exParams);
        String url = builder.build().toString();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            callback.onFailure(-1, e.getMessage());
            return;
        }
        callback.onTradeSuccess(new AlibcTradeResult(url));
    }

    private static void appendAll(Uri.Builder builder, Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
    }
}
