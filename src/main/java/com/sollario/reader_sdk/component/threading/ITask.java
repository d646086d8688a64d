package com.sollario.reader_sdk.component.threading;

/** A unit of work that PSThreadManager runs and can take back from its queue before it runs. */
public interface ITask extends Runnable {
}
