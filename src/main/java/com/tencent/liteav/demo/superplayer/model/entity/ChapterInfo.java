/*
 * Holds one chapter's id and title in public fields, plus a seek time that is reached through its
 * getter and setter and stays zero until set.
 */
package com.tencent.liteav.demo.superplayer.model.entity;

/**
 * Module:   章节信息实体
 *
 */

public class ChapterInfo {

    public ChapterInfo() {
    }

    public ChapterInfo(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String id; // 章节Id
    public String title; // 章节标题
    private float seekToTime; // 定位到的时间

    public float getSeekToTime() {
        return seekToTime;
    }

    public void setSeekToTime(float seekToTime) {
        this.seekToTime = seekToTime;
    }
}
