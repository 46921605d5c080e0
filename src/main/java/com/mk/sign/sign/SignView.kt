/*
 * Groups the main screen's two contracts; both are empty, so they only serve as types that Sign
 * and SignPresenter implement.
 */
package com.mk.sign.sign

class SignView
{
    interface View
    {
    }

    interface Actions
    {
    }
}
