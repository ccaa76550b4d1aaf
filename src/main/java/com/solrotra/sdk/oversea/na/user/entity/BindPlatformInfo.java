/*
 * Holds one string per bindable platform where BindInfo holds a flag, and prints itself as Gson
 * JSON whose keys are the field names.
 */
package com.solrotra.sdk.oversea.na.user.entity;

import com.google.gson.Gson;

/**
 * 用户绑定的账号信息
 *
 */

public class BindPlatformInfo {

    /**
     * Fields stay null until set, and Gson leaves null fields out of the toString output.
     */
    private String game_center;// ios game center
    private String google_play;// Google google_play
    private String face_book;// Facebook

    public String getGame_center() {
        return game_center;
    }

    public void setGame_center(String game_center) {
        this.game_center = game_center;
    }

    public String getGoogle_play() {
        return google_play;
    }

    public void setGoogle_play(String google_play) {
        this.google_play = google_play;
    }

    public String getFace_book() {
        return face_book;
    }

    public void setFace_book(String face_book) {
        this.face_book = face_book;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
