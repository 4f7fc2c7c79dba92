/*
 * Activity that takes all of its behaviour from UnityPlayerActivity, adding nothing.
 */
package com.example.qihoo;

public class unitysdk extends com.unity3d.player.UnityPlayerActivity {
}
