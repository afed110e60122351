// Stand-in for youth Banner 1.x, written for this app: the page change effects; Default switches pages without animation.
package com.youth.banner;

public enum Transformer {
    Default
}
