package at.jps.mailserver;

/**
 * implemented by every part that has to follow a new configuration at runtime
 */
public interface CFGUpdateable
{
    /**
     * Receives the configuration to follow from now on; implementations keep it and read it later.
     */
    void updateCFG( ConfigurationManager aConfigurationManager );
}
