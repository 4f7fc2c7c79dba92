// Stand-in for org.webrtc.ARGBConverter of the private WebRTC build (only named by a field nothing sets).
package org.webrtc;

public class ARGBConverter {
}
