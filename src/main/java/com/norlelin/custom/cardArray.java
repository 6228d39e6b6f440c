package com.norlelin.custom;

import android.graphics.Bitmap;

import java.io.File;

import org.json.JSONObject;

/**
 * One card of the deck as the server lists it, with the files its images are saved in and the
 * bitmaps read from them.
 */
public class cardArray {
    public String card_id;
    public String front_image;
    public String back_image;
    public String description;
    public String likes_count;
    public String dislikes_count;
    public String is_golden_card;

    public File front_file;
    public File back_file;

    public Bitmap front_btmp;
    public Bitmap back_btmp;

    public JSONObject obj;
}
