// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): WeChat is another app on the phone
// and this old SDK package is not served, so only the members the app calls are kept here.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
