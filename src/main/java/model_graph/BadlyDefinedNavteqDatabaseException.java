/*
 * Package-private ModelGraphException subtype that only carries a message, used for a badly
 * defined NAVTEQ database.
 */
package model_graph;

class BadlyDefinedNavteqDatabaseException extends ModelGraphException
{
    public BadlyDefinedNavteqDatabaseException(String message)
    {
        super(message);
    }
}
