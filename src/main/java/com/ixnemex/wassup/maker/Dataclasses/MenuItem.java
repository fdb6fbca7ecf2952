/*
 * Holds the label text shown by one MenuAdapter row.
 */
package com.ixnemex.wassup.maker.Dataclasses;

public class MenuItem
{
    public String tag;

    public MenuItem(String tag)
    {
        this.tag=tag;
    }
}
