package com.landadex.common;

/**
 * Callback for running a task in the background
 */

public interface IAsyncCallback {
	
    /**
     * Work to be done in the background
     */
    void workToDo();

    /**
     * Code to be run after the work to be done is complete
     */
    void onComplete();
}
