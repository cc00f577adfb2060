// Stand-in for CardStackView Direction (which way a card leaves or comes back).
package com.yuyakaido.android.cardstackview;

public enum Direction {
    Left, Right, Top, Bottom
}
