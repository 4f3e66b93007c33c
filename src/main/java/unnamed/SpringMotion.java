/*
 * Bundles three animation helpers that keep separate fields. The first is a spring integrator in
 * which update pulls position back toward zero. The second is an easing table that prepare fills
 * by stepping a 10-bit fixed-point value toward its target and that nextValue replays in either
 * direction. The third is a hold timer whose tickHold flips a bouncing flag a set number of times.
 * prepare must run before nextValue, isAtEnd or setReverse(true), which read the table.
 */
package unnamed;

public final class SpringMotion {
    private int mass;
    public int position;
    private int velocity;
    private int dampingDuration;
    private int dampingTimer;
    private boolean damped = false;


    public SpringMotion(int mass) {
        setParams(mass, 0);
    }

    public SpringMotion() {
    }

    private void setParams(int mass, int dampDuration) {
        this.mass = mass;
        this.position = 0;
        this.velocity = 0;
        this.dampingDuration = dampDuration;
        this.dampingTimer = this.dampingDuration;
        this.damped = this.dampingDuration > 0;
    }

    public final void setPosition(int newPos) {
        this.position = newPos;
        this.velocity = 0;
    }

    public final void update() {
        // mass acts as a 20-bit fixed-point factor, so mass 1048576 at position 10 takes 10 from
        // velocity.
        this.velocity -= (this.mass * this.position) / 1048576;

        if (this.damped) {
            // Velocity is scaled by timer over duration as the timer counts down to zero; with the
            // constructors shown dampingDuration is 0 and damped stays false.
            this.velocity = (this.velocity * this.dampingTimer) / this.dampingDuration;
            if (this.dampingTimer > 0) {
                this.dampingTimer--;
            }
        }

        this.position += this.velocity;
    }

    // Values are 10-bit fixed point; snaps to the target once within one unit.
    private static int moveToward(int from, int to, int delta) {
        int step = to - from;
        int result = to;
        if (Math.abs(step) > 1024) {
            // mulShift with 256 moves a quarter of the remaining gap per step.
            result = from + Util.mulShift(step, delta);
            // Snaps to the target once the gap is within one whole unit; from -10240 toward 10240
            // the first step lands at -5120.
            if (Math.abs(result - to) <= 1024) {
                result = to;
            }
        }
        return result;
    }

    private int currentValue() {
        if (!atTarget()) {
            this.current = moveToward(this.current, this.target, 256);
        }
        return this.current >> 10;
    }

    private int currentIdx;
    public boolean reverse;
    private int[] table;

    public final int nextValue() {
        // The index moves after the entry is read but stays put at the end, so the last value
        // repeats on later calls.
        int value = this.table[this.currentIdx];
        if (!this.reverse) {
            if (!isAtEnd()) {
                this.currentIdx++;
            }
        } else {
            if (!isAtEnd()) {
                this.currentIdx--;
            }
        }
        return value;
    }

    public final boolean isAtEnd() {
        if (!this.reverse) {
            if (this.currentIdx >= this.table.length - 1) {
                return true;
            }
        } else if (this.currentIdx <= 0) {
            return true;
        }
        return false;
    }

    private int current;
    private int target;
    private int startA;
    private int startB;

    private boolean atTarget() {
        if (this.current == this.target) {
            return true;
        }
        return false;
    }

    /**
     * current starts at -startB and target is startA, both shifted into 10-bit fixed point.
     */
    private void setRange(int startA, int startB) {
        this.startA = startA;
        this.startB = startB;
        this.target = startA << 10;
        this.current = -startB << 10;
    }

    // Runs the easing once to size the table, then again to fill it.
    public final void prepare(int a, int b) {
        // setRange runs before each pass so both passes start from the same state, and again
        // afterwards so current and target are back at the start.
        setRange(a, b);
        int calcArraySize = 0;
        while (!atTarget()) {
            currentValue();
            calcArraySize++;
        }
        setRange(a, b);
        this.table = new int[calcArraySize];
        this.currentIdx = 0;
        this.reverse = false;
        int totalCalculated = 0;
        while (!atTarget()) {
            this.table[totalCalculated] = currentValue();
            totalCalculated++;
        }
        setRange(a, b);
    }

    public final void setReverse(boolean reverse) {
        if (reverse) {
            this.currentIdx = this.table.length - 1;
            this.reverse = true;
            return;
        }
        // false keeps the index and direction and only moves target to minus eight times startA in
        // 10-bit units; startA 5 gives -40960.
        this.target = -((this.startA << 10) << 3);
    }

    private int holdTime;
    private int holdCounter;
    private int repeatCount;
    private boolean bouncing;


    public final void startHold(int holdTime, int repeats) {
        this.bouncing = false;
        this.holdTime = holdTime;
        this.holdCounter = 0;
        // Each repeat counts twice, one flip on and one off. Zero or negative counts are kept as
        // they are, and tickHold never lowers a negative count, so it never reaches zero.
        this.repeatCount = repeats > 0 ? repeats << 1 : repeats;
    }

    public final void tickHold() {
        // The counter must exceed holdTime, so each phase lasts holdTime + 2 calls; holdTime 3
        // flips on every fifth call.
        if (this.holdCounter > this.holdTime) {
            if (this.repeatCount > 0) {
                this.repeatCount--;
            }
            this.holdCounter = 0;
            if (this.bouncing) {
                this.bouncing = false;
                return;
            }
            this.bouncing = true;
            return;
        }
        this.holdCounter++;
    }

    public final boolean isRepeatExhausted() {
        // True only when repeatCount is exactly zero.
        if (this.repeatCount <= 0 && this.repeatCount >= 0) {
            return true;
        }
        return false;
    }

    public final boolean isHolding() {
        if (!isRepeatExhausted()) {
            return this.bouncing;
        }
        return false;
    }
}
