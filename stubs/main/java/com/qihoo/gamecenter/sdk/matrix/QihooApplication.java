// Stand-in for the 360 game-center SDK's base Application (com.qihoo.gamecenter.sdk.matrix.QihooApplication).
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Application;

public class QihooApplication extends Application {
}
