package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.Model;

/**
 * A paired child tablet: its device id (the child UID read from the QR code) and the name the
 * parent gave it.
 */
public class Item {

    private String device_id;
    private String name;

    public Item(String device_id, String name) {
        this.device_id = device_id;
        this.name = name;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getName() {
        return name;
    }
}
