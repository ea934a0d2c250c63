// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): WeChat is another app on the phone
// and this old SDK package is not served, so only the members the app calls are kept here.
package com.tencent.mm.sdk.openapi;

import android.util.Log;

/**
 * Logs what would be sent to WeChat. The last request is kept in lastReq so tests can read it.
 */
public class StandInWXAPI implements IWXAPI {

	public static SendMessageToWX.Req lastReq;

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		lastReq = req;
		WXMediaMessage msg = req.message;
		String content = "";
		if (msg.mediaObject instanceof WXTextObject) {
			content = "text=" + ((WXTextObject) msg.mediaObject).text;
		} else if (msg.mediaObject instanceof WXWebpageObject) {
			content = "url=" + ((WXWebpageObject) msg.mediaObject).webpageUrl;
		}
		Log.i("WXStandIn", "sendReq scene=" + req.scene + " title=" + msg.title
				+ " description=" + msg.description + " " + content);
		return true;
	}
}
