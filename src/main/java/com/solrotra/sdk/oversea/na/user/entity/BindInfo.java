/*
 * Plain holder of one yes/no flag per bindable account type, which toString serializes to JSON
 * through Gson with the field names as keys.
 */
package com.solrotra.sdk.oversea.na.user.entity;

import com.google.gson.Gson;

/**
 * 用户绑定的账号信息
 */

public class BindInfo {

    /**
     * Flags default to false, so a platform counts as unbound until a setter or Gson sets it; the
     * snake_case names double as JSON keys.
     */
    private boolean game_center;// ios game center
    private boolean google_play;// Google google_play
    private boolean face_book;// Facebook
    private boolean email;// email

    public boolean isGame_center() {
        return game_center;
    }

    public void setGame_center(boolean game_center) {
        this.game_center = game_center;
    }

    public boolean isGoogle_play() {
        return google_play;
    }

    public void setGoogle_play(boolean google_play) {
        this.google_play = google_play;
    }

    public boolean isFace_book() {
        return face_book;
    }

    public void setFace_book(boolean face_book) {
        this.face_book = face_book;
    }

    public boolean isEmail() {
        return email;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
