/*
 * Declares a YuvToRgbConverter class with no members or behavior.
 */
package com.renvodor.playscore.utils

class YuvToRgbConverter
