package com.obrovio.qrbsecv;

/**
 * The codec's factory as this package names it; the work and the nested Options are those of
 * com.obrovio.qrb.QuramBitmapFactory.
 */
public class QuramBitmapFactory extends com.obrovio.qrb.QuramBitmapFactory {
}
