/**
 * Swing tree whose public method lets outside code fire its protected property-change
 * notifications.
 */
class hlcHelperTree extends javax.swing.JTree {

    public hlcHelperTree() {
    }
    public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
	firePropertyChange(name, oldValue, newValue);
    }
}
