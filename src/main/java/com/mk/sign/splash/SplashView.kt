/*
 * Holds the splash screen's view and action contracts, both empty and used only as types.
 */
package com.mk.sign.splash

class SplashView
{
    interface View
    {
    }

    interface Actions
    {
    }
}
