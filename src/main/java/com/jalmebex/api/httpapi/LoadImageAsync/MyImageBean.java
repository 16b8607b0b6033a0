package com.jalmebex.api.httpapi.LoadImageAsync;

/**
 * An image of the picture table: its name (a key made from the URL) and PNG bytes.
 */
public class MyImageBean {
    private String imageName;
    private byte[] image;

    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public byte[] getImage() { return image; }
    public void setImage(byte[] image) { this.image = image; }
}
