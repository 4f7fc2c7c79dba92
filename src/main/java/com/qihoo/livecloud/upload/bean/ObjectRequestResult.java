/*
 * The public fields are filled by LiveCloudBlockUploadStep1 from the JSON answer and then handed
 * to the block transport.
 */
package com.qihoo.livecloud.upload.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分块上传请求（Object.request）的应答：并发数、每个并发的第一块地址、提交地址
 */
public class ObjectRequestResult {
    public int parallel;
    public String commit_url;
    public List<BlockHead> block_heads = new ArrayList<BlockHead>();

    public static class BlockHead {
        public String next_block_url;
    }
}
