package com.sollario.utilities;

/**
 * Callbacks shared by the app's asynchronous tasks.
 */
public class Listeners {

    /** Told once whether a task completed or failed. */
    public interface CompleteFailedListener {
        /**
         * Neither call carries a reason or a result.
         */
        void complete();

        void failed();
    }
}
