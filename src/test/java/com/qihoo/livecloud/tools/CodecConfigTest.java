/*
 * Checks that CodecConfig enables beauty and face stickers only when the reported OpenGL ES
 * version is 3.0 (0x30000), and turns both off at 2.0 (0x20000).
 */
package com.qihoo.livecloud.tools;

import org.junit.Test;

import host.WithServers;

import static org.junit.Assert.*;

public class CodecConfigTest extends WithServers {

    @Test
    public void beautyAndStickersNeedOpenGlEs3() {
        glEsVersion(0x20000);
        assertFalse(CodecConfig.getInstance().enableBeauty());
        assertFalse(CodecConfig.getInstance().enableFaceu());
        glEsVersion(0x30000);
        assertTrue(CodecConfig.getInstance().enableBeauty());
        assertTrue(CodecConfig.getInstance().enableFaceu());
    }
}
