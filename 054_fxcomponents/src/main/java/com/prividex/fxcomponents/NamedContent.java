package com.prividex.fxcomponents;

import java.util.List;

import javafx.scene.Node;

/**
 * Content with a name, a node and a weight that orders it among its siblings.
 */
public interface NamedContent {

    /**
     * Get the name for this content.
     * @return the name for this content
     */
    String getName();
    
    /**
     * Get the javafx Node with the content  within this object
     * @return the content
     */
    Node getContent();
    
    /**
     * Get the Weight (position/order)
     * @return the weight for this Object in an ordered structure
     */
    int getWeight();
    
    /**
     * Get the documentation for this object.
     * 
     * If and only if this method returns any valid documentation for the given scope, then the methode {@link #hasDocumentation()} must return <code>true</code>. Otherwise {@link #hasDocumentation()} must return <code>false</code>
     * @return the documentation, <code>null</code> by default
     */
    default List<IContentDocumentation> getDocumentation(){
        return null;
    }
    
    /**
     * If and only if this method returns <code>true</code>, then the documentation for this specific content is available with {@link #getDocumentation()}
     * @return true if {@link #getDocumentation()} returns valid documentation.
     */
    default boolean hasDocumentation() {
        // True whenever getDocumentation() returns a list, even an empty one; overriding only
        // getDocumentation keeps the two methods in step.
        return getDocumentation() != null;
    }
}
