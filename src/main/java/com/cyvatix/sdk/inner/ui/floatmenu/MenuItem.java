package com.cyvatix.sdk.inner.ui.floatmenu;

/**
 * An entry of the float menu; the menu keeps a list of them and reads nothing from them yet.
 */
public class MenuItem
{
}
