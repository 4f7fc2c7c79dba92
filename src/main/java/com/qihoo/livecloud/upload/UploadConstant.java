/*
 * Constants shared by the upload code: negative stats codes for cancel, failure and errors, the
 * block ids written in finish dots, the request paths appended to a domain, the authorization
 * header name, and the upload type and stage numbers.
 */
package com.qihoo.livecloud.upload;

public class UploadConstant {

    public static final String DEFAULT_URI = "defaultUri";
    public static final int DOT_UPLOAD_CANCEL = -999;
    public static final int DOT_UPLOAD_FAILED = -998;
    public static final String TAG = "LiveCloudUpload";

    public static final int DOT_SUCCESS_CODE = 0;
    public static final int DOT_SUCCESS_RESULT_ERR = -997;
    public static final int DOT_READ_FILE_FAILED = -996;
    public static final int DOT_FINISH_BLOCKUPLOAD_BLOCKID = -2;
    public static final int DOT_FINISH_FORMUPLOAD_BLOCKID = -4;

    // 域名后面需要拼接的上传路径
    public static final String BLOCK_REQUEST = "Object.request";
    public static final String FORM_REQUEST = "Object.upload";
    public static final String AUTHORIZATION = "Authorization";
    public static final int HTTP_ERROR_401 = 401;

    // 上传方式
    public static final int UPLOAD_TYPE_BLOCK = 1;
    public static final int UPLOAD_TYPE_FORM = 2;


    /**
     * Stage numbers passed as stageType in stats reports; the manager passes ST_FINISH in every
     * finish report.
     */
    public interface StageType {
        int ST_FORM_UPLOAD = 1;
        int ST_SLICE_REQUEST = 2;
        int ST_BLOCK_UPLOAD = 3;
        int ST_BYTEARRAY_FORM_UPLOAD = 4;
        int ST_COMMIT = 5;
        int ST_FINISH = 6;
    }

}
