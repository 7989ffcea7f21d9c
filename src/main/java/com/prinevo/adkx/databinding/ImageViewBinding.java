/*
 * A stateless singleton: the private constructor leaves INSTANCE as the only object.
 */
package com.prinevo.adkx.databinding;

public final class ImageViewBinding {
    private ImageViewBinding() {
    }

    public static final ImageViewBinding INSTANCE = new ImageViewBinding();
}
