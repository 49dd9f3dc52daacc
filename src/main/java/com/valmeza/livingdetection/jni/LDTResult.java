package com.valmeza.livingdetection.jni;

/**
 * 检测引擎的返回结果
 * process: >=100 通过, 0 失败, 1~99 进度, <0 指令
 * (-98 动作完成, -97 开始彩光检测, -96 图像不可用, -95 停止彩光检测, -94 亮度不合格)
 */
public class LDTResult {
    public int process;
    public String msg;
    public String data;
    public int isShowFaceOutline;

    public LDTResult(int process, String msg, String data) {
        this.process = process;
        this.msg = msg;
        this.data = data;
    }
}
