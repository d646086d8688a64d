package com.sollario.feedapp.event;

/**
 * Posted on the EventBus to print the puzzle page at this position.
 */
public class PrintEvent {
    /**
     * Compared with each PuzzleFragment's own position; only the match prints.
     */
    public final int position;

    public PrintEvent(int position) {
        this.position = position;
    }
}
