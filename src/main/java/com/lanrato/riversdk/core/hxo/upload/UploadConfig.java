/*
 * Carries upload settings with defaults of level "1", model "0", slice "256" and an empty path,
 * all kept as strings; only the slice value is turned into a number, on demand.
 */
package com.lanrato.riversdk.core.hxo.upload;

public class UploadConfig {

    private String level = "1";
    private String model = "0";
    private String slice = "256";
    private String path = "";
    /**
     * Has no default, so it stays null until setSign is called.
     */
    private String sign;

    public String getLevel() {
        return level;
    }

    public String getModel() {
        return model;
    }

    public String getPath() {
        return path;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Parses the stored slice text on every call; if it is not an integer, e.g. "abc" or null, the
     * exception is printed and 256 is returned instead.
     */
    public int getSliceSize() {
        try {
            return Integer.parseInt(slice);
        }catch (Exception e){
            e.printStackTrace();
        }

        return 256;
    }

    @Override
    public String toString() {
        return "UploadConfig{" +
                "level='" + level + '\'' +
                ", model='" + model + '\'' +
                ", slice='" + slice + '\'' +
                ", path='" + path + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSlice(String slice) {
        this.slice = slice;
    }
}
