// Stand-in for the WeChat OpenSDK's shared message (com.tencent.mm.opensdk.modelmsg.WXMediaMessage).
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    /**
     * This interface is empty in this stub; the SDK's IMediaObject declares methods such as
     * serialize and checkArgs.
     */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    @Override
    public String toString() {
        return mediaObject + " title=" + title + " description=" + description
                + " thumbData=" + (thumbData == null ? "null" : thumbData.length + " bytes");
    }
}
