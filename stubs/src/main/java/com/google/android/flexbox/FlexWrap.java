// Stand-in for flexbox-layout FlexWrap (wrap modes of FlexboxLayout).
package com.google.android.flexbox;

public @interface FlexWrap {
    int NOWRAP = 0;
    int WRAP = 1;
}
