/*
 * Model listener whose parsed response is a JSONObject.
 */
package com.qihoo.livecloud.plugin.base.network.request;

import org.json.JSONObject;

public interface JsonRequestListener extends ModelRequestListener<JSONObject> {
}
