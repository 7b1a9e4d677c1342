/*
 * Fixed pair of column header text and property name, set once in the constructor and only read
 * after that.
 */
package com.prividex.osgi.details.api;

public class SimpleColumnDescriptor implements IColumnDescriptor {
    private String myName;
    private String myPropertyName;
    /**
     * In DetailsGrid, name becomes the header text, and property is passed to a
     * PropertyValueFactory, so it must match a getter on the item, such as "name" for getName.
     */
    public SimpleColumnDescriptor(String name, String property) {
        this.myName = name;
        this.myPropertyName = property;
    }
    /* (non-Javadoc)
     * @see com.prividex.osgi.details.api.IColumnDescriptor#getName()
     */
    @Override
    public String getName() {
        return this.myName;
    }

    /* (non-Javadoc)
     * @see com.prividex.osgi.details.api.IColumnDescriptor#getPropertyName()
     */
    @Override
    public String getPropertyName() {
        return this.myPropertyName;
    }

}
