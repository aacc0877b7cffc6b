/*
 * PlaylistFile's begin moves PENDING to RUNNING, and end moves RUNNING to FINISHED or FAILED.
 */
package com.CyleRia.AssalaNasri;

/** Where a playlist file or expander job stands; a manager sets CANCELLED to stop it. */
enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
