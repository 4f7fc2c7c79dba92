// Stand-in for org.webrtc.GlRectDrawer of the private WebRTC build: the GL program an EglRenderer draws with.
package org.webrtc;

public class GlRectDrawer {
}
