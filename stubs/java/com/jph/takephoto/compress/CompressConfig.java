// Stand-in for TakePhoto (not served by any registry here): the compression limits asked for; picks are not compressed, so nothing reads them.
package com.jph.takephoto.compress;

public class CompressConfig {

    private CompressConfig() {
    }

    public static class Builder {

        public Builder setMaxSize(int maxSize) {
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig();
        }
    }
}
