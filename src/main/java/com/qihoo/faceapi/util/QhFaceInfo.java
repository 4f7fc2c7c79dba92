/*
 * Holds one detected face: its rectangle, score, tracking id, attributes and key points. The
 * points are stored interleaved in a fixed float array, and two helpers convert that array to and
 * from PointF arrays, keeping pointsNum in step.
 */
package com.qihoo.faceapi.util;

import android.graphics.PointF;
import android.graphics.Rect;

public class QhFaceInfo {

    public Rect faceRect = new Rect();//人脸区域
    /**
     * 200 floats hold at most 100 points; more than 100 in setPointsArray, or a pointsNum above
     * 100 in getPointsArray, throws ArrayIndexOutOfBoundsException.
     */
    public float[] points = new float[200]; ///< 关键点坐标 x,y 依次存放
    public float score;///< 人脸置信度
    public int id;  //跟踪的id
    public int pointsNum;
    public String name;

    // 下面为attributes
    public int age;  //年龄
    public float probMale;           ///< 性别的概率
    public float probFemale;         ///< 性别的概率

    public int gender;  //性别
    public int look;  //颜值
    public int smile;//微笑
    public int glass;//有无眼镜
    public int openMouth;//张嘴

    public QhFaceInfo() {}

    public PointF[] getPointsArray() {
        // Point i is read from indices 2i and 2i+1, e.g. i=3 uses 6 and 7; a pointsNum of 0 gives
        // an empty array.
        PointF[] ans = new PointF[pointsNum];
        for (int i=0; i<pointsNum; i++) {
            ans[i] = new PointF();
            ans[i].x = points[i<<1];
            ans[i].y = points[(i<<1) + 1];
        }
        return ans;
    }

    public void setPointsArray(PointF[] arrPoints) {
        // Null or empty input leaves both points and pointsNum unchanged.
        if (null == arrPoints) return;
        if (arrPoints.length <= 0) return;
        for (int i=0; i<arrPoints.length; i++) {
            points[i<<1] = arrPoints[i].x;
            points[(i<<1) + 1] = arrPoints[i].y;
        }
        pointsNum = arrPoints.length;
    }
}
