/*
 * Describes Paintable objects that also supply a PrintItem for each constant of the enum T and
 * report a name.
 */
package com.obtevel.gui.print;

import com.obtevel.business.Paintable;
import com.obtevel.gui.print.printitem.PrintItem;

public interface Printable<T extends Enum<T>> extends Paintable
{
    /**
     *@param def the kind of item
     *@return a PrintItem described by def
    **/
    public PrintItem getPrintItem(final T def);

    /**
     *@return the name of this Printable
    **/
    @Override
    public String getName();
}
