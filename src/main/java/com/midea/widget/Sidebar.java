/*
 * Draws a column of index letters, each in an equal slice of the view's height, and maps a touch's
 * y position to the slice under it. setLetters and setLetter replace that state and redraw, and
 * the current letter is drawn in a different color from the rest. On down or move the touched
 * letter becomes current, goes to the listener and is written into the optional dialog TextView;
 * any other action hides that TextView.
 */
package com.midea.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.midea.smart.community.R;

/**
 * The A-Z index beside a list: its letters top to bottom, the current one highlighted. Touching
 * or sliding over a letter hands it to the listener and shows it large in the dialog view until
 * the finger lifts.
 */
public class Sidebar extends View {

    public interface OnTouchingChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] letters = new String[0];
    /**
     * Starts as "#", so no letter is highlighted unless "#" is one of the letters.
     */
    private String letter = "#";
    private TextView dialog;
    private OnTouchingChangedListener onTouchingChangedListener;

    public Sidebar(Context context) {
        this(context, null);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setLetters(String[] letters) {
        this.letters = letters;
        invalidate();
    }

    /** The letter shown as current. */
    public void setLetter(String letter) {
        this.letter = letter;
        invalidate();
    }

    public void setDialog(TextView dialog) {
        this.dialog = dialog;
    }

    public void setOnTouchingChangedListener(OnTouchingChangedListener onTouchingChangedListener) {
        this.onTouchingChangedListener = onTouchingChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        // Each letter gets height / count pixels; e.g. 26 letters in 520 px give 20 px slots.
        float slot = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(ContextCompat.getColor(getContext(), letters[i].equals(letter) ? R.color.A06 : R.color.M08));
            // The baseline is the slot centre minus half of descent + ascent, which centres the
            // glyph vertically; with 20 px slots the letter at i 2 is centred at 50 px.
            canvas.drawText(letters[i], getWidth() / 2f, slot * i + slot / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no letters, touches are not consumed and pass on to other views.
        if (letters.length == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Uses the same slicing as onDraw: y 105 in 520 px with 26 letters gives (int)
                // 5.25 = 5, the sixth letter; the clamp keeps touches above or below the view on
                // the first or last letter.
                int index = (int) (event.getY() / getHeight() * letters.length);
                index = Math.max(0, Math.min(letters.length - 1, index));
                // Moving within one slot reports nothing new, but a fresh press always reports,
                // even when its letter is already current.
                if (!letters[index].equals(letter) || event.getAction() == MotionEvent.ACTION_DOWN) {
                    setLetter(letters[index]);
                    if (onTouchingChangedListener != null) {
                        onTouchingChangedListener.onTouchingLetterChanged(letter);
                    }
                    if (dialog != null) {
                        dialog.setText(letter);
                        dialog.setVisibility(VISIBLE);
                    }
                }
                return true;
            // Up, cancel and every other action hide the large letter.
            default:
                if (dialog != null) {
                    dialog.setVisibility(GONE);
                }
                return true;
        }
    }
}
