/*
 * Draws a horizontal order-progress timeline: a circle with an icon for each stage, lines between
 * the circles, and labels underneath. Stages up to mStep use the complete colour and later stages
 * are grey. A fractional step adds a partial line into the next section. onDraw recomputes
 * positions and records the circle centres, so onTouchEvent can map a tap to a stage index.
 * setData turns activity and order statuses into a step, or hides the parent view.
 */
package com.ixrania.hangout.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.bean_s.OrderDetails;
import com.ixrania.hangout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderStateLineView extends View {

    /**
     * 文字显示的高度
     */
    private float mTextHeight;
    /**
     * 文字大小
     */
    private float mTextSize;
    private Paint mPaint;
    /**
     * 圆形半径
     */
    private float mRadius;
    /**
     * 线的宽度
     */
    private float mLineWidth;
    /**
     * 当前已经结束的点
     */
    private float mStep = 0;

    /**
     * 文字画笔
     */
    private Paint mTxtPaint;
    /**
     * 圆和线的颜色
     */
    private int mCompleteColor;
    private int mUnCompleteTxtColor = 0xFFBBBBBB;
    private int mCompleteTxtColor = 0xFF000000;
    /**
     * 未完成圆和线的颜色
     */
    private int mNoCompleteColor;

    /**
     * Stage labels, defaulting to five stages set in init and replaced by setPointStrings.
     */
    private List<String> pointStringList;
    private Paint exPaint;
    /**
     * The x centre of each circle, rebuilt on every draw.
     */
    private Float[] pointXArray;
    /**
     * Centres are appended in drawing order, so a list index equals the stage index. The list is
     * cleared at the start of each draw.
     */
    List<CircleCenter> circleCenterList;
    OnTimeLineStepClickListener onTimeLineStepClickListener;
    private OrderDetails mData;

    public OrderStateLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
        init();
    }

    /**
     * 初始化属性
     */
    private void initAttr(Context context, AttributeSet attrs) {

        // Sizes and colours are set only when attrs is non-null; otherwise they stay zero.
        if (attrs != null) {
            //默认数值
            mTextSize = DensityUtil.sp2px(context, 11);
            mRadius = DensityUtil.dip2px(context, 8);
            mLineWidth = DensityUtil.dip2px(context, 3);

            mCompleteColor = 0xFFFF671C;
            mNoCompleteColor = 0xFFF7F7F7;
        }
    }

    /**
     * 画笔初始化
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // The stroke width is read from mLineWidth, so initAttr must run before init, as the
        // constructor does.
        mPaint.setStrokeWidth(mLineWidth);

        exPaint = new Paint();

        mTxtPaint = new Paint();
        mTxtPaint.setTextSize(mTextSize);
        // The line height from font metrics; measureHeight uses it for wrap_content.
        mTextHeight = mTxtPaint.descent() - mTxtPaint.ascent();
        mTxtPaint.setColor(mCompleteTxtColor);

        pointStringList = new ArrayList<>();
        pointStringList.add("已下单");
        pointStringList.add("待支付");
        pointStringList.add("已支付");
        pointStringList.add("已就位");
        pointStringList.add("已完成");

        circleCenterList = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int minw = getSuggestedMinimumWidth();
        int minh = getSuggestedMinimumHeight();

        int width = measureWidth(minw, widthMeasureSpec);
        int height = measureHeight(minh, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int defaultWidth, int measureSpec) {
        int result = defaultWidth;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST takes the full available width, just like EXACTLY.
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(defaultWidth, specSize);
                break;
            default:
                break;
        }
        return result;
    }

    private int measureHeight(int defaultHeight, int measureSpec) {
        int result = defaultHeight;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);


        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // A wrap_content height is two text heights plus the circle diameter plus vertical
                // padding. For example, text height 15 and radius 24 give 15 + 48 + 15 = 78, plus
                // padding.
                result = (int) (mTextHeight + (mRadius * 2) + mTextHeight) + getPaddingTop() + getPaddingBottom();
                break;
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(defaultHeight, specSize);
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no stages, a red warning text is drawn instead of an empty view.
        if (pointStringList.size() > 0) {
            mPaint.setColor(mCompleteColor);
            mTxtPaint.setColor(mCompleteTxtColor);
            circleCenterList.clear();
            initViewsPos();
            boolean isDrawExtrasLine = false;
            for (int i = 0; i < pointXArray.length; i++) {
                int currentStep = i;
                // Once i exceeds mStep the paints stay grey for every later stage. A stage's
                // incoming line uses that stage's colour. With mStep 2.5, stages 0 to 2 are
                // complete and stage 3 is grey, so the line from 2 to 3 is grey until the extra
                // line covers part of it.
                if (currentStep > mStep) {// 画灰色圆和线
                    mPaint.setColor(mNoCompleteColor);
                    mTxtPaint.setColor(mUnCompleteTxtColor);
                    isDrawExtrasLine = true;
                }
                drawCirlceAndText(canvas, pointStringList.get(i), pointXArray[i]);
                if (i >= 1) { //从第二个点开始画线
                    drawLine(canvas, pointXArray[i - 1], pointXArray[i]);
                }
            }
            if (isDrawExtrasLine) { //如果有跨整个点之间，则需额外加一条线画点
                bigDecimal = new BigDecimal(mStep);
                // Rounds the step to two decimals before taking the fraction: 2.456 becomes 2.46,
                // giving 0.46. An integer step gives 0, which draws a zero-length line.
                float mStepTwoPoint = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();//保留两位小数，四舍五入
                float littleCountFloat = mStepTwoPoint - (int) mStepTwoPoint; //取的步数的小数部分
                drawExtrasLine(canvas, littleCountFloat);
            }
        } else {
            //没有步骤的时候，显示提示文字，不可以整个控件空白
            mPaint.setColor(Color.RED);
            String noStepsWarnText = "传入步数为0，请重新传入数据";
            canvas.drawText(noStepsWarnText, getWidth() / 2 - (mPaint.measureText(noStepsWarnText) / 2), getHeight() - mRadius - 1, mPaint);
        }

    }

    /**
     * Set by initViewsPos and read by drawExtrasLine, so positions must be computed first in each
     * draw.
     */
    float sectionLength;

    /**
     * 初始化点的位置 根据中间的，开头和结尾平分剩余的空间
     */
    private void initViewsPos() {
        int pointCount = pointStringList.size();
        pointXArray = new Float[pointCount];
        //以开头文字和结尾文字平分剩余的空间（以最大的），先计算平分的长度
        float startDistance = Math.max(mRadius, mTxtPaint.measureText(pointStringList.get(0)) / 2);
        float endDistance = Math.max(mRadius, mTxtPaint.measureText(pointStringList.get(pointStringList.size() - 1)) / 2);
        sectionLength = (getWidth() - startDistance - endDistance) / (pointCount - 1);
        for (int i = 0; i < pointCount; i++) {

            if (i == 0) {//开头第一个点
                pointXArray[i] = startDistance;

            } else if (i == pointCount - 1) {//最后一个点
                pointXArray[i] = getWidth() - endDistance;

            } else {
                pointXArray[i] = sectionLength * i + startDistance;

            }
        }
    }

    /**
     * 画圆和下面的文字
     */
    private void drawCirlceAndText(Canvas canvas, String text, float x) {

        // The circle is centred at y = mRadius, so its top touches the view's top edge. Labels
        // share a baseline just above the bottom edge.
        canvas.drawCircle(x, mRadius, mRadius, mPaint);
        circleCenterList.add(new CircleCenter(x, mRadius));
        canvas.drawText(text, x - (mTxtPaint.measureText(text) / 2), getHeight() - mRadius - 1, mTxtPaint);
        /**添加picture**/
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_right_white);
        // A square of side mRadius centred on the circle, spanning x ± r/2 horizontally and r/2 to
        // 3r/2 vertically.
        RectF rect = new RectF(x-mRadius/2,mRadius/2,(mRadius/2)+x,(mRadius/2)+mRadius);
        canvas.drawBitmap( bitmap, null,rect, mPaint);
        bitmap.recycle();
    }

    /**
     * 画线
     */
    private void drawLine(Canvas canvas, float startX, float endX) {
        // Runs from the right edge of one circle to the left edge of the next, at circle-centre
        // height.
        canvas.drawLine(startX + mRadius, mRadius, endX - mRadius, mRadius, mPaint);
    }

    /**
     * 画额外的线
     *
     * @param percent 宽度百分比
     */
    private void drawExtrasLine(Canvas canvas, float percent) {
        // The integer part of mStep selects the last completed circle.
        float maxGreenPointX = pointXArray[(int) mStep];
        exPaint.setColor(mCompleteColor);
        exPaint.setStrokeWidth(mLineWidth);
        // Starts at the right edge of the last completed circle and extends percent ×
        // sectionLength, at circle-center height like the other lines.
        canvas.drawLine(maxGreenPointX + mRadius, mRadius, maxGreenPointX + mRadius + percent * sectionLength, mRadius, exPaint);

    }

    public void setPointStrings(@Size(min = 2) String[] mpointStringArray,
                                @FloatRange(from = 1) float step) {
        // An empty array clears the labels and centres and resets the step, so the next draw shows
        // the warning text.
        if (mpointStringArray.length == 0) {
            pointStringList.clear();
            circleCenterList.clear();
            mStep = 0;
        } else {
            // A copy, so a later empty call can clear it.
            pointStringList = new ArrayList<>(Arrays.asList(mpointStringArray));
            // Caps the step at the label count: 7 with five labels becomes 5.
            mStep = Math.min(step, pointStringList.size());
            invalidate();
        }
    }

    /**
     * Like setPointStrings, this caps the step at the label count and redraws.
     */
    public void setStep(@FloatRange(from = 1) float step) {
        mStep = Math.min(step, pointStringList.size());
        invalidate();
    }


    /**
     * Only used inside onDraw to round mStep.
     */
    BigDecimal bigDecimal;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                // Compares x and y, offset by getLeft and getTop, against getRight and getBottom
                // before hit-testing.
                if (getLeft() + x < getRight() && getTop() + y < getBottom()) {
                    int clickStep = isInTheCircles(x, y);
                    if (clickStep >= 0) {
                        if (onTimeLineStepClickListener != null) {
                            onTimeLineStepClickListener.onStepClick(clickStep);
                        }
                    }
                }
                break;
        }
        // Returns true for every event so the view receives the whole gesture, including
        // ACTION_UP.
        return true;
    }

    /**
     * Returns the first circle whose centre lies within mRadius, or -1 if none. The distance is
     * truncated to int first, so with radius 8 a tap 8.7 px away still counts.
     */
    private int isInTheCircles(float x, float y) {
        int clickStep = -1;
        for (int i = 0; i < circleCenterList.size(); i++) {
            CircleCenter circleCenter = circleCenterList.get(i);
            float distanceX = Math.abs(circleCenter.getX() - x);
            float distanceY = Math.abs(circleCenter.getY() - y);
            int distanceZ = (int) Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));
            if (distanceZ <= mRadius) {
                clickStep = i;
                break;
            }
        }
        return clickStep;
    }

    //点击暴露的接口
    public interface OnTimeLineStepClickListener {
        /**
         * The stage index arrives as a float.
         */
        void onStepClick(float step);
    }

    public void setOnTimeLineStepChangeListener(OnTimeLineStepClickListener onTimeLineStepClickListener) {
        this.onTimeLineStepClickListener = onTimeLineStepClickListener;
    }

    /**
     * actStatus 1 with status 1 gives step 1, or step 2 when payStatus is 2. actStatus 2 gives
     * step 3 and actStatus 3 gives step 4. Any other combination hides the parent, which must be a
     * View.
     */
    public void setData(OrderDetails data) {
        this.mData = data;
        int actStatus = data.activity.actStatus;
        int status = data.order.status;
        int payStatus = data.order.payStatus;
        if (1 == actStatus) {
            if (1 == status) {
                // Set first, so a payStatus other than 1 or 2 keeps step 1.
                setStep(1);
                if (1 == payStatus) {
                    setStep(1);
                } else if (2 == payStatus) {
                    setStep(2);
                }
            } else {
                ((View) getParent()).setVisibility(GONE);
            }
        } else if (2 == actStatus) {
            setStep(3);
        } else if (3 == actStatus) {
            setStep(4);
        } else {
            ((View) getParent()).setVisibility(GONE);
        }
    }

    /**
     * The position where a circle was drawn, in view coordinates, used for tap hit-testing.
     */
    class CircleCenter {
        float x;
        float y;

        private CircleCenter(float x, float y) {
            this.x = x;
            this.y = y;
        }

        private float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        private float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }
    }
}
