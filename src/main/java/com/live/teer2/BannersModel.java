package com.live.teer2;

// One row of the server's "Slider" list, read by App_Helper.stringToBannersModel (Gson).
public class BannersModel {
    String text, image, onclick;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getOnclick() {
        return onclick;
    }
}
