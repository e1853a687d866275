// Stand-in for Umeng share (not served by any registry here): an image to share.
package com.umeng.socialize.media;

public class UMImage {
}
