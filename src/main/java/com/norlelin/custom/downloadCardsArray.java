package com.norlelin.custom;

import java.io.File;

/**
 * One card face to download: where it comes from, the file it is saved in, and the card of
 * Global.cards_en or Global.cards_ar whose bitmap it fills.
 */
public class downloadCardsArray {
    public String file_path;
    public File local_file;
    public boolean isFront;
    public boolean isEn;
    public int mainArrayIndex;
}
