/*
 * Wraps Spring's StopWatch so timing runs only when this class's logger has trace enabled. Each
 * method checks trace before touching the inner watch. Calls follow Spring's order: start a task,
 * stop it, then print.
 */
package com.dortedex.productguide.service.api.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stop watch to calculate the time for a service.
 * Only active when trace logging is enabled.
 */
public class StopWatch {
    private static final Logger log = LoggerFactory.getLogger(StopWatch.class);

    /**
     * This stays null when trace logging is off at construction.
     */
    private org.springframework.util.StopWatch stopWatch;

    public StopWatch(String title){
        if (log.isTraceEnabled()){
            stopWatch = new org.springframework.util.StopWatch(title);
        }
    }

    public static StopWatch newStopWatch(String title){
        return new StopWatch(title);
    }

    public void start(String taskDescription){
        if (log.isTraceEnabled()) {
            stopWatch.start(taskDescription);
        }
    }
    public void stop(){
        if (log.isTraceEnabled()) {
            stopWatch.stop();
        }
    }

    public void prettyPrint(){
        if (log.isTraceEnabled()) {
            log.trace(stopWatch.prettyPrint());
        }
    }
}
