/*
 * Lets callers register and remove java.beans PropertyChangeListener objects on an implementing
 * class.
 */
package com.prividex.tasks.sontexradio;

import java.beans.PropertyChangeListener;

public interface PropertyChangeProvider {
    
    public void addPropertyChangeListener(PropertyChangeListener listener);
    public void removePropertyChangeListener(PropertyChangeListener listener);

}
