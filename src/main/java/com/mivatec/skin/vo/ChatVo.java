/*
 * Holds one chat message: its content, whether it was sent locally, voice length and kind.
 */
package com.mivatec.skin.vo;

public class ChatVo {
    public String content;
    public boolean isLocal;
    // 语音时间
    public int voiceLength;
    // 语音0，图片1，文字2
    public int contentType;
}
