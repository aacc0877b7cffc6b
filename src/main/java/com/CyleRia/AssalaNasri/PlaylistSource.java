/*
 * Stored by name in playlist files, so renaming a constant breaks reading older ones.
 */
package com.CyleRia.AssalaNasri;

/** Where a playlist came from: built by a screen from its resources, or put together by the user. */
enum PlaylistSource {
    AUTOMATIC,
    USER
}
