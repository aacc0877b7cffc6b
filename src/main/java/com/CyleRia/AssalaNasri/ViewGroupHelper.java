package com.CyleRia.AssalaNasri;

/**
 * Handed to an extension with the view group it may handle.
 */
final class ViewGroupHelper {
}
