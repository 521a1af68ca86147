/*
 * Represents a storage entry for a USB device, named by the device's product name. It has no root
 * directory, so getFile returns null, and it always reports itself as external with the card icon.
 */
package com.obvatra.pickitall.utils.storage;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.obvatra.pickitall.R;

import java.io.File;

public class UsbStorage implements Storage {

    public final UsbDevice device;

    UsbStorage(UsbDevice device) {
        this.device = device;
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public boolean isInternal() {
        return false;
    }

    @Override
    public String getName(Context context) {
        return device.getProductName();
    }

    @Override
    public int getIconId() {
        return R.drawable.svg_chooser_sd;
    }
}
