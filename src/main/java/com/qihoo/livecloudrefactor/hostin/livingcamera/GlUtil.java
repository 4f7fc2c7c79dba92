/*
 * Static OpenGL ES 2.0 helpers for a thread with a current GL context. createProgram compiles both
 * shaders through loadShader and links them, returning 0 when any step fails and logging the
 * driver's info log. checkGlError turns a pending GL error into a RuntimeException.
 * createFloatBuffer copies vertex data into native-order direct memory for attribute pointers.
 */
package com.qihoo.livecloudrefactor.hostin.livingcamera;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import logger.XLog;

/**
 * GL 小工具：着色器程序、错误检查、顶点缓冲
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // If either shader fails to compile, the result is 0 and no program object is created.
        if (vertexShader == 0 || pixelShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // On link failure the program is deleted and 0 returned, so callers test for 0 rather than
        // catch.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            XLog.error(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A compile status of 0 means failure; the shader is deleted and 0 returned.
        if (compiled[0] == 0) {
            XLog.error(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    public static void checkGlError(String op) {
        // glGetError returns one pending error flag per call, so one call reports one error; e.g.
        // error 1280 is logged as "op: glError 0x500" before the throw.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            XLog.error(TAG, msg);
            throw new RuntimeException(msg);
        }
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float, e.g. 8 coordinates take 32 bytes; the buffer is direct and in
        // native order so GL can read it in place.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords);
        // put moved the position to the end; rewinding to 0 lets readers start at the first
        // coordinate.
        fb.position(0);
        return fb;
    }
}
