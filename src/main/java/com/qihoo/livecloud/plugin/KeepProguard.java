package com.qihoo.livecloud.plugin;

/**
 * 如果需要确保类里的成员或方法不被混淆，则实现此接口
 *
 */
public interface KeepProguard {

}
