package nz.co.eldenix.LivertonLockPlugin;

/**
 * endpointEvent maps REGISTERED and REGISTERED_UPDATED to success strings; every other value
 * becomes an ErrorSetupEndpoint message.
 */
public enum EndpointEventType {

    NOT_SETUP,                // Phone is not currently set up, waiting on registration
    REGISTERED,               // Phone has been registered (or was already registered)
    REGISTERED_UPDATED,       // Phone has been registered and updated to the latest credentials
    DESTROYED,                // Endpoint was unregistered and is now destroyed
    SETUP_FAILED_OR_INVALID,  // Endpoint setup/registration has failed or is considered invalid

}
