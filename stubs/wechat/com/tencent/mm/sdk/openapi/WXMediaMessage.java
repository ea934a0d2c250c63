// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): WeChat is another app on the phone
// and this old SDK package is not served, so only the members the app calls are kept here.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
