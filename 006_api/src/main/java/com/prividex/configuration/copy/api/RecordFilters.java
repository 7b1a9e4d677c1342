/*
 * Holds one level of sibling RecordFilter entries in a filter tree, linked back to the filter they
 * are children of. Building it with a parent registers it as that parent's child list, and
 * addFilter stores this list as each added filter's current list, so the tree is linked both ways.
 * A list without a parent is the root level.
 */
package com.prividex.configuration.copy.api;

import java.util.ArrayList;

public class RecordFilters extends ArrayList<RecordFilter>
{
    //
    // Definitions
    // -----------------------------------------------------------------------------------------------------------------
    //

    private static final long serialVersionUID = 1L;

    //
    // Fields
    // -----------------------------------------------------------------------------------------------------------------
    //

    private boolean editable;
    private RecordFilter parentFilter;

    //
    // Constructors
    // -----------------------------------------------------------------------------------------------------------------
    //

    RecordFilters()
    {
        // Creates a parentless, and so root, list.
        this(null);
    }

    public RecordFilters(RecordFilter parent)
    {
        super();

        parentFilter = parent;
        if (parent != null)
        {
            parent.setChildList(this);
        }
    }

    //
    // Methods
    // -----------------------------------------------------------------------------------------------------------------
    //

    public boolean isRootFilter()
    {
        if (parentFilter == null)
        {
            return true;
        }
        return false;
    }

    public boolean isEditable()
    {
        return editable;
    }
    
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public RecordFilter getParent()
    {
        return parentFilter;
    }
    public void addFilter(RecordFilter filter) {
    	// Calling add directly would skip setting the filter's current list.
    	add(filter); 
    	filter.setCurrentList(this);
    } 
    
}
