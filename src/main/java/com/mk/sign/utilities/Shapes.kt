/*
 * Fixed integer codes for cover and shortcut shapes, stored in preferences.
 */
package com.mk.sign.utilities

enum class Shapes(val value: Int)
{
    CIRCLE(0),
    SQUARE(1)
}
