// Stand-in for youth Banner 1.4 (not served by any registry here): the page-change effects a banner can be given (the stand-in switches pages without animation).
package com.youth.banner;

public enum Transformer {
    DepthPage
}
