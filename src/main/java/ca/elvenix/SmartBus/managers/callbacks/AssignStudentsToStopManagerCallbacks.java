/*
 * Listener type that AssignStudentsToStopManager stores; it declares no methods.
 */
package ca.elvenix.SmartBus.managers.callbacks;

public interface AssignStudentsToStopManagerCallbacks {

}
