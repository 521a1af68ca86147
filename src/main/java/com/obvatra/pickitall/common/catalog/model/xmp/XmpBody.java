package com.obvatra.pickitall.common.catalog.model.xmp;

import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.utils.xmp.IXmpWrite;

/**
 * Status and rating read from a sidecar alone, without an image behind them.
 */
public class XmpBody implements IXmpWrite {

    private int status;
    private int rating;

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * Same rule as Image.isPicked.
     */
    public boolean isPicked() {
        return status != Image.UNPICKED || rating > 0;
    }
}
