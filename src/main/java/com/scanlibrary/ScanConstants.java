package com.scanlibrary;

import java.util.ArrayList;

/**
 * Values that the screens share for as long as the process lives.
 */
public class ScanConstants {
    /**
     * Whether the camera, gallery and crop help was shown; the splash screen resets them to
     * "notshown".
     */
    public static String cam_ocr_help, gal_ocr_help, crop_help;
    /**
     * The saved documents' names, filled by MainActivity. ResultActivity refuses a new name that is
     * already here.
     */
    public static ArrayList<String> folder_names = new ArrayList<>();
}
