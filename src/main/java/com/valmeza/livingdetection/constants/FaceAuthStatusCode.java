package com.valmeza.livingdetection.constants;

/**
 * Status values reported while capturing face photos. The note after each value gives its meaning.
 */
public enum FaceAuthStatusCode {
    LDT_SUCCESS,//照片采集成功
    LDT_FAILED,//照片采集失败
    LDT_FACE_EXISTENT,//人脸存在
    LDT_FACE_NON_EXISTENT,//人脸不存在
    LDT_FACE_FARAWAY,//离手机太远
    LDT_FACE_REPEAT,//刷脸重复
    LDT_FACE_NOT_CENTER,//脸部没有置于框内
    LDT_CONTINUE,//继续采集
    LDT_INVALID_PARAM,//传参错误
    LDT_EXCEPTION,//异常
    LDF_FACE_COMM_SUCESS,//通讯成功
    LDF_FACE_KEEP_STILL, //保持静止
    LDT_FACE_SQUARELY, //脸部未与手机平行
}
