// Stand-in for CardStackView RewindAnimationSetting (direction and duration of rewind(): the side the card comes back from).
package com.yuyakaido.android.cardstackview;

public class RewindAnimationSetting {
    private final Direction direction;
    private final int duration;

    private RewindAnimationSetting(Direction direction, int duration) {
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
        private Direction direction = Direction.Bottom;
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
        public RewindAnimationSetting build() {
            return new RewindAnimationSetting(direction, duration);
        }
    }
}
