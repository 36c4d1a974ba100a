/*
 * Touch events go to addCellAt. It maps a point to a cell of the 3x3 grid and appends the cell
 * when the point is near the cell's centre and the cell is not yet in the pattern. The first cell
 * marks the stroke in progress and calls onPatternStart. Lifting the finger hands a copy of the
 * cells to onPatternDetected; a cancel clears them and calls onPatternCleared. onDraw paints grey
 * dots, enlarged coloured dots for used cells, and a path through them that trails to the finger
 * while in progress. Stealth mode hides the used cells and the path. Each step is also announced
 * for accessibility.
 */
package com.utility.app.lock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.utility.app.lock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; one stroke over the dots draws a pattern, which is reported to the
 * OnPatternListener when the finger lifts.
 */
public class PatternView extends View {

    /**
     * The side of the grid, also used by Cell.hashCode.
     */
    private static final int SIZE = 3;

    /** One dot of the grid. */
    public static final class Cell {
        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Gives 0 to 8 for the cells of the grid, one value each. Example: (1,2) gives 5, the
            // same numbering Utils.patternToString uses.
            return row * SIZE + column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    /** How the drawn pattern is shown: Wrong draws it in red. */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in drawing order. addCellAt checks contains, so no cell appears twice.
     */
    private final List<Cell> pattern = new ArrayList<Cell>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled;
    /**
     * True from the first added cell until the finger lifts or the pattern is cleared. A stroke
     * that never hits a cell stays false.
     */
    private boolean inProgress;
    /**
     * The last touch point, where the path's loose end is drawn while in progress.
     */
    private float touchX;
    private float touchY;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    /** In stealth mode the drawn dots and path are not shown. */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    /** Each added cell gives haptic feedback when this is on. */
    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * Does not notify the listener. onPatternCleared is called only on a cancel.
     */
    public void clearPattern() {
        pattern.clear();
        inProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every stroke starts from an empty grid, even while a wrong pattern is still
                // shown, and the display mode goes back to Correct.
                clearPattern();
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched into one move event are checked in order, so a fast swipe still
                // adds a cell passed between two reports.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // A lift before any cell was hit reports nothing.
                if (inProgress) {
                    inProgress = false;
                    announce(R.string.pattern_detected);
                    if (listener != null) {
                        // A copy, so the listener can keep it after the view clears its own list.
                        listener.onPatternDetected(new ArrayList<Cell>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    clearPattern();
                    announce(R.string.pattern_cleared);
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                break;
            default:
                // Other actions return before the redraw below.
                return false;
        }
        // Also recorded on lift. inProgress is then false, so the path ends at the last cell.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    /** Adds the cell under a point, if there is one that the pattern does not hold yet. */
    private void addCellAt(float x, float y) {
        // Example: in a 300x300 view each cell is 100 wide, so x 150, y 250 gives column 1, row 2.
        float cellWidth = getWidth() / (float) SIZE;
        float cellHeight = getHeight() / (float) SIZE;
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        // The cast truncates toward zero, so x -50 would give column 0; negative coordinates are
        // therefore rejected directly. x at or past the width gives column 3.
        if (x < 0 || y < 0 || column >= SIZE || row >= SIZE) {
            return;
        }
        // Only the inner part of a cell counts, so a stroke can pass between two dots.
        float radius = Math.min(cellWidth, cellHeight) * 0.35f;
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        Cell cell = new Cell(row, column);
        // Cells already in the pattern are skipped, so each cell is used at most once.
        if (dx * dx + dy * dy > radius * radius || pattern.contains(cell)) {
            return;
        }
        // Only the first hit of a stroke starts it and calls onPatternStart.
        if (!inProgress) {
            inProgress = true;
            announce(R.string.pattern_started);
            if (listener != null) {
                listener.onPatternStart();
            }
        }
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        announce(R.string.pattern_cell_added);
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    private void announce(int textId) {
        AccessibilityHelper.announceForAccessibility(this, getContext().getString(textId));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) SIZE;
        float cellHeight = getHeight() / (float) SIZE;
        // The dot radius is 8% of the smaller cell side. Used cells are drawn at twice that, and
        // the path is one dot wide.
        float dot = Math.min(cellWidth, cellHeight) * 0.08f;
        boolean showPattern = !inStealthMode;
        int color = getResources().getColor(
                displayMode == DisplayMode.Wrong ? R.color.color_red : R.color.color_blue);

        paint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                // A new Cell works here because equals compares row and column.
                boolean drawn = showPattern && pattern.contains(new Cell(row, column));
                paint.setColor(drawn ? color : getResources().getColor(R.color.color_grey));
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight,
                        drawn ? dot * 2 : dot, paint);
            }
        }
        // In stealth mode, or before any cell is hit, only the grey dots are drawn.
        if (!showPattern || pattern.isEmpty()) {
            return;
        }
        // Reuses the one Path object for every frame.
        path.rewind();
        for (int i = 0; i < pattern.size(); i++) {
            float x = (pattern.get(i).column + 0.5f) * cellWidth;
            float y = (pattern.get(i).row + 0.5f) * cellHeight;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // While drawing, the last segment runs from the last cell to the finger.
        if (inProgress) {
            path.lineTo(touchX, touchY);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dot);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
