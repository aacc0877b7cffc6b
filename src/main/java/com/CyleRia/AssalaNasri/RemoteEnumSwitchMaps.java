/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.CyleRia.AssalaNasri;

final class RemoteEnumSwitchMaps {
}
