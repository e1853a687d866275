// Stand-in for GiftLibrary (not served by any registry here): the custom gift animation; the stand-in shows gifts without animation.
package org.dync.giftlibrary.widget;

public class CustormAnim {
}
