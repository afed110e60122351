/*
 * Draws a vertical index of "#" and A–Z in equal slots and turns a touch or drag on it into the
 * letter under the finger. Each change of letter goes to the OnTouchLetterChangedListener and to
 * an optional TextView that shows the current letter. The touched letter is drawn bold until the
 * finger lifts.
 */
package alrino.org.earhospital.activity.Main.shortWork;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.util.ObjectUtil;

public class QuicLocationBar extends View {

    //显示的字母
    private String[] characters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Index of the letter under the finger, or -1 when no letter is touched.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;
    //触摸字母变化的回调
    private OnTouchLetterChangedListener mOnTouchLetterChangedListener;

    public QuicLocationBar(Context context) {
        super(context);
    }

    public QuicLocationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuicLocationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 为sidebar设置监听器
     */
    public void setOnTouchLitterChangedListener(OnTouchLetterChangedListener listener) {
        this.mOnTouchLetterChangedListener = listener;
    }

    /**
     * 设置显示当前字母的提示框
     */
    public void setTextDialog(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Each letter gets an equal slice of the view's height.
        int height = getHeight() / characters.length;
        for (int i = 0; i < characters.length; i++) {
            paint.setColor(this.getResources().getColor(R.color.copy_color));
            paint.setTextSize(ObjectUtil.dip2px(getContext(), 14));
            paint.setAntiAlias(true);
            // This size overrides the one set just above; with a width of 64 px it is 150 * 64 /
            // 320 = 30 px.
            paint.setTextSize(150f * width / 320);
            if (i == choose) {
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(characters[i]) / 2;
            // The baseline sits at the bottom of slot i, that is (i + 1) slices down.
            float yPos = i * height + height;
            canvas.drawText(characters[i], xPos, yPos, paint);
            // Resetting clears bold and text size, so only the chosen letter stays bold.
            paint.reset();
        }
    }

    /**
     * 手势监听
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // Maps y to a slot: a touch halfway down gives 0.5 * 27 = 13, the letter M. Touches at or
        // below the bottom edge give indexes past 26, which are skipped.
        final int index = (int) (y / getHeight() * characters.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                // Lift or cancel clears the highlight, restores a transparent background and hides
                // the letter box.
                this.setBackgroundColor(Color.parseColor("#00000000"));
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.GONE);
                }
                break;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                this.setBackgroundColor(this.getResources().getColor(R.color.touming_black));
                // The listener fires only when the slot changes, not on every move within one
                // letter.
                if (oldChoose != index) {

                    if (index >= 0 && index < characters.length) {
                        if (mOnTouchLetterChangedListener != null) {
                            mOnTouchLetterChangedListener.touchLetterChanged(characters[index]);
                        }

                        if (mTextDialog != null) {
                            mTextDialog.setText(characters[index]);
                            mTextDialog.setVisibility(View.VISIBLE);
                        }
                        choose = index;
                        invalidate();
                    }
                }
                break;
            default:
                break;
        }
        // Consumes every event, so the bar keeps receiving the move and up events of a gesture.
        return true;
    }

    public interface OnTouchLetterChangedListener {
        void touchLetterChanged(String letter);

    }
}
