package com.dh.traceping.tools.task;

/** The order of queued network tasks: DEFAULT ones run before LOW ones. */
public enum TaskPriority {
    DEFAULT, LOW
}
