// Stand-in for CardStackView SwipeAnimationSetting (direction and duration of swipe()).
package com.yuyakaido.android.cardstackview;

public class SwipeAnimationSetting {
    private final Direction direction;
    private final int duration;

    private SwipeAnimationSetting(Direction direction, int duration) {
        this.direction = direction;
        this.duration = duration;
    }

    public Direction getDirection() {
        return direction;
    }

    public int getDuration() {
        return duration;
    }

    public static class Builder {
        private Direction direction = Direction.Right;
        private int duration = 200;

        public Builder setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Unlike the library's builder, this one keeps no interpolator, only direction and
         * duration.
         */
        public SwipeAnimationSetting build() {
            return new SwipeAnimationSetting(direction, duration);
        }
    }
}
